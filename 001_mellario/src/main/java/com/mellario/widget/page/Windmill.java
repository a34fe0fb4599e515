/*
 * Swings the current page and its neighbour about a Z-axis pivot near the bottom centre, while
 * sliding and cross-fading them by the signed offset. pages[0] is the current page and pages[1] is
 * the neighbour, and the method does nothing with fewer than two pages. The sign of pageOffSet
 * decides whether the neighbour comes from the left or the right. All transforms are set first,
 * and both pages are shown at the end.
 */
package com.mellario.widget.page;

import com.mellario.view.View3D;

/**
 * 风车
 */
public class Windmill {
	public static final float DEFAULT_ANGLE = 90f;
	
	public static void updateEffect(float pageOffSet, float yOffSet, float pageWidth, boolean horizontal, View3D... pages) {
		if (pages.length >= 2) {
			View3D curPage = pages[0];
			View3D preNextPage = pages[1];
			if (pageOffSet > 0) {
				// Alpha is not clamped, so at offset 1 the current page is fully transparent and
				// the neighbour fully opaque.
				float alpha = (1 - Math.abs(pageOffSet));
				//当前view
				curPage.getColor().set(alpha, alpha, alpha, alpha);
				curPage.setOriginX(curPage.getWidth() / 2);
				// The pivot is centred horizontally, at 50 units less than the page height.
				curPage.setOriginY(curPage.getHeight() - 50);
				curPage.setPosition(pageOffSet * pageWidth, 0);
				// At offset 0.5 the page moves half a page right and rolls 45 degrees about Z.
				curPage.setRotationZ(pageOffSet * DEFAULT_ANGLE);
				//下个view
				preNextPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
				preNextPage.setOriginX(curPage.getWidth() / 2);
				preNextPage.setOriginY(curPage.getHeight() - 50);
				// The neighbour trails by one page width. At 0.5 it sits at -0.5 pageWidth and
				// rolls -45 degrees, so the two pages stay 90 degrees apart.
				preNextPage.setPosition(-pageWidth * (-pageOffSet + 1), 0);
				preNextPage.setRotationZ((pageOffSet - 1) * DEFAULT_ANGLE);
			} else {
				float alpha = Math.abs(pageOffSet);
				//当前view
				curPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
				curPage.setOriginX(curPage.getWidth() / 2);
				curPage.setOriginY(curPage.getHeight() - 50);
				curPage.setPosition(pageOffSet * pageWidth, 0);
				curPage.setRotationZ(pageOffSet * DEFAULT_ANGLE);
				//上个view
				preNextPage.getColor().set(alpha, alpha, alpha, alpha);
				preNextPage.setOriginX(curPage.getWidth() / 2);
				preNextPage.setOriginY(curPage.getHeight() - 50);
				// At offset -0.5 the neighbour sits at +0.5 pageWidth and rolls +45 degrees, while
				// the current page is at -45 degrees.
				preNextPage.setPosition(pageWidth * (1 + pageOffSet), 0);
				preNextPage.setRotationZ(DEFAULT_ANGLE * (1 + pageOffSet));
			}
			//显示页面
			curPage.show();
			preNextPage.show();
		}
	}
}
