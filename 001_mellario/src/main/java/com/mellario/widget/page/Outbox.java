package com.mellario.widget.page;

import com.mellario.view.View3D;

/**
 * 跳出盒子
 * 
 */
public class Outbox {
    public final static float DEFAULT_ANGLE = 75;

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

        // Like Inbox, but with 75 degrees, and pullPage's pivot is scrollX rather than its own
        // width. Example: rotatey 0.4 turns root 30° at alpha 0.6 and pullPage -45° at alpha 0.4.
        if (rotatey > 0) {

            float alpha = -rotatey + 1;

            root.getColor().set(alpha, alpha, alpha, alpha);

            root.setOriginX(0);
            root.setOriginY(0);

            root.setPosition(scrollX * rotatey, 0);

            root.setRotationY(DEFAULT_ANGLE * rotatey);

            pullPage.getColor().set(1 - alpha, 1 - alpha, 1 - alpha, 1 - alpha);

            pullPage.setOriginX(scrollX);
            pullPage.setOriginY(0);
            pullPage.setPosition(-scrollX * (-rotatey + 1), 0);

            pullPage.setRotationY(-DEFAULT_ANGLE * (-rotatey + 1));
        } else {
            float alpha = Math.abs(rotatey);

            root.getColor().set(1 - alpha, 1 - alpha, 1 - alpha, 1 - alpha);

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

        root.show();
        pullPage.show();

        float rotateVe = rotatex * 90;

        if (openGl) {
            root.setRotationX(rotateVe);
        }
        if (openGl) {

            pullPage.setRotationX(rotateVe);
        }

        // These visibility checks must run after the show() calls above to override them. root
        // hides within 0.02 of a full swipe, and pullPage stays hidden until the swipe passes 0.05
        // in either direction.
        if (rotatey < -0.98f) {
            root.hide();
        } else if (rotatey > 0.98f) {
            root.hide();
        }
        if (rotatey < 0) {

            if (rotatey <= -0.05f) {
                pullPage.show();
            } else {
                pullPage.hide();
            }
        } else {
            if (rotatey >= 0.05f) {
                pullPage.show();
            } else {
                pullPage.hide();
            }
        }

    }

}
