/*
 * Keeps one process-wide BitmapPacker and one TextureAtlas, and routes named bitmaps into the
 * packer from Bitmap objects, resources, assets, streams or rendered item titles. The pack,
 * replace and unpack methods each hold the packer's lock, so loader threads can call them
 * concurrently. Regions are read back from sAtlas by the same names, and this class fills sAtlas
 * only through updateTextureAtlas. Icons and titles use names supplied by the ItemInfo. All items
 * that need a fallback icon share one fallback name, and there is one fixed name for the folder
 * title bitmap.
 */
package com.mellario.launcher3d.pbc.util;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.mellario.launcher3d.pbc.BitmapPacker;
import com.mellario.launcher3d.pbc.BitmapRect;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;

import java.io.IOException;
import java.io.InputStream;

/**
 * 包辅助工具类。
 * 
 */
public class PackerUtil {
    
    /**
     * Because this is true, packItemInfo logs every title name it finds already packed.
     */
    private static final boolean DEBUG = true;
    private static final String TAG = "PackerUtil";
    
    /**
     * Every item that uses the fallback icon resolves to this one name, and so to one shared
     * region.
     */
    private static final String FALLBACK_ICON = "qq_fallback";
    private static final String FOLDER_TITLE = "qq_foldertitle";

    /**
     * 布局回调类。
     * 
     */
    public interface PackCallback {
        /**
         * 包位图资源。
         */
        public void pack();
    }

    /**
     * 串行地包位图资源。
     * 
     * @param pcbs 加载回调对象
     */
    public static void packSerial(PackCallback... pcbs) {
        // Callbacks run in argument order on the calling thread, and null entries are skipped. An
        // exception from one callback stops the ones after it.
        for (PackCallback pcb : pcbs) {
            if (pcb != null) {
                pcb.pack();
            }
        }
    }
    
    /**
     * Shared by every caller; its regions come from the packer only when updateTextureAtlas runs.
     */
    private static final TextureAtlas sAtlas = new TextureAtlas();
    private static final BitmapPacker sPacker = new BitmapPacker(1024, 1024, Bitmap.Config.ARGB_8888, 2, false);
    
    /**
     * 释放当前纹理。
     */
    public static void disposeTexture() {
        // The atlas textures are released first, and then its region list is emptied so findRegion
        // cannot hand out regions backed by textures that are gone. The packer's own texture is
        // released last.
        sAtlas.dispose();
        sAtlas.getRegions().clear();
        sPacker.disposeTexture();
    }
    
    /**
     * 获取当前纹理。
     * 
     * @return 当前纹理
     */
    public static TextureAtlas getTextureAtlas() {
        return sAtlas;
    }
    
    /**
     * 获取当前包填充器。
     * 
     * @return 当前包填充器
     */
    public static BitmapPacker getBitmapPacker() {
        return sPacker;
    }
    
    /**
     * 查找指定名称的资源区域。
     * <p>
     * 注意：不要用此方法来查找图标或文字对应的资源区域，应该使用 {@link #findIconRegion(ItemInfo)} 和
     * {@link #findTitleRegion(ItemInfo)} 方法。
     * 
     * @param name 资源名称
     * @return 对应名称的资源区域
     */
    public static TextureAtlas.AtlasRegion findRegion(String name) {
        // TextureAtlas.findRegion returns null when no region has this name.
        return sAtlas.findRegion(name);
    }
    
