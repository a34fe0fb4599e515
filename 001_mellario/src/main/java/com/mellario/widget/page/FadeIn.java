/*
 * Slides one page across at full size while the page behind it shrinks and fades; the swipe
 * direction decides which page plays which role. Both pages are shown at the end.
 */
package com.mellario.widget.page;

import com.mellario.view.View3D;

/**
 * 从背后pop出来，有缩放效果
 * 
 */
public class FadeIn {

    /**
     * 
     * @param rotatey 水平方向的滑动比例
     * @param rotatex 垂直方向的滑动比例
     * @param scrollX 页面宽度
     * @param openGl 是否绕X轴旋转
     * @param pages 当前页和将要拉的页
     */
    public static void updateEffect(float rotatey, float rotatex, float scrollX, boolean openGl,
        View3D... pages) {
        if (pages.length < 2) {
            return;
        }
        View3D root = pages[0];
        View3D pullPage = pages[1];

        if (rotatey > 0) {

            // Positive swipe: root stays in place while the pulled page slides in from the left at
            // full size. At rotatey 0.5, root has scale 0.9 and alpha 0.5.
            float scale0 = 1 - Math.abs(rotatey) * 0.2f;
            float alpha = -rotatey + 1;

            pullPage.getColor().set(1, 1, 1, 1);

            pullPage.setScale(1, 1);
            pullPage.setPosition(-scrollX * alpha, 0);

            root.getColor().set(alpha, alpha, alpha, alpha);

            root.setScale(scale0, scale0);
            root.setPosition(0, 0);
        } else {

            // Negative swipe: root slides left with the finger, and the pulled page beneath it
            // grows from 0.8 to 1 and fades in. At rotatey -0.5 it has scale 0.9 and alpha 0.5.
            float scale1 = 0.8f + Math.abs(rotatey) * 0.2f;
            float alpha1 = Math.abs(rotatey);

            root.getColor().set(1, 1, 1, 1);

            root.setScale(1, 1);
            root.setPosition(scrollX * rotatey, 0);

            pullPage.getColor().set(alpha1, alpha1, alpha1, alpha1);
            pullPage.setScale(scale1, scale1);
            pullPage.setPosition(0, 0);
        }
        float rotateVe = rotatex * 90;

        if (openGl) {
            root.setRotationX(rotateVe);
        }
        if (openGl) {
            pullPage.setRotationX(rotateVe);
        }

        // Showing both pages here overrides the hide that PageEffect applies before dispatch.
        root.show();
        pullPage.show();

    }

}
