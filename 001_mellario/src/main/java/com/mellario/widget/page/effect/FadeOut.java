/*
 * Slides the current page and its neighbour sideways, pushes them back in depth, tilts them about
 * Y and cross-fades them. pages[0] is the current page and pages[1] the neighbour, and the method
 * does nothing with fewer than two pages. The offset sign picks the pivot edges and the side the
 * neighbour enters from. Alpha is applied after the branch, using the absolute offset.
 */
package com.mellario.widget.page.effect;

import com.mellario.view.View3D;

/**
 * 渐隐
 */
public class FadeOut {
	public static final float DEFAULT_ANGLE = -70f;
	
	public static void updateEffect(float pageOffSet, float yOffSet, float pageWidth, boolean horizontal, View3D... pages) {
		if (pages.length >= 2) {
			View3D curPage = pages[0];
			View3D preNextPage = pages[1];
			//显示页面
			curPage.show();
			preNextPage.show();
			float alpha = Math.abs(pageOffSet);
			//下个view
			if (pageOffSet < 0) {
				curPage.setOriginX(curPage.getWidth());
				curPage.setOriginY(curPage.getHeight() / 2);
				// Depth is twice the horizontal shift. At -0.5 the page moves -0.5 pageWidth in x
				// and -pageWidth in z, and with the negative DEFAULT_ANGLE it turns -35 degrees.
				curPage.setPosition(pageOffSet * pageWidth, curPage.getY(), pageOffSet * pageWidth * 2);
				curPage.setRotationY(-pageOffSet * DEFAULT_ANGLE);
				//上个view
				preNextPage.setOriginX(0);
				preNextPage.setOriginY(curPage.getHeight() / 2);
				// At -0.5 the neighbour sits at +0.5 pageWidth with z at -pageWidth, turned +35
				// degrees.
				preNextPage.setPosition(pageWidth * (1 + pageOffSet), curPage.getY(), -(1 + pageOffSet) * pageWidth * 2);
				preNextPage.setRotationY((pageOffSet + 1) * -DEFAULT_ANGLE);
			} else {
				//当前view
				curPage.setOriginX(0);
				// For positive offsets z is negated, so the page still moves back: at 0.5, z is
				// -pageWidth.
				curPage.setPosition(pageOffSet * pageWidth, curPage.getY(), -pageOffSet * pageWidth * 2);
				curPage.setRotationY(-pageOffSet * DEFAULT_ANGLE);
				//上个view
				preNextPage.setOriginX(preNextPage.getWidth());
				preNextPage.setPosition(-pageWidth * (1 - pageOffSet), curPage.getY(), -(1 - pageOffSet) * pageWidth * 2);
				preNextPage.setRotationY((1 - pageOffSet) * DEFAULT_ANGLE);
			}
			// At an offset of ±0.5 both pages are half transparent.
			curPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
			preNextPage.getColor().set(alpha, alpha, alpha, alpha);
		}
	}
}
