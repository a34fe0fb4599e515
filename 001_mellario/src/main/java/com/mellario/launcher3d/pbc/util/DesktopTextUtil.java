/*
 * Renders a label into a bitmap using the desktop cell settings from Config, shortening the width
 * by the text padding when a text background exists, and passes everything on to
 * BaseTextUtil.createTextBitmap.
 */
package com.mellario.launcher3d.pbc.util;

import android.graphics.Bitmap;

import com.mellario.launcher3d.pbc.model.Config;

public class DesktopTextUtil {

    public static Bitmap createTextBitmap(String text) {
        
        Config.CellInfo ci = Config.sDesktopCellInfo;
        Config.CellConfig cc = Config.DesktopConfig.sCellConfig;
        
        int width = ci.getWidth();
        
        if (ci.getTextBg() != null) {
            // The padding comes off once here and twice more in BaseTextUtil: width 100, padding 5
            // ends at 85.
            width -= ci.getTextPadding();
        }
        
        return BaseTextUtil.createTextBitmap(text,
                ci.getTextLine(),
                cc.mTextColor, 
                ci.getTextSize(), 
                cc.mTextBold, 
                ci.getTypeface(),
                ci.getTextBg(),
                cc.mEllipsize,
                ci.getTextPadding(),
                width,
                ci.getTextHeight(),
                cc.mShadowRadius,
                cc.mShadowDx,
                cc.mShadowDy,
                cc.mShadowColor);
    }
}
