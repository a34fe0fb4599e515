/*
 * Page group whose pages are four-column, one-row grids the size of the group, with side padding
 * from the item padding and top and bottom padding equal to the indicator height. Both tween
 * factories return null, so no animation is started.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import aurelienribon.tweenengine.Tween;

import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatasConstant;

public class ContentGroupView3D4X1 extends ContentGroupBase3D {

	public ContentGroupView3D4X1(String name, float w, float h) {
		super(name, w, h);
	}

	@Override
	protected ContentGridView3D createGridView() {
		ContentGridView3D gridView = new ContentGridView3D("grid4x1",
				getWidth(), getHeight(), 4, 1);
		gridView.setPaddingLeft(ContentDatasConstant.getItemPaddingLeft());
		gridView.setPaddingRight(ContentDatasConstant.getItemPaddingRight());
		gridView.setPaddingBottom(ContentDatasConstant.getIndicatorHeight());
		gridView.setPaddingTop(ContentDatasConstant.getIndicatorHeight());
		return gridView;
	}

	@Override
	protected Tween createShowTween() {
		return null;
	}

	@Override
	protected Tween createHideTween() {
		return null;
	}

}
