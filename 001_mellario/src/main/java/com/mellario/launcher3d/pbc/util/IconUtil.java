/*
 * Produces launcher icon bitmaps at one fixed square size by handing the source image to
 * BaseIconUtil, together with either the current style's icon mask or no mask. The size is settled
 * once, when the class loads. A configured cell icon size is used if there is one; otherwise the
 * size is 56 scaled by the screen density. The Bitmap overload takes the background choice from
 * its caller, and the Drawable overload reads it from the application setting.
 */
package com.mellario.launcher3d.pbc.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.model.Config;

/**
 * 生成图标位图实现类。
 * 
 */
public class IconUtil {

    /**
     * Pixel length used as both the width and the height of every icon. It is read from the config
     * only once, so later changes to mIconSize are not picked up.
     */
    private static int sIconSize = 0;

    static {
        // 获取图标尺寸像素
        if (Config.DesktopConfig.sCellConfig.mIconSize != -1) {
            sIconSize = Config.DesktopConfig.sCellConfig.mIconSize;
        }
        else {
            // -1 marks an unset configured size. For example, density 2.0 gives 112 pixels and
            // density 1.5 gives 84; the int cast truncates any fraction.
            sIconSize = (int) (56 * DisplayUtil.getDensity());
        }
    }

    /**
     * 生成供程序内使用的，符合风格尺寸的图标位图。采用Launcher应用提供的图标规则文件。
     * 
     * @param icon
     *            图标源位图，从源APK中加载得到的图标位图
     * @param requireBg
     *            是否需要图标背景
     * @return 符合Launcher应用要求的图标位图
     */
    public static Bitmap createIconBitmap(Bitmap icon, boolean requireBg) {
    	// The mask is fetched from the current style on every call, so a style change applies to
    	// the next icon created.
    	Bitmap iconMask = LauncherApplication.getInstance().getStyle().getLauncherApplication().getIconMask();
        return BaseIconUtil.createIconBitmap(icon, iconMask, sIconSize, sIconSize, requireBg);
    }

    /**
     * 生成供程序内使用的，符合风格尺寸的图标位图。采用Launcher应用提供的图标规则文件。
     * 
     * @param icon
     *            图标源位图，从源APK中加载得到的图标位图
     * @return 符合Launcher应用要求的图标位图
     */
    public static Bitmap createIconBitmap(Drawable icon) {
    	Bitmap iconMask = LauncherApplication.getInstance().getStyle().getLauncherApplication().getIconMask();
        boolean hasIconBg = LauncherApplication.getInstance().getIconBgEnable();
        return BaseIconUtil.createIconBitmap(icon, iconMask, sIconSize, sIconSize, hasIconBg);
    }

    /**
     * 生成供程序内使用的，符合风格尺寸的图标位图。不使用Launcher应用提供的图标规则文件，即不进行mask操作
     * 
     * @param icon
     *            图标源位图，从源APK中加载得到的图标位图
     * @return 符合Launcher应用要求的图标位图
     */
    public static Bitmap createIconBitmapNm(Drawable icon) {
        // With a null mask and no background, the icon is only fitted to sIconSize.
        return BaseIconUtil.createIconBitmap(icon, null, sIconSize, sIconSize, false);
    }
}
