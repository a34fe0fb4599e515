/*
 * Base for one page-manager page: a container that holds item views, lays them out in a way each
 * subclass defines and routes their click and long-click messages to handleOnClick and
 * handleOnLongClick. Cell size and gaps are worked out from the view size at construction and can
 * be replaced through the setters. Tweens the page starts are tracked in mTweens; each is dropped
 * when it completes, and clear kills them all. Children are given up and taken in through
 * getTransDatas and setTransDatas.
 */
package com.mellario.launcher3d.pbc.desktop.pagemanager;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.mellario.launcher3d.pbc.Launcher;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.widget.drag.DragSource3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;
import java.util.List;

public abstract class PageManagerView3D extends ViewGroup3D implements
		IPageManager, DragSource3D, DropTarget3D {

	/**
	 * LAYOUT_NORMAL equals this value, so code that receives either of the two cannot tell them
	 * apart.
	 */
	static final int LAYOUT_DEFAULT = 40000;
	public static final int LAYOUT_NORMAL = LAYOUT_DEFAULT + 0;
	public static final int LAYOUT_WITH_ANIMATION = LAYOUT_DEFAULT + 1;
	public static final int LAYOUT_WITH_ANIMATION_WHEN_DRAG = LAYOUT_DEFAULT + 2;

	/**
	 * Starts at -1 and is not changed in this class; getCurrentPageIndex returns it as it is.
	 */
	protected int mCurrentPageIndex = -1;

	protected int mCellCountX;
	protected int mCellCountY;

	protected float mCellWidth;
	protected float mCellHeight;
	protected float mGapX;
	protected float mGapY;
	protected float mPaddingLeft;
	protected float mPaddingRight;
	protected float mPaddingTop;
	protected float mPaddingBottom;

	protected float scale = 0.2768f;

	protected ArrayList<BaseTween<?>> mTweens = new ArrayList<BaseTween<?>>();

	protected ArrayList<View3D> mDragLists = new ArrayList<View3D>();

	protected abstract void handleOnClick(View3D obj, int arg);

	protected abstract void handleOnLongClick(View3D obj, int arg);

	protected PageManagerView3D(String name) {
		super(name);
		 // The status bar height is taken off before initilize runs, so the cell sizes are based
		 // on the reduced height.
		 float height = Launcher
		 .getStatusHeight(LauncherApplication.getInstance().getLauncher());
		 setSize(getWidth(), getHeight()-height);
		initilize();
	}

	private void initilize() {
		setClickable(true);
		setTransformEnable(false);

		// Example: a page 1080 wide and 1800 high after that reduction gives cells of about 298.9
		// by 498.2 and gaps of about 29.9 by 49.8, a tenth of a cell.
		mCellWidth = getWidth() * scale;
		mCellHeight = getHeight() * scale;
		mGapX = mCellWidth * 0.1f;
		mGapY = mCellHeight * 0.1f;
	}

	public abstract void layout(int byAnimation);

	protected void clearTweens() {
		// Kills tweens aimed at any child through the shared manager as well as those tracked in
		// mTweens, then empties the list.
		for (int i = 0; i < getChildCount(); i++) {
			View3D view = getChildAt(i);
			View3D.sTm.killTarget(view);
		}
		for (BaseTween<?> t : mTweens) {
			t.kill();
		}
		mTweens.clear();
	}

	protected void clearTweenInArray(BaseTween<?> tween) {
		// The tween is taken out of the list before it is killed, so a later clearTweens will not
		// kill it again.
		mTweens.remove(tween);
		tween.kill();
	}

	@Override
	protected void dispatchDraw(SpriteBatch batch, float parentAlpha,
			boolean isParentTransformed) {
		super.dispatchDraw(batch, parentAlpha, isParentTransformed);
	}

	@Override
	public boolean onCtrlEvent(View3D obj, int arg) {
		boolean result = false;
		// All three click messages reach handleOnClick with their code, so it must tell them apart
		// by arg; both paths report the event as handled.
		switch (arg) {
		case PageManagerItemView3D.MSG_ITEM_ON_CLICK_DEFAULT:
		case PageManagerItemView3D.MSG_ITEM_ON_CLICK_SET_HOME:
		case PageManagerItemView3D.MSG_ITEM_ON_CLICK_DELETE_PAGE:
			handleOnClick(obj, arg);
			result = true;
			break;
		case PageManagerItemView3D.MSG_ITEM_ON_LONG_CLICK_DEFAULT:
			handleOnLongClick(obj, arg);
			result = true;
			break;

		default:
			result = super.onCtrlEvent(obj, arg);
			break;
		}
		return result;
	}

	public void clear() {
		clearTweens();
	}

	public void setCellWidth(float width) {
		mCellWidth = width;
	}

	public void setCellHeight(float height) {
		mCellHeight = height;
	}

	public void setGapX(float gapX) {
		mGapX = gapX;
	}

	public void setGapY(float gapY) {
		mGapY = gapY;
	}

	public void setPaddingTop(float top) {
		mPaddingTop = top;
	}

	public void setPaddingLeft(float left) {
		mPaddingLeft = left;
	}

	public void setPaddingRight(float right) {
		mPaddingRight = right;
	}

	public void setPaddingBottom(float bottom) {
		mPaddingBottom = bottom;
	}

	public void setPaddings(float top, float left, float right, float bottom) {
		mPaddingTop = top;
		mPaddingLeft = left;
		mPaddingRight = right;
		mPaddingBottom = bottom;
	}

	protected abstract boolean disableShowLiteral();

	@Override
	public int getCurrentPageIndex() {
		return mCurrentPageIndex;
	}

	@Override
	public List<View3D> getTransDatas() {
		ArrayList<View3D> list = new ArrayList<View3D>();
		// Always takes index 0 because each removal shifts the rest down. Each child's Y gets this
		// page's Y added, so it keeps its vertical place once it is out of the page.
		while (getChildCount() > 0) {
			View3D view = getChildAt(0);
			view.setY(view.getY() + getY());
			removeView(view);
			list.add(view);
		}
		return list;
	}

	@Override
	public void setTransDatas(List<View3D> list) {
		// The views are attached first, then setTransDatasOverride gets the same list so the
		// subclass can place them.
		for (View3D view : list) {
			addView(view);
		}
		setTransDatasOverride(list);
	}

	protected abstract void setTransDatasOverride(List<View3D> list);

	@Override
	public void onEvent(int type, BaseTween<?> tween) {
		// 8: the tween has completed
		if (type == TweenCallback.COMPLETE) {
			clearTweenInArray(tween);
			invalidate();
		} else {
			invalidate();
		}
	}

}
