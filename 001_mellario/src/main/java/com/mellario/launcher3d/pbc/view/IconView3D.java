/*
 * Draws one desktop item as an icon square with a title under it, plus an optional background,
 * shadow and corner badges, in a view sized to one cell. Each image sits in a BitmapPart, which
 * either wraps an atlas region or turns a bitmap into its own texture on first draw, and frees
 * only textures it made itself. Background and shadow regions are static caches read lazily from
 * the packed atlas; the pack, repack and setUninited methods mark them stale so the next draw
 * reads them again.
 */
package com.mellario.launcher3d.pbc.view;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.message.CommonMsg;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DragSource3D;

import java.util.ArrayList;

/**
 * An icon with its title, laid out in one cell of a Config.CellInfo: the icon square is centred
 * horizontally, the title sits under it. Icon and title come either from the packed atlas or from
 * bitmaps. A click sends 16 and a long click sends -10001 (with the touch point as tag) upwards.
 */
public class IconView3D extends ReflectView3D implements View3D.OnClickListener, View3D.OnLongClickListener {

    /**
     * Background regions are packed under this prefix followed by an index from 0 to sIconBgCount
     * - 1.
     */
    private static final String ICON_BG = "iconview_bg_";
    private static final String ICON_SHADOW = "iconview_shadow";

    private static int sIconBgCount = 0;
    private static final ArrayList<TextureRegion> sIconBgRegions = new ArrayList<TextureRegion>();
    private static boolean sIconBgInited = false;
    private static TextureRegion sIconShadowTr;
    private static boolean sIconShadowInited = false;

    protected boolean mShowIcon = true;
    protected boolean mShowIconBg = true;
    private boolean mShowTitle = true;
    private boolean mShowRightTop = false;

    private Config.CellInfo mCellInfo;
    private ItemInfo mItemInfo;
    private int mUnreadNumber;

    private final BitmapPart mIcon = new BitmapPart();
    private final BitmapPart mTitle = new BitmapPart();
    private final BitmapPart mUnread = new BitmapPart();
    private final BitmapPart mRightTop = new BitmapPart();
    private TextureRegion mIconBgTr;
    private boolean mIconBgSet = false;

    /**
     * A region that is either given directly or made lazily, on the GL thread, from a bitmap.
     */
    private static class BitmapPart {
        Bitmap bitmap;
        TextureRegion tr;
        BitmapTexture texture;

        /**
         * A new bitmap frees the texture made from the old one and clears the region, so get()
         * builds a fresh texture when it is next drawn.
         */
        void setBitmap(Bitmap b) {
            disposeTexture();
            bitmap = b;
            tr = null;
        }

        /**
         * The bitmap is kept, but the given region takes over, because get() builds from the
         * bitmap only while tr is null.
         */
        void setRegion(TextureRegion r) {
            disposeTexture();
            tr = r;
        }

        TextureRegion get() {
            // get() is called while drawing, so the texture is created on the GL thread; a missing
            // or recycled bitmap gives null and the part is not drawn.
            if (tr == null && bitmap != null && !bitmap.isRecycled()) {
                texture = new BitmapTexture(bitmap);
                tr = new TextureRegion(texture);
            }
            return tr;
        }

        void disposeTexture() {
            if (texture != null) {
                texture.dispose();
                // The region is cleared only if it was cut from this part's own texture, so an
                // atlas region given through setRegion stays usable.
                if (tr != null && tr.getTexture() == texture) {
                    tr = null;
                }
                texture = null;
            }
        }

        /**
         * Also recycles the bitmap; a copy made by clone shares it, and that copy's get() returns
         * null afterwards unless it already built a texture.
         */
        void recycle() {
            disposeTexture();
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
            bitmap = null;
        }
    }

    public IconView3D(String name, Config.CellInfo ci) {
        this(name, ci, null, null);
    }

