/*
 * Rotates the current page and its neighbour about the Y axis through a shared origin at (0,0,0),
 * with an eased cross-fade between them. It acts only when exactly two pages are given and both
 * are non-null. Each call resets x to 0, so only the rotation and the alpha change.
 */
package com.mellario.widget.page.effect;

import aurelienribon.tweenengine.equations.Sine;

import com.mellario.view.View3D;

/**
 * 旋转之门
 */
public class CirculateDoor {
	public static final float DEFAULT_ANGLE = 90.0f;
	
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
			float originX = 0;
			float originY = 0;
			float originZ = 0;
			//当前view alpha
			float currentAlpha = Math.abs(pageOffSet);
			// Sine in-out easing makes the fade start and end slowly. The neighbour gets the eased
			// value and the current page gets its complement.
			currentAlpha = Sine.INOUT.compute(currentAlpha);
			float alpha = 1 - currentAlpha;
			
			curPage.show();
			curPage.setColor(alpha, alpha, alpha, alpha);
			curPage.setOrigin(originX, originY, originZ);
			preNextPage.show();
			preNextPage.setColor(currentAlpha, currentAlpha, currentAlpha, currentAlpha);
			preNextPage.setOrigin(originX, originY, originZ);
			
			// X is pinned to 0 while the existing Y and Z are kept.
			curPage.setPosition(0, curPage.getY(), curPage.getZ());
			preNextPage.setPosition(0, preNextPage.getY(), preNextPage.getZ());
			
			// The neighbour stays 90 degrees from the current page. Offset 0.5 gives 45 and -45
			// degrees, and offset -0.5 gives -45 and 45 degrees.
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
