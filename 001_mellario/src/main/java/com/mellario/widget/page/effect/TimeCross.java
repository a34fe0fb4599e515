/*
 * Zooms the current page and its neighbour about their centres without moving them sideways, with
 * a linear cross-fade and no rotation. pages[0] is the current page and pages[1] the neighbour,
 * and the method does nothing with fewer than two pages. Both pages are pinned to x = 0 first.
 * After that, the offset sign only flips the signs in the scale formulas.
 */
package com.mellario.widget.page.effect;

import com.mellario.view.View3D;

/**
 * 时空交错
 */
public class TimeCross {
	
	public static void updateEffect(float pageOffSet, float yOffSet, float pageWidth, boolean horizontal, View3D... pages) {
		if (pages.length >= 2) {
			View3D curPage = pages[0];
			View3D preNextPage = pages[1];
			//显示页面
			curPage.show();
			preNextPage.show();
			
			curPage.setPosition(0, curPage.getY(), curPage.getZ());
			preNextPage.setPosition(0, preNextPage.getY(), preNextPage.getZ());
			
			float alpha = Math.abs(pageOffSet);
			//下个view
			if (pageOffSet < 0) {
				//当前view
				curPage.setOriginX(curPage.getWidth() / 2);
				curPage.setOriginY(curPage.getHeight() / 2);
				// The current page grows as the offset moves away from 0: at -0.5 its scale is
				// 1.5.
				curPage.setScale(1 - pageOffSet, 1 - pageOffSet);
				//上个view
				preNextPage.setOriginX(preNextPage.getWidth() / 2);
				preNextPage.setOriginY(preNextPage.getHeight() / 2);
				// The neighbour's scale equals the absolute offset, so at -0.5 it is 0.5 and it
				// grows from zero size.
				preNextPage.setScale(-pageOffSet, -pageOffSet);
			} else {
				//当前view
				curPage.setOriginX(curPage.getWidth() / 2);
				curPage.setOriginY(curPage.getHeight() / 2);
				// Positive offsets give the same sizes: at 0.5 the scales are 1.5 and 0.5.
				curPage.setScale(1 + pageOffSet, 1 + pageOffSet);
				//上个view
				preNextPage.setOriginX(preNextPage.getWidth() / 2);
				preNextPage.setOriginY(preNextPage.getHeight() / 2);
				preNextPage.setScale(pageOffSet, pageOffSet);
			}
			// At an offset of magnitude 1 the current page is fully transparent and the neighbour
			// fully opaque.
			curPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
			preNextPage.getColor().set(alpha, alpha, alpha, alpha);
		}
	}
}
