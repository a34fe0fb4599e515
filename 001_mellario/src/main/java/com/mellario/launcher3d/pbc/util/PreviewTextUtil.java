/*
 * Renders label text for the desktop preview into a bitmap via BaseTextUtil. Sizes, font,
 * background and padding come from the preview cell info, and colour, weight, ellipsizing and
 * shadow come from the preview cell config.
 */
package com.mellario.launcher3d.pbc.util;

import android.graphics.Bitmap;

import com.mellario.launcher3d.pbc.model.Config;

/**
 * 桌面预览文字位图生成工具类。
 * 
 * @see BaseTextUtil
 */
public class PreviewTextUtil {

    /**
     * 生成桌面预览文字位图。即以桌面文字属性配置，在桌面预览屏幕上显示预览文字，其尺寸受桌面预览文字宽度的限制。
     * 
     * @param text 桌面预览文字
     * @return 符合Launcher应用要求的桌面预览文字位图
     */
    public static Bitmap createTextBitmap(String text) {
        final Config.CellInfo ci = Config.sPreviewCellInfo;
        final Config.CellConfig cc = Config.PreviewConfig.sCellConfig;

        int width = ci.getWidth();
        if (ci.getTextBg() != null) {
            // With a text background the available width shrinks by the padding once, so a width
            // of 100 with padding 8 leaves 92.
            width -= ci.getTextPadding();
        }

        return BaseTextUtil.createTextBitmap(text, ci.getTextLine(), cc.mTextColor,
                ci.getTextSize(), cc.mTextBold, ci.getTypeface(),
                ci.getTextBg(), cc.mEllipsize, ci.getTextPadding(),
                width, ci.getTextHeight(), cc.mShadowRadius, cc.mShadowDx, cc.mShadowDy, cc.mShadowColor);
    }
}