    public IconView3D(String name, Config.CellInfo ci, Bitmap icon, Bitmap title) {
        super(name, ci.getWidth(), ci.getHeight());
        mIcon.setBitmap(icon);
        mTitle.setBitmap(title);
        setCellInfo(ci);
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    public Config.CellInfo getCellInfo() {
        return mCellInfo;
    }

    /**
     * Sizes the view to the cell and centres the icon plus title block in it.
     */
    public void setCellInfo(Config.CellInfo ci) {
        // Example: a 100x120 cell with icon size 60, text padding 4 and text height 20 gives a
        // block of 84, left and right padding 20, top padding (120 - 84) / 2 = 18 and bottom
        // padding 120 - 18 - 60 = 42; the top padding stays at 0 when the block is taller than the
        // cell.
        mCellInfo = ci;
        setSize(ci.getWidth(), ci.getHeight());
        final int size = ci.getIconSize();
        final int block = size + ci.getIconTextPadding() + ci.getTextHeight();
        mPaddingLeft = mPaddingRight = (ci.getWidth() - size) / 2;
        mPaddingTop = Math.max(0, (ci.getHeight() - block) / 2);
        mPaddingBottom = ci.getHeight() - mPaddingTop - size;
    }

    /**
     * Scale of the small icons drawn inside an icon, e.g. the items of a folder icon.
     */
    public float getIconSizeScale() {
        // A factor of zero or less counts as unset, so the small icons keep full size.
        final float f = Config.FolderConfig.SIconScaleFactor;
        return f > 0 ? f : 1.0f;
    }

    public ItemInfo getItemInfo() {
        return mItemInfo;
    }

    public void setItemInfo(ItemInfo itemInfo) {
        // Clearing the background override makes getIconBgRegion derive the background from the
        // new item again.
        mItemInfo = itemInfo;
        setTag(0, itemInfo);
        mIconBgSet = false;
        mIconBgTr = null;
    }

    /**
     * Desktop (-100) and dockbar (-101) titles come from the atlas when packed there; any other
     * container, or a title not packed yet, gets its own text bitmap.
     */
    public void setTitleWithItemInfo(int container, ItemInfo info) {
        if (info == null) {
            return;
        }
        TextureRegion tr = null;
        if (container == -100 || container == -101) {
            tr = PackerUtil.findTitleRegion(info);
        }
        if (tr != null) {
            // setBitmap(null) frees any texture made from an earlier text bitmap before the atlas
            // region is set.
            mTitle.setBitmap(null);
            mTitle.setRegion(tr);
        } else if (info.title != null) {
            mTitle.setBitmap(PackerUtil.createTextBitmap(info, container));
        }
    }

    public void setIcon(Bitmap icon) {
        mIcon.setBitmap(icon);
    }

    public Bitmap getIcon() {
        return mIcon.bitmap;
    }

    public void setIconTr(TextureRegion tr) {
        mIcon.setRegion(tr);
    }

    public void setIconBgTr(TextureRegion tr) {
        mIconBgTr = tr;
        mIconBgSet = true;
    }

    public void setIconBgVisible(boolean visible) {
        mShowIconBg = visible;
    }

    public void setIconVisible(boolean visible) {
        mShowIcon = visible;
    }

    public void setTitleVisible(boolean visible) {
        mShowTitle = visible;
    }

    public void setUnread(Bitmap unread) {
        // Unread bitmaps belong to the view: the previous one is recycled before the new one is
        // stored.
        mUnread.recycle();
        mUnread.setBitmap(unread);
    }

    public void unreadChanged(int number) {
        mUnreadNumber = number;
        invalidate();
    }

    public void setRightTop(Bitmap b) {
        mRightTop.setBitmap(b);
    }

    public void setRightTopTr(TextureRegion tr) {
        mRightTop.setRegion(tr);
    }

    public void setRightTopVisible(boolean visible) {
        mShowRightTop = visible;
    }

    public void recycleIconSafe() {
        mIcon.recycle();
    }

    public void recycleTitleSafe() {
        mTitle.recycle();
    }

    public void resetPressedState() {
        setPressed(false, 0, 0);
        invalidate();
    }

    /**
     * A copy for another cell size; it shares bitmaps and regions but makes its own textures.
     */
    public IconView3D clone(Config.CellInfo ci) {
        IconView3D iv = new IconView3D(getName(), ci, mIcon.bitmap, mTitle.bitmap);
        // A region cut from this view's own texture is not shared, since disposing either view
        // would free it; the copy builds its own texture from the shared bitmap instead.
        if (mIcon.texture == null) iv.mIcon.tr = mIcon.tr;
        if (mTitle.texture == null) iv.mTitle.tr = mTitle.tr;
        iv.setItemInfo(mItemInfo);
        iv.mIconBgTr = mIconBgTr;
        iv.mIconBgSet = mIconBgSet;
        iv.mShowIconBg = mShowIconBg;
        return iv;
    }

    @Override
    public ReflectView3D createReflectView() {
        // The reflection is a copy with the same origin and position, so it lines up with this
        // view.
        IconView3D iv = clone(mCellInfo);
        iv.setOrigin(getOriginX(), getOriginY());
        iv.setPosition(getX(), getY());
        return iv;
    }

    @Override
    public void onClick(View3D v, float x, float y) {
        onCtrlEvent(this, CommonMsg.EVENT_START_ACTIVITY_BY_ITEMINFO);
    }

    @Override
    public boolean onLongClick(View3D v, float x, float y) {
        // The touch point is converted to parent coordinates and stored as the tag for the drag
        // handler; without a parent the long click is not consumed.
        mPoint.set(x, y);
        toParentCoordinates(mPoint);
        setTag(new Vector2(mPoint.x, mPoint.y));
        return getParent() != null && getParent().onCtrlEvent(this, DragSource3D.MSG_ADD_DRAGLIST);
    }

    @Override
    public void dispose() {
        // Only textures are freed here; bitmaps are left to recycleIconSafe and recycleTitleSafe.
        mIcon.disposeTexture();
        mTitle.disposeTexture();
        mUnread.disposeTexture();
        mRightTop.disposeTexture();
        super.dispose();
    }

    protected int iconLeft() {
        return (int) (getX() + mPaddingLeft);
    }

    protected int iconBottom() {
        // Y grows upwards, so the icon's bottom is the view's top (y + height) minus the top
        // padding and icon size; for the example cell at y 0, 120 - 18 - 60 = 42.
        return (int) (getY() + getHeight() - mPaddingTop - mCellInfo.getIconSize());
    }

    @Override
    protected void onDraw(SpriteBatch batch, float parentAlpha, boolean t) {
        // Layers are drawn in this order, each over the previous: shadow, background, icon, title,
        // badges.
        drawIconShadow(batch);
        drawIconBg(batch);
        if (isPressed()) {
            // pressed icons are drawn darker
            final Color c = batch.getColor();
            final float r = c.r, g = c.g, b = c.b;
            // Scaling only RGB by 0.6 darkens the pressed icon and keeps its alpha; the batch
            // colour is restored straight after, so later layers draw normally.
            batch.setColor(r * 0.6f, g * 0.6f, b * 0.6f, c.a);
            drawIcon(batch);
            batch.setColor(r, g, b, c.a);
        } else {
            drawIcon(batch);
        }
        drawTitle(batch);
        final int size = mCellInfo.getIconSize();
        if (mUnreadNumber != 0) {
            drawBadge(batch, mUnread.get(), size);
        }
        if (mShowRightTop) {
            drawBadge(batch, mRightTop.get(), size);
        }
    }

    protected void drawIconShadow(SpriteBatch batch) {
        if (!sIconShadowInited) {
            initIconShadow();
        }
        // The shadow is drawn only where a background is shown, so icons without a background get
        // no shadow.
        if (mShowIconBg && sIconShadowTr != null && getIconBgRegion() != null) {
            final int size = mCellInfo.getIconSize();
            batch.draw(sIconShadowTr, iconLeft(), iconBottom(), size, size);
        }
    }

    protected void drawIconBg(SpriteBatch batch) {
        final TextureRegion tr = getIconBgRegion();
        if (mShowIconBg && tr != null) {
            final int size = mCellInfo.getIconSize();
            batch.draw(tr, iconLeft(), iconBottom(), size, size);
        }
    }

    protected void drawIcon(SpriteBatch batch) {
        final TextureRegion tr = mIcon.get();
        if (mShowIcon && tr != null) {
            final int size = mCellInfo.getIconSize();
            batch.draw(tr, iconLeft(), iconBottom(), size, size);
        }
    }

    protected void drawTitle(SpriteBatch batch) {
        final TextureRegion tr = mTitle.get();
        if (mShowTitle && tr != null) {
            final int w = tr.getRegionWidth();
            final int h = tr.getRegionHeight();
            final float x = getX() + (getWidth() - w) / 2;
            // The title is centred horizontally and placed the text padding below the icon's
            // bottom edge.
            final float y = iconBottom() - mCellInfo.getIconTextPadding() - h;
            batch.draw(tr, x, y, w, h);
        }
    }

    // at the icon's top right corner, kept inside the cell
    private void drawBadge(SpriteBatch batch, TextureRegion tr, int size) {
        if (tr != null) {
            final int w = tr.getRegionWidth();
            final int h = tr.getRegionHeight();
            // The badge is centred on the icon's top-right corner, then pulled in to stay inside
            // the view; e.g. icon left 20, size 60 and badge width 24 in a 100-wide view at x 0
            // give x = min(20 + 60 - 12, 100 - 24) = 68.
            final float x = Math.min(iconLeft() + size - w / 2, getX() + getWidth() - w);
            final float y = Math.min(iconBottom() + size - h / 2, getY() + getHeight() - h);
            batch.draw(tr, x, y, w, h);
        }
    }

    private TextureRegion getIconBgRegion() {
        // A background set through setIconBgTr, even a null one, overrides the one derived from
        // the item.
        return mIconBgSet ? mIconBgTr : getIconBgRegion(mItemInfo);
    }

    /**
     * The background an item gets: none unless it requires one, otherwise one of the packed
     * backgrounds chosen by its icon region name.
     */
    public static TextureRegion getIconBgRegion(ItemInfo info) {
        if (info == null || !info.requiresBg) {
            return null;
        }
        if (!sIconBgInited) {
            initIconBgRegion();
        }
        final int n = sIconBgRegions.size();
        if (n == 0) {
            return null;
        }
        // String.valueOf turns a null name into a string, so hashing cannot fail; the remainder
        // lies between -(n-1) and n-1 and abs brings it into range, e.g. hash -7 with 3 regions
        // gives -1, so index 1.
        return sIconBgRegions.get(Math.abs(String.valueOf(info.getIconRegionName()).hashCode() % n));
    }

    public static void repackIconBg(Resources r, int[] rids) {
        // Entries 0 to rids.length - 1 are replaced and leftovers from a longer earlier set are
        // unpacked, so the packed names match the new count; the cache is then marked stale.
        for (int i = 0; i < rids.length; i++) {
            PackerUtil.repackResource(ICON_BG + i, r, rids[i]);
        }
        for (int i = rids.length; i < sIconBgCount; i++) {
            PackerUtil.unpack(ICON_BG + i);
        }
        sIconBgCount = rids.length;
        sIconBgInited = false;
    }

    public static void unpackIconBackground() {
        // An empty id array unpacks every background.
        repackIconBg(null, new int[0]);
    }

    public static void packIconShadow(Resources r, int rid) {
        // A resource id of zero or less packs nothing, but the cached shadow is still marked
        // stale.
        if (rid > 0) {
            PackerUtil.packResource(ICON_SHADOW, r, rid);
        }
        sIconShadowInited = false;
    }

    public static void repackIconShadow(Resources r, int rid) {
        if (rid > 0) {
            PackerUtil.repackResource(ICON_SHADOW, r, rid);
        } else {
            PackerUtil.unpack(ICON_SHADOW);
        }
        sIconShadowInited = false;
    }

    /**
     * Reads the background regions from the atlas; call after PackerUtil.updateTextureAtlas.
     */
    public static void initIconBgRegion() {
        // Names missing from the atlas are skipped, so the list can be shorter than sIconBgCount.
        sIconBgRegions.clear();
        for (int i = 0; i < sIconBgCount; i++) {
            TextureRegion tr = PackerUtil.findRegion(ICON_BG + i);
            if (tr != null) {
                sIconBgRegions.add(tr);
            }
        }
        sIconBgInited = true;
    }

    public static void initIconShadow() {
        sIconShadowTr = PackerUtil.findRegion(ICON_SHADOW);
        sIconShadowInited = true;
    }

    /**
     * Drops the cached regions (their textures are gone); they are read again on next use.
     */
    public static void setUninited() {
        sIconBgRegions.clear();
        sIconBgInited = false;
        sIconShadowTr = null;
        sIconShadowInited = false;
    }
}
