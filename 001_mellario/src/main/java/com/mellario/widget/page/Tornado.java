/*
 * Moves, tilts and fades the current page and its neighbour for a swipe, using a signed offset
 * scaled by page width. updateEffect treats pages[0] as the current page and pages[1] as the
 * neighbour, and does nothing with fewer than two pages. The sign of pageOffSet decides which side
 * the neighbour sits on and which edge each page pivots around. Both pages are shown before any
 * transform is set.
 */
package com.mellario.widget.page;

import com.mellario.view.View3D;

/**
 * 龙卷风
 */
public class Tornado {
	public static final float DEFAULT_ANGLE = 90f;
	public static final float DEFAULT_ANGLE_1 = 70f;
	
	public static void updateEffect(float pageOffSet, float yOffSet, float pageWidth, boolean horizontal, View3D... pages) {
		if (pages.length >= 2) {
			View3D curPage = pages[0];
			View3D preNextPage = pages[1];
			//显示页面
			curPage.show();
			preNextPage.show();
			//当前view
			if (pageOffSet > 0) {
				// The current page's alpha is floored at 0.3. At offset 0.5 it is 0.5, and at 0.9
				// it is 0.3.
				float alpha = (1 - Math.abs(pageOffSet));
				if (alpha < 0.3f)
					alpha = 0.3f;
				curPage.getColor().set(alpha, alpha, alpha, alpha);
				// The page pivots on its right edge. At offset 0.5 it moves half a page right and
				// turns -35 degrees about Y.
				curPage.setOriginX(curPage.getWidth());
				curPage.setPosition(pageOffSet * pageWidth, 0);
				curPage.setRotationY(-pageOffSet * DEFAULT_ANGLE_1);
				//下个view
				preNextPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
				preNextPage.setOriginX(0);
				// The neighbour stays one page width to the left. At 0.5 it sits at -0.5 pageWidth
				// and turns +35 degrees about its left edge.
				preNextPage.setPosition(-pageWidth * (1 - pageOffSet), 0);
				preNextPage.setRotationY((1 - pageOffSet) * DEFAULT_ANGLE_1);
			} else {
				// The cap of 0.7 keeps the current page at alpha 0.3 or more.
				float alpha = Math.abs(pageOffSet);
				if (alpha > 0.7f)
					alpha = 0.7f;
				curPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
				curPage.setOriginX(0);
				curPage.setPosition(pageOffSet * pageWidth, 0);
				curPage.setRotationY(-pageOffSet * DEFAULT_ANGLE_1);
				//上个view
				preNextPage.getColor().set(alpha, alpha, alpha, alpha);
				preNextPage.setOriginX(preNextPage.getWidth());
				preNextPage.setPosition(pageWidth * (1 + pageOffSet), 0);
				preNextPage.setRotationY(-(pageOffSet + 1) * DEFAULT_ANGLE_1);
			}

		}
	}
}
