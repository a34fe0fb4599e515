package com.mellario.launcher3d.pbc;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * Turns the opaque shape of a bitmap into a glowing outline: a blurred halo outside the shape
 * and a soft edge just inside it, both in flat colors.
 */
public class HolographicOutlineHelper {

    // The drag outline bitmaps have 2 px of room around the icon for the halo.
    private static final float OUTER_BLUR_RADIUS = 2f;
    private static final float INNER_BLUR_RADIUS = 1.5f;

    private final Paint mAlphaPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mDrawPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final BlurMaskFilter mOuterBlur = new BlurMaskFilter(OUTER_BLUR_RADIUS, BlurMaskFilter.Blur.OUTER);
    private final BlurMaskFilter mInnerBlur = new BlurMaskFilter(INNER_BLUR_RADIUS, BlurMaskFilter.Blur.INNER);

    public HolographicOutlineHelper() {
    }

    /**
     * Replaces the content of srcDst (the canvas draws into it) with the outline of its shape:
     * the inner edge in color and the outer halo in outlineColor.
     */
    public void applyMediumExpensiveOutlineWithBlur(Bitmap srcDst, Canvas srcDstCanvas, int color,
            int outlineColor) {
        Bitmap shape = srcDst.extractAlpha();

        int[] outerOffset = new int[2];
        mAlphaPaint.setMaskFilter(mOuterBlur);
        Bitmap outer = shape.extractAlpha(mAlphaPaint, outerOffset);

        int[] innerOffset = new int[2];
        mAlphaPaint.setMaskFilter(mInnerBlur);
        Bitmap inner = shape.extractAlpha(mAlphaPaint, innerOffset);
        mAlphaPaint.setMaskFilter(null);

        srcDstCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        mDrawPaint.setColor(outlineColor);
        srcDstCanvas.drawBitmap(outer, outerOffset[0], outerOffset[1], mDrawPaint);
        mDrawPaint.setColor(color);
        srcDstCanvas.drawBitmap(inner, innerOffset[0], innerOffset[1], mDrawPaint);

        shape.recycle();
        outer.recycle();
        inner.recycle();
    }
}
