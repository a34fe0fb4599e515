/*
 * Builds drag outline bitmaps. The source is drawn into a new transparent ARGB_8888 bitmap with a
 * 2-pixel margin, and the shared HolographicOutlineHelper then turns that content into a blurred
 * outline in one light blue. Both overloads borrow BaseIconUtil's shared Canvas and hold its lock
 * while it points at the new bitmap, so other code that locks that canvas cannot draw in between.
 */
package com.mellario.launcher3d.pbc.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.mellario.launcher3d.pbc.BitmapRect;
import com.mellario.launcher3d.pbc.HolographicOutlineHelper;

/**
 * Outline生成工具类。
 * 
 */
public class OutlineUtil {
    
    /**
     * Opaque ARGB colour passed as both colour arguments of the outline helper.
     */
    private static final int HOLO_BLUE_LIGHT_COLOR = 0xFF33B5F5;
    private static final HolographicOutlineHelper sOutlineHelper = new HolographicOutlineHelper();
    
    /**
     * 创建拖动Outline位图。
     * 
     * @param icon 原图标
     * @return BitmapRect图标的Outline
     */
    public static Bitmap createDragOutline(BitmapRect icon) {
        synchronized (BaseIconUtil.sCanvas) {
            final Canvas c = BaseIconUtil.sCanvas;
            // Adding 4 leaves 2 pixels free on every side for the blur to spread into, so a 96x96
            // icon gives a 100x100 result.
            final Bitmap b = Bitmap.createBitmap(icon.getWidth() + 4, icon.getHeight() + 4, Bitmap.Config.ARGB_8888);
            b.eraseColor(0);
            // The shared canvas still targets b after this method returns, so each later user must
            // set its own bitmap first.
            c.setBitmap(b);
            icon.draw(c, 2, 2);
            // Draw the outline into the passed in bitmap
            sOutlineHelper.applyMediumExpensiveOutlineWithBlur(b, c, HOLO_BLUE_LIGHT_COLOR, HOLO_BLUE_LIGHT_COLOR);
            return b;
        }
    }

    /**
     * 创建拖动Outline位图。
     * 
     * @param icon 原图标
     * @return Bitmap图标的Outline
     */
    public static Bitmap createDragOutline(Bitmap icon) {
        synchronized (BaseIconUtil.sCanvas) {
            final Canvas c = BaseIconUtil.sCanvas;
            final Bitmap b = Bitmap.createBitmap(icon.getWidth() + 4, icon.getHeight() + 4, Bitmap.Config.ARGB_8888);
            b.eraseColor(0);
            c.setBitmap(b);
            c.drawBitmap(icon, 2, 2, null);
            // Draw the outline into the passed in bitmap
            sOutlineHelper.applyMediumExpensiveOutlineWithBlur(b, c, HOLO_BLUE_LIGHT_COLOR, HOLO_BLUE_LIGHT_COLOR);
            return b;
        }
    }
}
