package com.mellario.launcher3d.pbc;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * The 2D twin of the 3D workspace: one CellLayout per desktop page, side by side, scrolled in
 * pixels along with the 3D pages.
 */
public class Workspace extends ViewGroup {

	public Workspace(Context context) {
		super(context);
	}

	public CellLayout addCell() {
		CellLayout cell = new CellLayout(getContext());
		addView(cell);
		return cell;
	}

	/**
	 * Puts child on page screen at cell (x, y); insert puts it below the page's other children.
	 */
	public void addInScreen(View child, int screen, int x, int y, int spanX, int spanY,
			boolean insert) {
		CellLayout cell = (CellLayout) getChildAt(screen);
		if (child.getParent() != null) {
			((ViewGroup) child.getParent()).removeView(child);
		}
		cell.addView(child, insert ? 0 : -1, new CellLayout.LayoutParams(x, y, spanX, spanY));
	}

	public void removeViewInScreen(View child, int screen) {
		CellLayout cell = (CellLayout) getChildAt(screen);
		if (cell != null) {
			cell.removeView(child);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = MeasureSpec.getSize(widthMeasureSpec);
		final int height = MeasureSpec.getSize(heightMeasureSpec);
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		final int width = r - l;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
		}
	}
}
