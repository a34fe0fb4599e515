/*
 * Poses two pages as neighbouring faces of a cube turning about the vertical axis, driven by the
 * horizontal swipe ratio. Both pages share one pivot behind the screen and stay 90 degrees apart.
 * Over the swipe, both move back in depth and then return.
 */
package com.mellario.widget.page;

import com.badlogic.gdx.Gdx;
import com.mellario.view.View3D;

/**
 * 立方体
 * <p>
 * 两个单独的面板，两个面板的宽和长度一定是相同的
 * <p>
 * 本类利用了setOrigin 和 setRotation接口
 *
 */
public class CUBIC3D {

    public final static float DEFAULT_ANGLE = 90;
    public final static float ROTATE_ANGLE_THREHOLD = 45;

    /**
     * @param rotatey 水平方向的滑动比例
     * @param rotatex 垂直方向的滑动比例
     * @param scrollX 页面宽度
     * @param openGl 是否绕X轴旋转
     * @param pages 当前页和将要拉的页
     */
    public static void updateEffect(float rotatey, float rotatex, float scrollX, boolean openGl,
        View3D... pages) {
        // Requires exactly two pages; any other count leaves both pages untouched.
        if (pages.length != 2) {
            return;
        }
        View3D root = pages[0];
        View3D pullPage = pages[1];
        if (null == root || null == pullPage) {
            return;
        }

        float rotateHz = rotatey * DEFAULT_ANGLE;
        float drotateHz = Math.abs(rotateHz);
        // The width-based values are computed in integers before becoming floats; on a 720-pixel
        // screen this is 480.
        float localTranslateZ = 2 * Gdx.graphics.getWidth() / 3;
        float translateZ;
        // Depth is greatest at 45 degrees and returns to zero at 0 and at 90. Example: rotatey
        // 0.25 gives 22.5 degrees and translateZ = -22.5 / 45 * 480 = -240, while rotatey 0.5
        // gives -480.
        if (drotateHz <= ROTATE_ANGLE_THREHOLD) {
            translateZ = -drotateHz / ROTATE_ANGLE_THREHOLD * localTranslateZ;
        } else {
            translateZ = -(DEFAULT_ANGLE - drotateHz) / ROTATE_ANGLE_THREHOLD * localTranslateZ;
        }
        float originX = Gdx.graphics.getWidth()/2;
        float originY = 0;
        // The pivot sits half a screen in from the left and one full screen width behind the page
        // plane.
        float originZ = -originX*2;
        
        
        
        if (rotatey > 0) {
            float pullPageAlpha = 1 - Math.abs(rotatey);
            root.getColor().set(pullPageAlpha, pullPageAlpha, pullPageAlpha, pullPageAlpha);
            root.setPosition(0, root.getY(), translateZ);
            root.setOrigin(originX, originY, originZ);
            root.setRotationY(rotateHz);
            
            pullPage.show();
            pullPage.setPosition(0, pullPage.getY(), translateZ);

            pullPage.setOrigin(originX, originY, originZ);

            // Keeping the pulled page 90 degrees behind root (root at 22.5, pulled page at -67.5)
            // makes the two read as adjacent cube faces.
            pullPage.setRotationY(rotateHz - DEFAULT_ANGLE);

        } else {
            
            float rootPageAlpha = Math.abs(rotatey);
            root.getColor().set(1 - rootPageAlpha, 1 - rootPageAlpha, 1 - rootPageAlpha,
                1 - rootPageAlpha);
            root.setPosition(0, root.getY(), translateZ);
            root.setOrigin(originX, originY, originZ);
            root.setRotationY(rotateHz);

            pullPage.show();
            pullPage.setPosition(0, pullPage.getY(), translateZ);
            pullPage.setOrigin(originX, originY, originZ);

            pullPage.setRotationY(DEFAULT_ANGLE + rotateHz);
        }
    }
}
