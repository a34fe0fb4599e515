/*
 * Draws a launcher icon Drawable centered into a new ARGB_8888 bitmap of the requested size. When
 * a background is wanted it shrinks the icon to 85% to leave room around it, and can clip the
 * result through a mask bitmap. All drawing goes through the shared static sCanvas while holding
 * its monitor. BaseTextUtil locks the same object, so icon and text rendering never interleave on
 * the canvas or the scratch rects. The icon's bounds are saved to sOldBounds before drawing and
 * put back at the end, so the drawable keeps its previous bounds.
 */
package com.mellario.launcher3d.pbc.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;

import com.mellario.launcher3d.pbc.LauncherApplication;

public class BaseIconUtil {

    /**
     * Applied to the target size when a background is shown, e.g. 96 px becomes (int)(96 * 0.85) =
     * 81.
     */
    private static final float SCALE_RATION = 0.85f;

    /**
     * Scratch rect shared with BaseTextUtil, which also reads drawable padding into it; it is only
     * touched while sCanvas is locked.
     */
    public static final Rect sOldBounds = new Rect();
    public static final Canvas sCanvas = new Canvas();

    static {
        // The filter clears dithering and turns on bitmap filtering, so bitmap icons drawn at a
        // new size are smoothed.
        sCanvas.setDrawFilter(new PaintFlagsDrawFilter(Paint.DITHER_FLAG, Paint.FILTER_BITMAP_FLAG));
    }

    private static final Paint sMaskPaint = new Paint();
    static {
        // DST_IN keeps the already drawn icon only where the mask has alpha, scaled by that alpha.
        sMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }
    
    private static final Rect sMaskRect = new Rect();
    private static final Rect sMaskSrcRect = new Rect();
    
    /**
     * The background scaling is on when the application-wide setting is enabled or the caller asks
     * for it through requireBg.
     */
    public static Bitmap createIconBitmap(Bitmap icon, Bitmap mask,
            int defWidth, int defHeight, boolean requireBg) {
        
        boolean hasIconBg = LauncherApplication.getInstance().getIconBgEnable() || requireBg;
        
        return createIconBitmap(new BitmapDrawable(LauncherApplication.getInstance().getResources(), icon), mask, defWidth, defHeight, hasIconBg);
    }
    
