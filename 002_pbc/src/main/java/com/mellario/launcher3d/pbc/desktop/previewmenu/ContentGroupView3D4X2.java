/*
 * Page group whose pages are four-column, two-row grids the size of the group, padded top and
 * bottom by the indicator height and on both sides by the item padding. Both tween factories
 * return null, so show and hide start no animation.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import aurelienribon.tweenengine.Tween;

import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatasConstant;

public class ContentGroupView3D4X2 extends ContentGroupBase3D {

	public ContentGroupView3D4X2(String name, float w, float h) {
		super(name, w, h);
	}

	@Override
	protected ContentGridView3D createGridView() {
		ContentGridView3D gridView = new ContentGridView3D("grid4x2",
				getWidth(), getHeight(), 4, 2);

		gridView.setPaddingBottom(ContentDatasConstant.getIndicatorHeight());
		gridView.setPaddingTop(ContentDatasConstant.getIndicatorHeight());
		gridView.setPaddingLeft(ContentDatasConstant.getItemPaddingLeft());
		gridView.setPaddingRight(ContentDatasConstant.getItemPaddingRight());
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
