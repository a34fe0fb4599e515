/*
 * Cuts bitmaps to a mask shape: drawing the mask with a DST_IN transfer mode keeps each
 * destination pixel's colour and scales its alpha by the mask's alpha, so transparent mask areas
 * erase the image. Both methods reuse one static Canvas and two static Rects, resetting them on
 * every call. The second method first copies the source into a new bitmap capped at 480x800, then
 * builds the mask from a style drawable.
 */
package com.mellario.launcher3d.pbc.usertools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import com.mellario.launcher3d.pbc.LauncherApplication;

public class BitmapUtils {
    private static Canvas sCanvas = new Canvas();
    private static final Paint sMaskPaint = new Paint();
    private static Rect sDst = new Rect();
    private static Rect sSrc = new Rect();

    static {
        sMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * Masks dst in place and returns the same object; the whole mask is stretched over the whole
     * of dst, so a 36x36 mask on a 72x72 bitmap is scaled up twofold.
     */
    public static Bitmap generateRounderCornerBitmap(Bitmap dst, Bitmap mask) {

        sCanvas.setBitmap(dst);
        sDst.set(0, 0, dst.getWidth(), dst.getHeight());
        sSrc.set(0, 0, mask.getWidth(), mask.getHeight());
        sCanvas.drawBitmap(mask, sSrc, sDst, sMaskPaint);
        return dst;
    }
    
    /**
     * Returns a new bitmap. source is only read here.
     */
    public static Bitmap generateRounderCornerBitmap(Bitmap source, int maskId) {
        // Each side is clamped on its own without keeping aspect: a 1080x1920 source gives a
        // 480x800 result and is squeezed to fit, while a 300x500 source is copied at its own size.
        final int nw = source.getWidth() > 480 ? 480 : source.getWidth();
        final int nh = source.getHeight() > 800 ? 800 : source.getHeight();
        Bitmap result = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
        sCanvas.setBitmap(result);
        sDst.set(0, 0, result.getWidth(), result.getHeight());
        sSrc.set(0, 0, source.getWidth(), source.getHeight());
        sCanvas.drawBitmap(source, sSrc, sDst, null);
        Resources res = LauncherApplication.getInstance().getStyleResources();
        Drawable d = res.getDrawable(maskId);
        Bitmap mask = null;
        // A nine-patch is rendered into a fresh bitmap of the result's size so its stretchable
        // parts fit, while a plain bitmap drawable is used as is and stretched by drawBitmap
        // below.
        if (d instanceof NinePatchDrawable) {
            mask = Bitmap.createBitmap(nw, nh, Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, nw, nh);
            sCanvas.setBitmap(mask);
            d.draw(sCanvas);
        } else if (d instanceof BitmapDrawable) {
            mask = ((BitmapDrawable) d).getBitmap();
        }
        
        // The nine-patch branch left the canvas on the mask, so point it back at result before
        // masking.
        sCanvas.setBitmap(result);
        sDst.set(0, 0, result.getWidth(), result.getHeight());
        sSrc.set(0, 0, mask.getWidth(), mask.getHeight());
        sCanvas.drawBitmap(mask, sSrc, sDst, sMaskPaint);
        // only the nine-patch's own bitmap: a BitmapDrawable's bitmap is shared through the resource cache
        if (d instanceof NinePatchDrawable) {
            mask.recycle();
        }
        return result;
    }

}
