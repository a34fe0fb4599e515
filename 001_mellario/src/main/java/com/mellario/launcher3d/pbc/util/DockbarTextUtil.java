/*
 * Renders a label into a bitmap using the dock bar cell settings from Config, shortening the width
 * by the text padding when a text background exists, then lets BaseTextUtil.createTextBitmap do
 * the layout and drawing.
 */
package com.mellario.launcher3d.pbc.util;

import android.graphics.Bitmap;

import com.mellario.launcher3d.pbc.model.Config;

public class DockbarTextUtil {

    public static Bitmap createTextBitmap(String text) {
        
        Config.CellInfo ci = Config.sDockbarCellInfo;
        Config.CellConfig cc = Config.DockbarConfig.sCellConfig;
        
        int width = ci.getWidth();
        
        if (ci.getTextBg() != null) {
            // The padding comes off once here and twice more in BaseTextUtil, so width 100 with
            // padding 5 ends at 85.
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
