/*
 * Folds the two pages like the walls of a closing box. Each page turns about the vertical edge
 * where it meets the other, while the pair slides with the swipe and cross-fades.
 */
package com.mellario.widget.page;

import com.mellario.view.View3D;

/**
 * 完全展开到放到一个盒子
 * 
 * 
 */
public class Inbox {
    public final static float DEFAULT_ANGLE = -90;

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

        // For positive rotatey, root turns on its left edge and the pulled page on its right edge.
        // When page width equals scrollX, these edges meet at x = scrollX * rotatey.
        if (rotatey > 0) {

            float alpha = -rotatey + 1;

            root.getColor().set(alpha, alpha, alpha, alpha);

            root.setOriginX(0);
            root.setOriginY(0);

            root.setPosition(scrollX * rotatey, 0);
            // The two rotations run in opposite directions and together make a quarter turn. At
            // rotatey 0.5, root is at -45 degrees and the pulled page at 45, both at alpha 0.5; at
            // rotatey 1 the pulled page lies flat.
            root.setRotationY(DEFAULT_ANGLE * rotatey);

            pullPage.getColor().set(1 - alpha, 1 - alpha, 1 - alpha, 1 - alpha);

            pullPage.setOriginX(pullPage.getWidth());
            pullPage.setOriginY(0);
            pullPage.setPosition(-scrollX * (-rotatey + 1), 0);
            pullPage.setRotationY(DEFAULT_ANGLE * (rotatey - 1));
        } else {

            float alpha = Math.abs(rotatey);

            root.getColor().set(1 - alpha, 1 - alpha, 1 - alpha, 1 - alpha);

            // Mirror of the positive case: root now turns on its right edge and the pulled page on
            // its left, meeting at x = scrollX * (1 + rotatey).
            root.setOriginX(root.getWidth());
            root.setOriginY(0);
            root.setPosition(rotatey * scrollX, 0);

            root.setRotationY(DEFAULT_ANGLE * rotatey);

            pullPage.getColor().set(alpha, alpha, alpha, alpha);

            pullPage.setOriginX(0);
            pullPage.setOriginY(0);
            pullPage.setPosition(scrollX * (1 + rotatey), 0);

            pullPage.setRotationY(DEFAULT_ANGLE * (1 + rotatey));
        }
        float rotateVe = rotatex * 90;
        if (openGl) {
            root.setRotationX(rotateVe);
        }
        if (openGl) {
            pullPage.setRotationX(rotateVe);
        }

        root.show();
        pullPage.show();
    }
}
