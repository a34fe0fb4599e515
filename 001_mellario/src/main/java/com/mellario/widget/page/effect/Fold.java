/*
 * Folds two pages at x = 0, turning each one about Y around one of its vertical edges, with a
 * clamped cross-fade. It runs only with exactly two non-null pages. The offset sign decides which
 * page pivots on origin x 0 and which pivots at the current page's width. The angle is the offset
 * times 120 degrees, and the neighbour stays 120 degrees from the current page.
 */
package com.mellario.widget.page.effect;

import com.mellario.view.View3D;

/**
 * 两页折叠
 */
public class Fold {
	public static final float DEFAULT_ANGLE = 120.0f;
	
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
			// The right-edge pivot for both pages comes from the current page's width.
			float originX2 = curPage.getWidth();
			
			curPage.show();
			preNextPage.show();
			
			if (pageOffSet > 0) {
				//当前view
				float alpha = (1 - Math.abs(pageOffSet));
				if (alpha < 0.3f)
					alpha = 0.3f;
				curPage.setPosition(0, curPage.getY(), curPage.getZ());
				preNextPage.setPosition(0, preNextPage.getY(), preNextPage.getZ());
				curPage.getColor().set(alpha, alpha, alpha, alpha);
				curPage.setOrigin(originX2, originY, originZ);
				//下个view
				preNextPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
				preNextPage.setOrigin(originX, originY, originZ);
				
				// At offset 0.5 the angle is 60, so the current page turns -60 degrees and the
				// neighbour 60 degrees.
				curPage.setRotationY(-degree);
				preNextPage.setRotationY(-degree + DEFAULT_ANGLE);
			} else {
				//当前view
				float alpha = Math.abs(pageOffSet);
				// The cap of 0.7 keeps the current page at alpha 0.3 or more.
				if (alpha > 0.7f)
					alpha = 0.7f;
				curPage.getColor().set(1-alpha, 1-alpha, 1-alpha, 1-alpha);
				curPage.setOrigin(originX, originY, originZ);
				//下个view
				preNextPage.getColor().set(alpha, alpha, alpha, alpha);
				preNextPage.setOrigin(originX2, originY, originZ);
				
				curPage.setRotationY(-degree);
				// At -0.5 the angle is -60, so the current page sits at 60 degrees and the
				// neighbour at 60 - 120 = -60 degrees.
				preNextPage.setRotationY(-degree - DEFAULT_ANGLE);
				
				curPage.setPosition(0, curPage.getY(), curPage.getZ());
				preNextPage.setPosition(0, preNextPage.getY(), preNextPage.getZ());
			}
		}
	}
}
