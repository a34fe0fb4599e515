/*
 * Base class for a grid container that splits its area, less padding and gaps, into mCellCountX by
 * mCellCountY equal cells. Gaps and counts come from the configuration in applyConfig or from the
 * count setters, and every change to counts, paddings or size recomputes the cell size through
 * updateCellSize. Subclasses supply layout and calcChildPosition, and bindView re-lays every child
 * from offset 0 after each insertion.
 */
package com.mellario.launcher3d.pbc.view;

import com.mellario.view.View3D;
import com.mellario.view.config.ViewGroup3DConfiguration;

public abstract class GridView3D extends BaseViewGroup3D
{
	protected int mCellCountX;

	protected int mCellCountY;

	protected int mGapX;

	protected int mGapY;

	/**
	 * Width of one cell in pixels, derived by updateCellSize and truncated toward zero.
	 */
	protected int mCellWidth;

	protected int mCellHeight;
	protected int mPosX;
	protected int mPosY;
	protected GridView3D(String name, ViewGroup3DConfiguration viewGroupConfiguration)
	{
		super(name, viewGroupConfiguration);
	}

	protected GridView3D(String name, float width, float height, ViewGroup3DConfiguration viewGroupConfiguration)
	{
		super(name, width, height, viewGroupConfiguration);
		initilize();
	}

	private void initilize()
	{
		updateCellSize();
	}

	@Override
	protected void applyConfig()
	{
		super.applyConfig();
		if (mConfig != null)
		{
			// Only copies the values; the cell size is recomputed later by a setter or a size
			// change.
			mGapX = mConfig.gapX;
			mGapY = mConfig.gapY;
			mCellCountX = mConfig.countX;
			mCellCountY = mConfig.countY;
		}
	}

	protected void updateCellSize()
	{
		// Padding and the gaps between cells are subtracted before dividing, e.g. width 500,
		// paddings 10 and 10, gapX 20, 4 columns: (500 - 20 - 3*20) / 4 = 105.
		mCellWidth = (int) ((getWidth() - mPaddingLeft - mPaddingRight - mGapX * (mCellCountX - 1)) / mCellCountX);
		mCellHeight = (int) ((getHeight() - mPaddingTop - mPaddingBottom - mGapY * (mCellCountY - 1)) / mCellCountY);
	}

	public void setCountX(int countX)
	{
		// Counts must be positive because updateCellSize divides by them.
		if (countX <= 0)
		{
			throw new IllegalArgumentException("param can't <= 0");
		}
		mCellCountX = countX;
		updateCellSize();
	}

	public void setCountY(int countY)
	{
		if (countY <= 0)
		{
			throw new IllegalArgumentException("param can't <= 0");
		}
		mCellCountY = countY;
		updateCellSize();
	}

	public void setCellCounts(int countX, int countY)
	{
		if (countX <= 0 || countY <= 0)
		{
			throw new IllegalArgumentException("param can't <= 0");
		}
		mCellCountX = countX;
		mCellCountY = countY;
		updateCellSize();
	}

	@Override
	public void setPaddingTop(int top)
	{
		mPaddingTop = top;
		updateCellSize();
	}

	@Override
	public void setPaddingLeft(int left)
	{
		mPaddingLeft = left;
		updateCellSize();
	}

	@Override
	public void setPaddingRight(int right)
	{
		mPaddingRight = right;
		updateCellSize();
	}

	@Override
	public void setPaddingBottom(int bottom)
	{
		mPaddingBottom = bottom;
		updateCellSize();
	}

	@Override
	public void setPaddings(int top,int left,int right,int bottom)
	{
		mPaddingTop = top;
		mPaddingLeft = left;
		mPaddingRight = right;
		mPaddingBottom = bottom;
		updateCellSize();
	}

	@Override
	protected void onSizeChanged(float w, float h, float oldw, float oldh)
	{
		updateCellSize();
	}

	/**
	 * Appends the view, then re-runs the whole layout from offset 0 so positions stay consistent
	 * with child order.
	 */
	public void bindView(View3D view) {
		addView(view);
		layout(0);
	}

	public void bindView(int index, View3D view) {
		addViewAt(index,view);
		layout(0);
	}
	
	public abstract void layout(int offset);
	protected abstract void calcChildPosition(int position,boolean readLayoutParams);
	/**
	 * True while a free cell remains, e.g. a 4 by 4 grid accepts children until it holds 16.
	 */
	public boolean enableAdd(){
		return getChildCount()<(mCellCountX*mCellCountY);
	};
}
