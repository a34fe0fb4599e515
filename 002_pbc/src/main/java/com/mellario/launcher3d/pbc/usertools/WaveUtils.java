package com.mellario.launcher3d.pbc.usertools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Draws a liquid with a wavy surface over a background, cut to a mask. The surface ripples while
 * the speed passed to draw is above 0 and lies flat at 0. The bitmap is reused between calls.
 */
public class WaveUtils {
    private int mWidth;
    private int mHeight;
    private int mAmplitude;
    private int mColor;
    private boolean mColorSet;
    private int mPhaseStep;
    private float mPhase = 0;
    private Bitmap mBitmap;
    private final Canvas mCanvas = new Canvas();
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mMaskPaint = new Paint();
    private final Paint mBmpPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Path mPath = new Path();
    private final Rect mDst = new Rect();

    public WaveUtils() {
        mMaskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
    }

    /**
     * @param amplitude largest wave height in pixels, reached at speed 15 or more
     * @param phaseStep degrees the wave moves on each draw
     */
    public void initialize(float width, float height, int amplitude, int color, int phaseStep) {
        mWidth = Math.max(1, (int) width);
        mHeight = Math.max(1, (int) height);
        mAmplitude = amplitude;
        mPhaseStep = phaseStep;
        // The colour is kept once setColor has chosen one.
        if (!mColorSet) {
            mColor = color;
        }
        if (mBitmap == null || mBitmap.getWidth() != mWidth || mBitmap.getHeight() != mHeight) {
            mBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
        }
    }

    public void setColor(int color) {
        mColor = color;
        mColorSet = true;
    }

    /**
     * @param level liquid surface, in pixels from the top
     * @param progress percentage the level stands for (the level alone is drawn)
     * @param speed agitation; 0 gives a flat surface
     */
    public Bitmap draw(int level, Bitmap bg, Bitmap mask, int progress, int speed) {
        if (mBitmap == null) {
            initialize(1, 1, 0, mColor, 0);
        }
        mBitmap.eraseColor(0);
        mCanvas.setBitmap(mBitmap);
        mDst.set(0, 0, mWidth, mHeight);
        if (bg != null && !bg.isRecycled()) {
            mCanvas.drawBitmap(bg, null, mDst, mBmpPaint);
        }

        float amp = mAmplitude * Math.min(speed, 15) / 15f;
        mPath.reset();
        mPath.moveTo(0, mHeight);
        for (int x = 0; x <= mWidth; x += 2) {
            double a = Math.toRadians(mPhase) + 2 * Math.PI * x / mWidth;
            mPath.lineTo(x, level + (float) (amp * Math.sin(a)));
        }
        mPath.lineTo(mWidth, mHeight);
        mPath.close();
        if (speed > 0) {
            mPhase = (mPhase + mPhaseStep) % 360;
        }

        int sc = mCanvas.saveLayer(0, 0, mWidth, mHeight, null);
        mFillPaint.setColor(mColor);
        mCanvas.drawPath(mPath, mFillPaint);
        if (mask != null && !mask.isRecycled()) {
            mCanvas.drawBitmap(mask, null, mDst, mMaskPaint);
        }
        mCanvas.restoreToCount(sc);
        mCanvas.setBitmap(null);
        return mBitmap;
    }
}