    /**
     * 查找ItemInfo对应的图标资源区域。
     * 
     * @param itemInfo ItemInfo
     * @return ItemInfo对应图标的资源区域
     */
    public static TextureAtlas.AtlasRegion findIconRegion(ItemInfo itemInfo) {
        if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo si = (ShortcutInfo) itemInfo;
            // The fallback flag overrides the item's own icon name.
            if (si.usingFallbackIcon) {
                return findFallbackRegion();
            }
        }
        return sAtlas.findRegion(itemInfo.getIconRegionName());
    }
    
    /**
     * 查找ItemInfo对应的文字资源区域。
     * 
     * @param itemInfo ItemInfo
     * @return ItemInfo对应文字的资源区域
     */
    public static TextureAtlas.AtlasRegion findTitleRegion(ItemInfo itemInfo) {
        return sAtlas.findRegion(itemInfo.getTitleRegionName());
    }
    
    /**
     * 获取后撤图标资源区域。
     * 
     * @return 后撤图标的资源区域
     */
    public static TextureAtlas.AtlasRegion findFallbackRegion() {
        return sAtlas.findRegion(FALLBACK_ICON);
    }
    
    /**
     * 包后撤图标位图。
     * 
     * @param b 后撤图标位图
     * @return 包后的后撤图标位图对应的BitmapRect
     */
    public static BitmapRect packFallbackIcon(Bitmap b) {
        return packBitmap(FALLBACK_ICON, b);
    }

    /**
     * Title text of the most recently packed folder title bitmap; it stays null until
     * packFolderTitleIcon is first called.
     */
    private static String sFolderTitle;
    
    /**
     * 获取文件夹标题资源区域。
     * 
     * @return 文件夹标题的资源区域
     */
    public static TextureAtlas.AtlasRegion findFolerTitleRegion() {
        return sAtlas.findRegion(FOLDER_TITLE);
    }
    
    /**
     * 包文件标题的图标位图。
     * 
     * @param ft 文件夹标题
     * @param b 文件夹标题的图标位图
     * @return 包后的文件夹标题位图对应的BitmapRect
     */
    public static BitmapRect packFolderTitleIcon(String ft, Bitmap b) {
        // The title is stored before packing, so it is remembered even when packBitmap returns
        // null for a null or recycled bitmap.
        sFolderTitle = ft;
        return packBitmap(FOLDER_TITLE, b);
    }
    
    /**
     * 检测指定字符串是否是文件标题。
     * 
     * @param ft 指定字符串
     * @return 指定的字符串是否是文件标题
     */
    public static boolean isFolderTitle(String ft) {
        // TextUtils.equals accepts nulls, so before any folder title is packed,
        // isFolderTitle(null) returns true.
        return TextUtils.equals(sFolderTitle, ft);
    }
    
    /**
     * 更新当前纹理。
     * <p>此方法必须在OpenGL线程中调用。
     */
    public static void updateTextureAtlas() {
        sPacker.updateTextureAtlas(sAtlas, null, null);
    }
    
    /**
     * 包位图。
     * 
     * @param name 位图名称
     * @param image 位图
     * @return 包后的位图对应的BitmapRect
     */
    public static BitmapRect packBitmap(String name, Bitmap image) {
        synchronized (sPacker) {
            BitmapRect rect = null;
            // A null or recycled image gives null without touching the packer. The caller keeps
            // the image, because this method does not recycle it.
            if (image != null && !image.isRecycled()) {
                rect = sPacker.pack(name, image);
            }
            return rect;
        }
    }
    
    /**
     * 替换已存在的位图。
     * 
     * @param name 位图名称
     * @param image 位图
     * @return 包后的位图对应的BitmapRect
     */
    public static BitmapRect replaceBitmap(String name, Bitmap image) {
        synchronized (sPacker) {
            BitmapRect rect = null;
            if (image != null && !image.isRecycled()) {
                rect = sPacker.replace(name, image);
            }
            return rect;
        }
    }
    
    public static BitmapRect packOrReplace(String name, Bitmap image) {
        synchronized (sPacker) {
            BitmapRect rect = null;
            if (image != null && !image.isRecycled()) {
                // getRect tests whether the name is already packed: an existing name is replaced
                // and a new one is packed, so callers need not track which case applies.
                if (sPacker.getRect(name) != null) {
                    rect = sPacker.replace(name, image);
                }
                else {
                    rect = sPacker.pack(name, image);
                }
            }
            return rect;
        }
    }
    
    /**
     * 从资源中加载图像并将其包至纹理。
     * 
     * @param name 图像名称
     * @param r Resources
     * @param rid 图像资源ID
     * @return 包后的位图对应的BitmapRect
     */
    public static BitmapRect packResource(String name, Resources r, int rid) {
        synchronized (sPacker) {
            BitmapRect rect = null;
            // decodeResource returns null for an id it cannot decode, and the result is then null.
            // The decoded bitmap is recycled right after packing and never leaves this method.
            Bitmap b = BitmapFactory.decodeResource(r, rid);
            if (b != null) {
                rect = sPacker.pack(name, b);
                b.recycle();
            }
            return rect;
        }
    }
    
    /**
     * 再包来自资源的位图。
     * 
     * @param name 位图名称
     * @param r Resources
     * @param rid 资源ID
     * @return 包后的位图对应的BitmapRect
     */
    public static BitmapRect repackResource(String name, Resources r, int rid) {
        synchronized (sPacker) {
            BitmapRect rect = null;
            // The existing rectangle is looked up before decoding, and it picks replace or pack in
            // the same way packOrReplace does.
            Rectangle org = sPacker.getRect(name);
            Bitmap b = BitmapFactory.decodeResource(r, rid);
            if (b != null) {
                rect = (org != null) ? sPacker.replace(name, b) : sPacker.pack(name, b);
                b.recycle();
            }
            return rect;
        }
    }
    
    /**
     * 替换来自资源的位图。
     * @param name 位图名称
     * @param r Resources
     * @param rid 资源ID
     * @return 存在原来位图则打包成功，不存在则显示失败
     */
    public static BitmapRect replaceResource(String name, Resources r, int rid) {
        synchronized (sPacker) {
            BitmapRect rect = null;
            Rectangle org = sPacker.getRect(name);
            // Nothing is decoded unless the name is already packed, so an unknown name returns
            // null without loading the resource.
            if (org != null) {
                Bitmap b = BitmapFactory.decodeResource(r, rid);
                if (b != null) {
                    rect = sPacker.replace(name, b);
                    b.recycle();
                }
            }
            return rect;
        }
    }
    
    /**
     * 从资源中加载图像并将其包至纹理。
     * 
     * @param name 图像名称
     * @param am AssetManager实例
     * @param assetFile 资源文件
     * @return 包后的位图对应的BitmapRect
     */
    public static BitmapRect packAsset(String name, AssetManager am, String assetFile) {
        synchronized (sPacker) {
            BitmapRect rect = null;
            InputStream is = null;
            try {
                is = am.open(assetFile);
                Bitmap b = BitmapFactory.decodeStream(is);
                if (b == null) {
                    // Returning from inside the try still runs the finally block, so the asset
                    // stream is closed.
                    return null;
                }
                rect = sPacker.pack(name, b);
                b.recycle();
            }
            catch (IOException e) {
                e.printStackTrace();
                // A failure to open or read the asset prints the stack trace and yields null.
                return null;
            }
            finally {
                if (is != null) {
                    try {
                        is.close();
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            return rect;
        }
    }
    
    /**
     * 从流中加载图像并将其包至纹理。
     * 
     * @param name 图像名称
     * @param is 输入流
     * @return 包后的位图对应的BitmapRect
     */
    public static BitmapRect packStream(String name, InputStream is) {
        synchronized (sPacker) {
            BitmapRect rect = null;
            // A null stream returns null at once.
            if (is == null) {
                return rect;
            }
            Bitmap b = BitmapFactory.decodeStream(is);
            if (b != null) {
                rect = sPacker.pack(name, b);
                b.recycle();
            }
            try {
                // The caller's stream is closed here whether or not decoding worked, and any error
                // from close is ignored.
                is.close();
            }
            catch (Exception e) {
            }
            return rect;
        }
    }
    
    /**
     * 取消包位图。
     * 
     * @param name 位图名称
     */
    public static void unpack(String name) {
        synchronized (sPacker) {
            sPacker.unpack(name);
        }
    }
    
    private static void recycleBitmapSafely(Bitmap b) {
        // Null and already recycled bitmaps are left alone, so callers may pass either.
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }
    
    /**
     * 创建ItemInfo的文字位图，TextUtil对象依赖于ItmeInfo所属的容器。
     * 
     * @param itemInfo ItemInfo
     * @param container ItemInfo所属的容器
     * @return ItemInfo的文字位图
     */
    public static Bitmap createTextBitmap(ItemInfo itemInfo, int container) {
        // itemInfo.title must be non-null, or this line throws.
        String title = itemInfo.title.toString();
        Bitmap b = null;
        switch (container) {
            case -100: // 桌面
                b = DesktopTextUtil.createTextBitmap(title);
                break;
            case -101: // Dockbar
                b = DockbarTextUtil.createTextBitmap(title);
                break;
            case -1: // 所有应用
                b = AppTextUtil.createTextBitmap(title);
                break;
            default:
                // Any container value other than the three above, such as 5, is rendered with the
                // folder text style.
                b = FolderTextUtil.createTextBitmap(title);
                break;
        }
        return b;
    }
    
    /**
     * 包ItemInfo文字位图，如已包则直接返回位图。
     * 
     * @param itemInfo ItemInfo
     * @param container ItemInfo所属的容器
     * @return 包后的ItemInfo位图对应的BitmapRect
     */
    public static BitmapRect packItemInfo(ItemInfo itemInfo, int container) {
        BitmapRect rect = null;
        // 仅处理类型为0和1的项
        if (itemInfo == null || !(itemInfo.itemType == 0 || itemInfo.itemType == 1)) {
            return rect;
        }
        String name = itemInfo.getTitleRegionName();
        synchronized (sPacker) {
            // The lookup key is only the title region name; container is not part of it. A title
            // packed once is returned as is on every later call, even one for a different
            // container, and no new bitmap is rendered.
            rect = sPacker.findRect(name);
            if (rect != null) {
                if (DEBUG) {
                    Log.i(TAG, "tkey with name " + name + " is already in map");
                }
                return rect;
            }
            Bitmap b = createTextBitmap(itemInfo, container);
            rect = sPacker.pack(name, b);
            // The rendered text bitmap is recycled after packing, and null is tolerated.
            recycleBitmapSafely(b);
            return rect;
        }
    }
}
