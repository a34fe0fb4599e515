/*
 * Slides the current page and the pulled page side by side with the swipe, one page width apart,
 * and can also tilt both about the X axis.
 */
package com.mellario.widget.page;

import com.mellario.view.View3D;

public class Default {

    /**
     * 默认形式
     * 
     * @param rotatey 水平方向的滑动比例
     * @param rotatex 垂直方向的滑动比例
     * @param scrollX 页面宽度
     * @param openGl 是否绕X轴旋转
     * @param zIndex 页面间距
     * @param pages 当前页和将要拉的页
     */
    public static void updateEffect(float rotatey, float rotatex, float scrollX, boolean openGl,
        int zIndex, View3D... pages) {
        if (pages.length < 2) {
            return;
        }
        View3D root = pages[0];
        View3D pullPage = pages[1];
        float rotateVe = rotatex * 90;

        root.setPosition(rotatey * scrollX, 0);
        
        if (openGl) {
            root.setRotationX(rotateVe);
        }
        // Root is moved and tilted before this check, so a single page still follows the swipe.
        if (pullPage == root || null == pullPage) {
            return;
        }
        if (rotatey > 0) {
            // Keeps the pages exactly scrollX apart: rotatey 0.3 with scrollX 720 puts root at 216
            // and the pulled page at -504.
            pullPage.setPosition(-scrollX * (1 - rotatey), 0);

        } else {

            pullPage.setPosition(scrollX * (1 + rotatey), 0);
        }
        if (openGl) {

            pullPage.setRotationX(rotateVe);

        }

    }

}
