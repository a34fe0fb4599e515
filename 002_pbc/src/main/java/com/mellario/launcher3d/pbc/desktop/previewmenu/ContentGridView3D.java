/*
 * Grid page that places children cell by cell, rows left to right and top row first, with y
 * counted up from the bottom padding.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import com.mellario.launcher3d.pbc.view.GridView3D;
import com.mellario.view.View3D;

public class ContentGridView3D extends GridView3D {

	protected ContentGridView3D(final String name, final float w,
			final float h, final int countX, final int countY) {
		super(name, w, h, null);

		setCellCounts(countX, countY);
	}

	@Override
	public boolean removeFromParent() {
		layout(0);
		return super.removeFromParent();
	}

	/**
	 * 重新排列子视图的位置
	 * @param type
	 */
	public void layout(int type) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View3D obj = getChildAt(i);
			calcChildPosition(i, false);
			obj.setPosition(mPosX, mPosY);
		}
	}

	/**
	 * Writes mPosX and mPosY for layout to read. Index 4 in a 3x2 grid gives column 4%3=1 and y
	 * factor 2-(4/3)-1=0, the bottom row; each child is centred in its cell, with the offset
	 * truncated to an int.
	 */
	protected void calcChildPosition(int index, boolean isAdd) {
		if (index >= 0) {
			mPosX = mPaddingLeft + (index % mCellCountX)
					* (mCellWidth + mGapX)
					+ (int) (mCellWidth - getChildAt(index).getWidth()) / 2;
			mPosY = mPaddingBottom + (mCellCountY - (index / mCellCountX) - 1)
					* (mCellHeight + mGapY)
					+ (int) (mCellHeight - getChildAt(index).getHeight()) / 2;
		}
	}
}
