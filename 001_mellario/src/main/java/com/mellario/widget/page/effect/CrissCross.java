/*
 * Turns the current page and its neighbour about the Y axis, around a pivot at the horizontal
 * centre of the current page, with a linear cross-fade. It runs only with exactly two non-null
 * pages. X is reset to 0, so the pages overlap and only their angle and alpha vary.
 */
package com.mellario.widget.page.effect;

import com.mellario.view.View3D;

/**
 * 交错
 */
public class CrissCross {
	public static final float DEFAULT_ANGLE = 60.0f;
	
	public static void updateEffect(float pageOffSet, float yOffSet, float pageWidth, boolean horizontal, View3D... pages) {
		if (pages.length == 2) {
			View3D curPage = pages[0];
			View3D preNextPage = pages[1];
			if (curPage == null || preNextPage == null) {
				return;
			}
			//角度
			float degree = pageOffSet * DEFAULT_ANGLE;
			//中心点
			float originX = curPage.getWidth() / 2;
			float originY = 0;
			float originZ = 0;
			//当前view alpha
			float currentAlpha = Math.abs(pageOffSet);
			// At offset 0.25 the current page has alpha 0.75 and the neighbour 0.25.
			float alpha = 1 - currentAlpha;
			
			curPage.show();
			curPage.setColor(alpha, alpha, alpha, alpha);
			curPage.setOrigin(originX, originY, originZ);
			preNextPage.show();
			preNextPage.setColor(currentAlpha, currentAlpha, currentAlpha, currentAlpha);
			preNextPage.setOrigin(originX, originY, originZ);
			
			curPage.setPosition(0, curPage.getY(), curPage.getZ());
			preNextPage.setPosition(0, preNextPage.getY(), preNextPage.getZ());
			
			// The pages stay 60 degrees apart. At 0.5 they are at 30 and -30 degrees, and at -0.5
			// at -30 and 30 degrees.
			if (pageOffSet > 0) {
				curPage.setRotationY(degree);
				preNextPage.setRotationY(degree - DEFAULT_ANGLE);
			} else {
				curPage.setRotationY(degree);
				preNextPage.setRotationY(DEFAULT_ANGLE + degree);
			}
		}
	}
}
