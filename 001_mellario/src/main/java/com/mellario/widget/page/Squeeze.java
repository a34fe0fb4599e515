/*
 * Squeezes the outgoing page and stretches the incoming one horizontally, so together they always
 * span one page width. Each page scales about the edge where it meets the other.
 */
package com.mellario.widget.page;

import com.mellario.view.View3D;

/**
 * 类似于振动刷；移动的那一面在下面
 * 
 */
public class Squeeze {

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

        // Example with width and scrollX both 720 and rotatey -0.25: root sits at -180, scaled
        // 0.75 about its right edge, covering 0 to 540. The pulled page sits at 540, scaled 0.25,
        // covering 540 to 720.
        if (rotatey < 0) {
            // 将原页当前移动到右侧区域边界
            root.setOrigin(root.getWidth(), root.getHeight() / 2);
            root.setPosition(rotatey * scrollX, 0);
            root.setScale(1 + rotatey, 1);

            // 将新页预置到原页面后面
            pullPage.setOrigin(0, pullPage.getHeight() / 2);
            pullPage.show();
            // 相对Root，pullPage在右侧
            pullPage.setPosition((rotatey + 1) * scrollX, 0);
            pullPage.setScale(Math.abs(rotatey), 1);

        } else {
            // 设置页面朝向
            root.setOrigin(0, root.getHeight() / 2);
            // Positive mirror: at rotatey 0.25, root is scaled about its left edge and covers 180
            // to 720, while the pulled page is scaled about its right edge and covers 0 to 180.
            root.setPosition(rotatey * scrollX, 0);
            root.setScale(1 - rotatey, 1);

            pullPage.setOrigin(pullPage.getWidth(), pullPage.getHeight() / 2);
            pullPage.show();

            pullPage.setPosition(-scrollX * (-rotatey + 1), 0);
            pullPage.setScale(rotatey, 1);

        }
    }

}
