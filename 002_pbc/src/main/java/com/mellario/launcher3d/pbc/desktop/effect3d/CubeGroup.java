/*
 * A four-face 3D cube that rotates about its vertical axis and fades as the page view scrolls or
 * the user drags horizontally. The constructor builds the faces once around a shared origin.
 * pageViewScroll and onTouchEvent both turn a horizontal ratio into a call to rotate, which sets
 * the rotation, depth and alpha. The touch-down flag decides whether scroll-driven fading applies.
 * onPageEndMoving puts the group back to its rest pose.
 */
package com.mellario.launcher3d.pbc.desktop.effect3d;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.util.DisplayUtil;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.util.ULog;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;

import java.util.ArrayList;

public class CubeGroup extends AbsCubeView {

    /**
     * Fraction of the width beyond which rotate fades the cube; scroll fading below 1 minus this
     * value also depends on it.
     */
    public static final float ALPHA_THRESHOLD = 0.6f;
    /**
     * Degrees of rotation for a ratio of 1, meaning a drag or scroll across the full width.
     */
    public static final float DEFAULT_ANGLE = 90f;
    private static final int MAX_PAGE_NUM = 4;
    private static final String TAG = "CVGroup";

    private ArrayList<CubePage> mPageList = new ArrayList<CubePage>();
    /**
     * X of the touch-down; moves measure from here, so a drag is its total offset and not a
     * per-event step.
     */
    private float mLastX;
    private boolean mTouchDown = false;
    private float mOrignZ;

    /**
     * The height leaves out the status bar; initilize depends on the width already being set.
     */
    public CubeGroup(String name) {
        super(name);
        setSize(this.getWidth(), getHeight() - DisplayUtil.getStatusbarHeight());
        initilize();
    }

    private void initilize() {

        ULog.d(TAG, "initilize");
        setClickable(true);
        setTransformEnable(true);
        // The origin sits at the cube's centre, half a width behind the front face, so rotating
        // the group turns all faces together.
        setOrigin(getWidth() / 2, getHeight() / 2, -getWidth() / 2);

        float w = this.getWidth();
        NinePatch np = TextureRegionUtil.createNinePatchFromRes(R.drawable.workspace_cube_page);
        for (int i = 0; i < MAX_PAGE_NUM; i++) {
            CubePage cp = new CubePage("cp" + i);
            cp.setBackground(np);
            cp.setTransformEnable(true);
            mPageList.add(cp);
            addView(cp);
            // Face 0 sits at depth 0 and face 2 sits a full width behind it. Faces 1 and 3 sit at
            // depth -w at x 0 and x w, turned -90 degrees about their own left edge.
            if (i == 1) {
                cp.setPosition(0, 0, -w);
                cp.setOrigin(0, 0);
                cp.setDefaultDegree(-DEFAULT_ANGLE);
            } else if (i == 3) {
                cp.setPosition(w, 0, -w);
                cp.setOrigin(0, 0);
                cp.setDefaultDegree(-DEFAULT_ANGLE);
            } else if (i == 2) {
                cp.setPosition(0, 0, -w);
            } else {
                cp.setPosition(0, 0, 0);
            }
        }
    }

    @Override
    public void pageViewScroll(float deltaXRatio, float deltaYRatio, int curPage, int pageCount) {
        // Fades in only while no finger is down. With a threshold of 0.4, alpha is |ratio|/0.4, so
        // a ratio of 0.2 gives 0.5 and a ratio of 0 gives 0.
        if (curPage == pageCount && !mTouchDown) {
            float threshold = 1 - ALPHA_THRESHOLD;
            float tmp = Math.abs(deltaXRatio);
            if (threshold - tmp > 0.000001f) {
                float t = 1 - (threshold - tmp) / threshold;
                this.setColor(t, t, t, t);
            }
        }

        rotate(deltaXRatio);
    }

    @Override
    public void onPageBeginMoving() {
    }

    @Override
    public void onPageEndMoving() {
        // Restores the rest pose: no rotation, no depth offset and full opacity.
        mLastX = 0;
        this.setPosition(0, 0, 0);
        this.setRotationY(0);
        this.setColor(1, 1, 1, 1);
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        boolean ret = false;
        int action = event.getAction();
        int pointer = event.getPointer();
        // Only the first pointer is handled; other pointers return false and are not passed to the
        // superclass.
        if (pointer == 0) {
            switch (action) {
                case TouchEvent.ACTION_DOWN: // down
                    mTouchDown = true;
                    mLastX = event.getX();
                    break;
                case TouchEvent.ACTION_UP: // up
                case TouchEvent.ACTION_CANCEL: // cancel
                    ULog.e("", "cvgroup touch up");
                    mTouchDown = false;
                    break;
                case TouchEvent.ACTION_MOVE: // move
                    if (mTouchDown) {
                        float dx = event.getX() - mLastX;
                        float degress = dx / getWidth();
                        // Up to the threshold, the cube is drawn fully opaque before rotate runs.
                        if (!(Math.abs(degress) - ALPHA_THRESHOLD > 0.000001f)) {
                            this.setColor(1, 1, 1, 1);
                        }

                        rotate(degress);
                    } else {
                        // A move with no preceding down is consumed here and never reaches the
                        // superclass.
                        return ret;
                    }
                    break;
            }
            ret = super.onTouchEvent(event);
        }
        return ret;
    }

    private void rotate(float scaleX) {
        float tmp = Math.abs(scaleX);
        if (tmp - ALPHA_THRESHOLD > 0.000001f) {
            // Alpha falls linearly from 1 at the threshold to 0 at a ratio of 1; a ratio of 0.8
            // gives 0.5.
            float alpha = 1 - (tmp - ALPHA_THRESHOLD) / (1 - ALPHA_THRESHOLD);
            this.setColor(alpha, alpha, alpha, alpha);
        }
        float degree = scaleX * DEFAULT_ANGLE;
        float absDegree = Math.abs(degree);
        // Integer arithmetic on the screen width, so a width of 1080 gives 720.
        float distance = Gdx.graphics.getWidth() * 2 / 3;
        // Depth grows linearly to the full distance at 45 degrees, then shrinks back to 0 at 90.
        // With a distance of 720, 22.5 degrees gives -360 and 45 degrees gives -720.
        if (absDegree <= (DEFAULT_ANGLE / 2)) {
            mOrignZ = -absDegree / (DEFAULT_ANGLE / 2) * distance;

        } else {
            mOrignZ = -(DEFAULT_ANGLE - absDegree) / (DEFAULT_ANGLE / 2) * distance;
        }

        this.setPosition(0, 0, mOrignZ);
        this.setRotationY(degree);
        this.invalidate();
    }

    class CubePage extends View3D {
        float degree;

        public CubePage(String name) {
            super(name);
            setSize(getWidth(), getHeight() - DisplayUtil.getStatusbarHeight());
            this.setPosition(this.getX(), this.getY(), 0);
        }

        /**
         * Keeps the angle and applies it as this face's Y rotation.
         */
        public void setDefaultDegree(float d) {
            degree = d;
            setRotationY(degree);
        }

        public void update(float d) {
        }

        public void reset() {
        }
    }
}
