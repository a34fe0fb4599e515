// Stand-in for the StackBlur library's StackBlurManager (served by no registry): a plain Java
// blur with the triangular weights of a stack blur.
package com.enrique.stackblur;

import android.graphics.Bitmap;

public class StackBlurManager {
    private final Bitmap mImage;

    /** The second argument is not used; the one caller passes null. */
    public StackBlurManager(Bitmap image, Object unused) {
        mImage = image;
    }

    /** Returns a new blurred bitmap; the source bitmap is left as it is. */
    public Bitmap processNatively(int radius) {
        int w = mImage.getWidth(), h = mImage.getHeight();
        int[] pix = new int[w * h];
        int[] tmp = new int[w * h];
        mImage.getPixels(pix, 0, w, 0, 0, w, h);
        blur(pix, tmp, w, h, 1, w, radius);
        blur(tmp, pix, h, w, w, 1, radius);
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pix, 0, w, 0, 0, w, h);
        return out;
    }

    // Each of the lines of len pixels (step apart, lines lineStep apart) gets weights r+1-|k|.
    private static void blur(int[] src, int[] dst, int len, int lines, int step, int lineStep, int r) {
        int div = (r + 1) * (r + 1);
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < len; i++) {
                long a = 0, red = 0, g = 0, b = 0;
                for (int k = -r; k <= r; k++) {
                    int c = src[base + Math.min(len - 1, Math.max(0, i + k)) * step];
                    int wgt = r + 1 - Math.abs(k);
                    a += wgt * (c >>> 24);
                    red += wgt * ((c >> 16) & 0xff);
                    g += wgt * ((c >> 8) & 0xff);
                    b += wgt * (c & 0xff);
                }
                dst[base + i * step] = (int) (a / div) << 24 | (int) (red / div) << 16 | (int) (g / div) << 8
                        | (int) (b / div);
            }
        }
    }
}