    public static Bitmap createIconBitmap(Drawable icon, Bitmap mask,
            int defWidth, int defHeight, boolean hasIconBg) {
        
        synchronized (sCanvas) {

            if (icon instanceof PaintDrawable) {
                PaintDrawable painter = (PaintDrawable) icon;
                // With the target size as its intrinsic size, the painter counts as exactly
                // fitting in the scaling below.
                painter.setIntrinsicWidth(defWidth);
                painter.setIntrinsicHeight(defHeight);
            } else if (icon instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
                Bitmap bitmap = bitmapDrawable.getBitmap();
                if (bitmap.getDensity() == Bitmap.DENSITY_NONE) {
                    int densityDpi = (int) DisplayUtil.getDensity();
                    bitmapDrawable.setTargetDensity(densityDpi);
                }
            }

            int sourceWidth = icon.getIntrinsicWidth();
            int sourceHeight = icon.getIntrinsicHeight();
            int textureWidth = defWidth;
            int textureHeight = defHeight;
            // The output always has the requested size; textureWidth and textureHeight keep it
            // because defWidth and defHeight are overwritten with the rect the icon is drawn into.
            Bitmap bitmap = Bitmap.createBitmap(textureWidth, textureHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = sCanvas;
            canvas.setBitmap(bitmap);
            
            // A drawable with no positive intrinsic size skips scaling and is drawn across the
            // full texture.
            if (sourceWidth > 0 && sourceHeight > 0) {
                // Scale the icon proportionally to the icon dimensions
                if (defWidth >= sourceWidth && defHeight >= sourceHeight) {
                    // An icon smaller in both directions keeps the full target rect without a
                    // background; with one, its longer side becomes 85%, e.g. 48x32 into 96x96
                    // gives width 81 and height (int)(81 / 1.5) = 54.
                    if (sourceWidth < defWidth && sourceHeight < defHeight) {
                        float ratio = (float) sourceWidth / sourceHeight;
                        if (hasIconBg) {
                            // Draw a desired bitmap from the drawable here
                            if (sourceWidth > sourceHeight) {
                                defWidth = (int) (defWidth * SCALE_RATION);
                                defHeight = (int) (defWidth / ratio);
                            } else if (sourceHeight > sourceWidth) {
                                defHeight = (int) (defHeight * SCALE_RATION);
                                defWidth = (int) (defHeight * ratio);
                            } else {
                                defWidth = (int) (defWidth * SCALE_RATION);
                                defHeight = (int) (defHeight * SCALE_RATION);
                            }
                        }

                    } else {
                        // The icon touches the target in one direction; with a background both
                        // sides shrink to 85% without using the source ratio.
                        if (hasIconBg) {
                            defWidth = (int) (defWidth * SCALE_RATION);
                            defHeight = (int) (defHeight * SCALE_RATION);
                        }
                    }
                } else {
                    // Draw a desired bitmap from the drawable here
                    float ratio = (float) sourceWidth / sourceHeight;

                    if (sourceWidth > sourceHeight) {
                        if (hasIconBg) {
                            defWidth = (int) (defWidth * SCALE_RATION);
                        }
                        defHeight = (int) (defWidth / ratio);
                    } else if (sourceHeight > sourceWidth) {
                        if (hasIconBg) {
                            defHeight = (int) (defHeight * SCALE_RATION);
                        }
                        defWidth = (int) (defHeight * ratio);
                    } else {
                        if (hasIconBg) {
                            defWidth = (int) (defWidth * SCALE_RATION);
                            defHeight = (int) (defHeight * SCALE_RATION);
                        }
                    }
                }
            }

            // This centers the rect, e.g. an 81x54 rect in 96x96 gets left (96 - 81) / 2 = 7 and
            // top (96 - 54) / 2 = 21.
            int left = (textureWidth - defWidth) / 2;
            int top = (textureHeight - defHeight) / 2;
            
            if (hasIconBg) {
                sOldBounds.set(icon.getBounds());
                icon.setBounds(left, top, left + defWidth, top + defHeight);
                icon.draw(canvas);
                
            } else {
                // Without a background the rect computed above is not used, and the icon is fitted
                // to the whole texture.
                drawabletoScaledBitmap(icon, textureWidth, textureHeight, canvas);
            }

            // mask the icon if necessary
            if (mask != null && !mask.isRecycled()) {
                // The mask is stretched over the whole texture whatever its own size.
                sMaskRect.set(0, 0, textureWidth, textureHeight);
                sMaskSrcRect.set(0, 0, mask.getWidth(), mask.getHeight());
                canvas.drawBitmap(mask, sMaskSrcRect, sMaskRect, sMaskPaint);
            }

            // Both branches stored the old bounds in sOldBounds before changing them, so this
            // restores them in either case.
            icon.setBounds(sOldBounds);

            return bitmap;
        }
    }
    
    /**
     * Fits the drawable inside defWidth x defHeight keeping its aspect: the longer side spans the
     * full size and the other is centered, e.g. 100x50 into 96x96 draws at 0,24 to 96,72. A square
     * source fills the whole area. It saves the old bounds to the shared sOldBounds but leaves the
     * new ones on the icon; createIconBitmap restores them afterwards.
     */
    public static void drawabletoScaledBitmap(Drawable icon, int defWidth, int defHeight, Canvas canvas) {
        
        int sourceWidth = icon.getIntrinsicWidth();
        int sourceHeight = icon.getIntrinsicHeight();
        
        float ratio = (float) sourceWidth / sourceHeight;
        
        int newWidth = defWidth;
        int newHeight = defHeight;
        
        if (sourceWidth > sourceHeight) {
            newHeight = (int) (defWidth / ratio);
        } else if (sourceHeight > sourceWidth) {
            newWidth = (int) (defHeight * ratio);
        }
        
        int left = (defWidth - newWidth) / 2;
        int top = (defHeight - newHeight) / 2;
        
        sOldBounds.set(icon.getBounds());
        icon.setBounds(left, top, left + newWidth, top + newHeight);
        icon.draw(canvas);
    }
}
