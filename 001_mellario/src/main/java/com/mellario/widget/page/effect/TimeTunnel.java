/*
 * Combines a zoom about each page's centre with a sideways slide. The current page grows and moves
 * off while the neighbour grows from zero size as it slides in, with a linear cross-fade. It needs
 * at least two pages, pages[0] current and pages[1] neighbour. Each call sets z to 0 and copies
 * the current page's Y to both pages.
 */
package com.mellario.widget.page.effect;

import com.mellario.view.View3D;

/**
 * 时空隧道
 */
public class TimeTunnel {
	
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
				//当前view
				curPage.setOriginX(curPage.getWidth() / 2);
				curPage.setOriginY(curPage.getHeight() / 2);
				curPage.setScale(1 - pageOffSet, 1 - pageOffSet);
				// At -0.5 the current page, scaled to 1.5, moves to -0.5 pageWidth.
				curPage.setPosition(pageOffSet * pageWidth, curPage.getY(), 0);
				//上个view
				preNextPage.setOriginX(preNextPage.getWidth() / 2);
				preNextPage.setOriginY(preNextPage.getHeight() / 2);
				preNextPage.setScale(-pageOffSet, -pageOffSet);
				// The neighbour enters from the right: at -0.5 it sits at +0.5 pageWidth with
				// scale 0.5.
				preNextPage.setPosition(pageWidth * (1 + pageOffSet), curPage.getY(), 0);
			} else {
				//当前view
				curPage.setOriginX(curPage.getWidth() / 2);
				curPage.setOriginY(curPage.getHeight() / 2);
				curPage.setPosition(pageOffSet * pageWidth, curPage.getY(), 0);
				curPage.setScale(1 + pageOffSet, 1 + pageOffSet);
				
				//上个view
				preNextPage.setOriginX(preNextPage.getWidth() / 2);
				preNextPage.setOriginY(preNextPage.getHeight() / 2);
				preNextPage.setScale(pageOffSet, pageOffSet);
				// For positive offsets the neighbour comes from the left: at 0.5 it sits at -0.5
				// pageWidth with scale 0.5.
				preNextPage.setPosition(-pageWidth * (1 - pageOffSet), curPage.getY(), 0);
			}
			// The neighbour's alpha equals the absolute offset and the current page gets the
			// complement.
			curPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
			preNextPage.getColor().set(alpha, alpha, alpha, alpha);
		}
	}
}
