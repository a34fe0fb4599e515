/*
 * Single-cell page group whose grid pages match the group's size with no padding; both tween
 * factories return null, so show and hide start no animation.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import aurelienribon.tweenengine.Tween;

public class ContentGroupView3D1X1 extends ContentGroupBase3D {

	public ContentGroupView3D1X1(String name, float w, float h) {
		super(name, w, h);
	}

	@Override
	protected ContentGridView3D createGridView() {
		ContentGridView3D gridView = new ContentGridView3D("grid1x1",
				getWidth(), getHeight(), 1, 1);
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
