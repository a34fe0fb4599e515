/*
 * Lays out folder item views in a grid of mCountX columns and a row count derived from the item
 * count, keeping mOccupied and mCellViewList as the per-cell record of which view sits where,
 * indexed [x][y]. setFolderItemSize (through resetSize) must run before views are added, because
 * it allocates those arrays. cellToPoint and PoinToCell convert between cells and pixel positions,
 * with y growing upward so row 0 is the top row. Dragging uses findExchangePosition to pick the
 * occupied cell under a point, then exchangeIconByTween to shift views along row-major order. The
 * open and close tweens animate icons from or to a given point, and the scroll methods move the
 * whole group along one axis.
 */
package com.mellario.launcher3d.pbc.desktop.folder;

import android.util.Log;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.launcher3d.pbc.view.ReflectView3D;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class MFolderItemSlideGridView extends ViewGroup3D
{

	public static final String TAG = "MFolderItemSlideGridView";
	/**
	 * setScroolOrientation falls back to SCROLL_DEFAULT for any value outside 0..2; only the
	 * vertical and horizontal values move the view in updatePostion.
	 */
	public static int SCROLL_DEFAULT = 0, SCROLL_HORIZONTAL = 1, SCROLL_VERTICAL = 2;
	private float mGridViewWight = 0, mGridViewHeight = 0;

	// for listener the occupied cell
	// for the grid in current page, if
	// you need query a cell is occupied.
	// and you can aslo find the view id
	boolean[][] mOccupied;// 保存每个有Icon的坐标
	//临时layout 保存条目占用的坐标
	boolean[][] mTmpOccupied;//保存临时layout的view 坐标(不移动的view和移动的view(可能覆盖了原由的view))
	/**
	 * These are reusable scratch arrays: cellToPoint writes its result into mTargetPoint, which
	 * the add, reflect and exchange paths reuse, and clearDragTemp zeroes all three.
	 */
	private int[] mTargetCell = new int[2];
	private int[] mTempCell = new int[2];
	private int[] mTargetPoint = new int[2];
	/**
	 * This list is static, so it is shared by every instance; addReflectView empties it before
	 * adding, so it holds at most one reflect view.
	 */
	private static ArrayList<View3D> mReflectView = new ArrayList<View3D>();
	//每个格子中的view
	private View3D[][] mCellViewList;
	//布局属性
	private int mCellWidth, mCellHeight;//格子的宽高.像素
	private int mWidthGap, mHeightGap;//行列间隙。像素
	private int mCountX, mCountY;//行列个数
	private int mMaxCountY;//最大可显示的布局行
	private Config.CellInfo mCellInfo;//格子信息

	private float mIconTweenDuration;//icon动画时长
	private int mItemSize = 3;//当前显示的条目数
	private static final Boolean DEBUG = false;//是否打印信息


	public MFolderItemSlideGridView(String instanceName)
	{
		super(instanceName);
		initview();
	}

	/**
	 * mCountY starts at the maximum row count, and resetSize later replaces it with the rows
	 * needed for mItemSize; gaps are zero, so cells sit edge to edge.
	 */
	private void initview()
	{
		mItemSize = 0;
		mCellInfo = Config.sFolderCellInfo;
		mCountX = Config.FolderConfig.sMaxCellCountX;
		mCountY = Config.FolderConfig.sMaxCellCountY;
		mMaxCountY =  Config.FolderConfig.sMaxCellCountY;
		mCellWidth = mCellInfo.getWidth();
		mCellHeight = mCellInfo.getHeight();
		mWidthGap = 0;
		mHeightGap = 0;
		mIconTweenDuration = Config.FolderConfig.sFolderIconAminDuration;
		setTransformEnable(true);
	}


	public int getCountX()
	{

		return mCountX;
	}

	public int getCountY()
	{

		return mCountY;
	}
	
	/**
	 * Returns null for coordinates outside the grid or for an empty cell; the arrays must already
	 * have been allocated by resetSize or updateIconNewPos.
	 */
	public View3D getChildView3d(int cellx, int celly){
		if (cellx < 0 || celly < 0 || cellx >= mCountX || celly >= mCountY)
		{
			return null;
		}
		if (mOccupied[cellx][celly]){
			return mCellViewList[cellx][celly];
		}else{
			return null;
		}
	}

	/**
	 * Set the grid size.
	 */
	public void resetSize()
	{
		// This is ceiling division of items by columns: 7 items in 4 columns gives (7+3)/4 = 2
		// rows, and 0 items gives 0 rows.
		mCountY = (mItemSize + (mCountX - 1)) / mCountX;
		mGridViewWight = getDesiredWidth();
		mGridViewHeight = getDesiredHeight();
		setBounds(0, 0, mGridViewWight, mGridViewHeight);
		int[] countXY = { mCountX, mCountY };
		// Reallocating discards all earlier occupancy, so views added before a resize are no
		// longer tracked until they are added again or updateIconNewPos runs.
		mOccupied = (boolean[][]) Array.newInstance(boolean.class, countXY);
		mTmpOccupied = (boolean[][]) Array.newInstance(boolean.class, countXY);
		mCellViewList = (View3D[][]) Array.newInstance(View3D.class,
				countXY);

	}

	public void setFolderItemSize(int mItemSize)
	{

		this.mItemSize = mItemSize;
		resetSize();
	}
	private float mScrollY = 0;
	private float mScrollX = 0;
	private float mOldScrollX = 0;
	private float mOldScrollY = 0;
	//设置竖直模式和水平模式，不能同时滚动
	public int getScroolOrientation()
	{
		return mScrollOrientation;
	}
	private int mScrollOrientation = SCROLL_DEFAULT;
	public void setScroolOrientation(int orientation){
		if (orientation >= SCROLL_DEFAULT && orientation <= SCROLL_VERTICAL){
			mScrollOrientation = orientation;
		}else{
			mScrollOrientation = SCROLL_DEFAULT;
		}
	}

	/**
	 * Succeeds only when the start cell is non-negative and every in-grid cell of the span is
	 * free; any part of the span past the grid edge is clipped, not rejected.
	 */
	boolean cellTestDropSucess(int cellX, int cellY, int spanX, int spanY)
	{
		boolean result = false;
		do
		{
			if (cellX < 0 || cellY < 0)
			{
				break;
			}
			for (int x = cellX; x < (cellX + spanX) && x < mCountX; x++)
			{
				for (int y = cellY; y < (cellY + spanY) && y < mCountY; y++)
				{
					if(DEBUG){
						ULog.e(TAG, ("mOccupied[" + x + "][" + y + "] =" + mOccupied[x][y]));
					}
					if (mOccupied[x][y])
					{
						return result;
					}
				}
			}
			result = true;
		} while (false);
		return result;
	}

	void clearDragTemp()
	{
		int cellXY[] = mTargetCell;
		cellXY[0] = 0;
		cellXY[1] = 0;
		int point[] = mTargetPoint;
		point[0] = 0;
		point[1] = 0;
		int[] temp = mTempCell;
		temp[0] = 0;
		temp[1] = 0;

	}

	void cellToPoint(int cellX, int cellY, int[] result)
	{
		int left = mPaddingLeft;
		int top = mPaddingBottom;

		result[0] = left + (mCellWidth + mWidthGap) * cellX;
		// Rows are counted from the top but y grows upward from the bottom padding: with mCountY
		// 3, cellY 0 gives bottom padding + 2*(mCellHeight + mHeightGap).
		result[1] =  top + (mHeightGap + mCellHeight) * (mCountY - 1 - cellY);
	}
	public void cellToPoint(View3D newv, int cellX, int cellY, Vector2 vector2){
		int mTemppoint[] = new int[2];
		cellToPoint(cellX, cellY, mTemppoint);
		if (newv != null){
			// This centres a view smaller than the cell: a 100-pixel cell holding an 80-pixel view
			// shifts it by 10.
			mTemppoint[0] += (mCellWidth - newv.getWidth())/2f;
			mTemppoint[1] += (mCellHeight - newv.getHeight())/2f;
		}
		vector2.set(mTemppoint[0] ,mTemppoint[1]);
	}

	/**
	 * This is the inverse of cellToPoint for a point in parent coordinates, which is why getX and
	 * getY are subtracted. It always returns true, and the result can lie outside the grid, so
	 * callers range-check it.
	 */
	public boolean PoinToCell(float x, float y, int[] result){

		int left = mPaddingLeft;
		int top = mPaddingBottom;

		result[0] = (int)((x - left - getX()) / (mCellWidth + mWidthGap));
		result[1] = mCountY - 1 - (int)(((y - top - getY())) / (mCellHeight + mHeightGap));

		return true;
	}

	public boolean addFolderItemView(View3D child, int index)
	{
		// A row-major index maps to a cell: index 5 with 4 columns gives cell (1, 1).
		int cellY = index / mCountX;
		int cellX = index % mCountX;

		return addFolderItemView(child, cellX, cellY);
	}

	/**
	 * Fails and returns false for a null view, a cell outside the grid, or a cell that is already
	 * occupied.
	 */
	public boolean addFolderItemView(View3D newview, int cellX, int cellY)
	{
		boolean addSucess = false;
		do
		{
			if (newview == null)
			{
				break;
			}
			if(DEBUG){
				Log.d("launcher", "addView:" + newview.getName());
			}
			if (cellX < 0 || cellX >= mCountX){
				Log.v("test", "addView x cell error.... cellX = " + cellX);
				break;
			}
			if (cellY < 0 || cellY >= mCountY ){
				Log.v("test", "addView y cell error.... cellY = " + cellY);
				break;
			}


			newview.setBounds(0, 0, mCellWidth, mCellHeight);
			clearDragTemp();
			if(cellTestDropSucess( cellX,cellY, 1, 1)){
				// Tag 0 carries the ItemInfo; its permanent and temporary cells are both set, and
				// the pixel position is stored because setOpenFolderTween tweens to info.x and
				// info.y.
				ItemInfo info = (ItemInfo) newview.getTag(0);
				
				cellToPoint(cellX, cellY, mTargetPoint);
				newview.setX(mTargetPoint[0]);
				newview.setY(mTargetPoint[1]);
				if(info != null){
					info.cellX = cellX;
					info.cellY = cellY;
					info.tmpCellX = cellX;
					info.tmpCellY = cellY;
					
					info.x = mTargetPoint[0];
					info.y = mTargetPoint[1];
				}
				for (int x = cellX; x < (cellX + 1) && x < mCountX; x++)
				{
					for (int y = cellY; y < (cellY + 1) && y < mCountY; y++)
					{
						mOccupied[x][y] = true;
						mCellViewList[x][y] = newview;
					}
				}
				addView(newview);
				addSucess = true;
			}
		} while (false);
		return addSucess;
	}

	/**
	 * Because the list is static, this removes whichever reflect view any instance added last.
	 */
	public void removeReflectView(){
		if (mReflectView.size() > 0){
			mReflectView.get(0).removeFromParent();
		}
		mReflectView.clear();
	}
	/**
	 * Acts only while the parent is an MFolderContent3D. It places a copy from ReflectView3D, or
	 * otherwise the child itself, at the child's ItemInfo cell, so the child's tag must be set.
	 */
	public void addReflectView(View3D child){
		if (getParent() instanceof MFolderContent3D){
			View3D reflectView = null;
			if (child instanceof ReflectView3D){
				reflectView = ((ReflectView3D) child).createReflectView();
			}else{
				reflectView = child;
			}
			if (mReflectView.size() > 0){
				mReflectView.get(0).removeFromParent();
			}
			mReflectView.clear();
			ItemInfo info = (ItemInfo) child.getTag(0);
			cellToPoint(info.cellX, info.cellY, mTargetPoint);
			reflectView.setBounds(0, 0, mCellWidth, mCellHeight);
			reflectView.setX(mTargetPoint[0]);
			reflectView.setY(mTargetPoint[1]);
			addView(reflectView);
			mReflectView.add(reflectView);
			invalidate();
		}
	}
	/**
	 * Creates the reflect view on first use, then moves it to the given cell; the passed view is
	 * then replaced by the stored reflect view.
	 */
	public void resetReflectView(View3D mView3d, int mReflectCellX, int mReflectCellY)
	{
		if (getParent() instanceof MFolderContent3D){

			if (mReflectView.size() <= 0){
				addReflectView(mView3d);
			}
			cellToPoint(mReflectCellX, mReflectCellY, mTargetPoint);
			mView3d = mReflectView.get(0);
			if (mView3d != null){
				mView3d.setPosition(mTargetPoint[0], mTargetPoint[1]);
			}
		}
	}
	
	//按滚动方向把滚动偏移加到当前位置
	private void updatePostion(){
		// Only the change since the last call is applied, and only on the active axis: mScrollY 30
		// with mOldScrollY 10 moves the view up by 20.
		float startx = getX();
		float starty = getY();
		if (mScrollOrientation == SCROLL_VERTICAL){
			starty += mScrollY - mOldScrollY;
		}else if (mScrollOrientation == SCROLL_HORIZONTAL){
			startx += mScrollX - mOldScrollX;
		}
		setX(startx);
		setY(starty);
		// Both old values are synced even on the inactive axis, so a later change of orientation
		// does not replay a stale offset.
		mOldScrollX = mScrollX;
		mOldScrollY = mScrollY;
	}
	
	/**
	 * The argument is a delta that is added to the running total. In non-vertical modes the total
	 * still grows, but the view does not move.
	 */
	public void setScrollY(float y)
	{
		 mScrollY += y;
		 updatePostion();
		if (DEBUG)
			Log.i(TAG, "mScrollY:" + mScrollY);
		invalidate();
	}

	public float getScrollY(){
		return mScrollY;
	}
	/**
	 * Returns the view in the occupied cell under (x, y) in parent coordinates, or null outside
	 * the padded area or over an empty cell; exCellXY may already be written when null is
	 * returned.
	 */
	public View3D findExchangePosition(float x, float y, int[] exCellXY,
			View3D skipView)
	{
		View3D exchangeView = null;

			do
			{
				//不可拖动区域
				if (x < (mPaddingLeft + getX()))
				{
					break;
				}
				if (x > (getX() + getWidth() - mPaddingRight))
				{
					break;
				}
				if (y < (mPaddingBottom + getY()))
				{
					break;
				}
				if (y > (getY() + getHeight()))
				{
					break;
				}
				if (!PoinToCell(x, y, exCellXY))
				{
					break;
				}
				if (exCellXY[0] >= mCountX ||  exCellXY[1] >= mCountY)
				{
					break;
				}
				if (exCellXY[0] < 0 || exCellXY[1] < 0)
				{
					break;
				}
				if (!mOccupied[exCellXY[0]][exCellXY[1]])
				{
					break;
				}
				exchangeView = mCellViewList[exCellXY[0]][exCellXY[1]];
			} while (false);
		return exchangeView;
	}

	/**
	 * The cell is cleared first so that addFolderItemView's occupancy test passes; the view is
	 * then snapped back to its cell position and added again. This happens only when that exact
	 * view still owns the cell.
	 */
	public void reAddViewToGridView(View3D iconView3d, int mCurrentCellX,
			int mCurrentCellY)
	{
		if (mOccupied[mCurrentCellX][mCurrentCellY]){
			View3D v = mCellViewList[mCurrentCellX][mCurrentCellY];
			if (v != null && v == iconView3d ){
				mOccupied[mCurrentCellX][mCurrentCellY] = false;
				addFolderItemView(v, mCurrentCellX, mCurrentCellY);
			}
		}
	}

	/**
	 * The view at t is given cell s in the array and in its ItemInfo but is not tweened here. Each
	 * view from s toward t shifts one cell toward s with a 0.2 s tween. Example: s=5, t=2 ends
	 * with cell5=V2, cell4=V5, cell3=V4, cell2=V3. mOccupied is unchanged because views only move
	 * among occupied cells.
	 */
	public boolean exchangeIconByTween(int[] s, int[] t)/* 交换 */
	{
		boolean resultOk = false;
		int sourceCell = s[0] + s[1] * mCountX;
		int targetCell = t[0] + t[1] * mCountX;
		do
		{
			// Both cells must hold items in row-major order and must differ.
			if (sourceCell >= mItemSize || targetCell >= mItemSize || sourceCell == targetCell)
			{
				break;
			}
			// s comes after t in row-major order, so the walk steps backward from s, wrapping to
			// the previous row's last column.
			if (s[1] > t[1] || (t[1] == s[1] && s[0] >= t[0]))/* 前移 */
			{
				int targetX = s[0];
				int targetY = s[1];
				View3D sourceView3d = mCellViewList[s[0]][s[1]];
				View3D temp = mCellViewList[t[0]][t[1]];
				mCellViewList[s[0]][s[1]] = temp;
				
				ItemInfo info = (ItemInfo)temp.getTag(0);
				info.cellX = s[0];
				info.cellY = s[1];
				do
				{
					if ((--targetX) < 0)
					{
						targetX = mCountX - 1;
						targetY--;
					}
					temp = mCellViewList[targetX][targetY];
					mCellViewList[targetX][targetY] = sourceView3d;
					cellToPoint(targetX, targetY, mTargetPoint);
					Tween tween = sourceView3d.obtainTween(View3D.TA.POS_XYZ,
							Cubic.INOUT, 0.2f, mTargetPoint[0],
							mTargetPoint[1], getZ());
					sourceView3d.startTween(tween);
					ItemInfo  info1 = (ItemInfo)sourceView3d.getTag(0);
					info1.cellX = targetX;
					info1.cellY = targetY;
					sourceView3d = temp;
					if (targetY > t[1] || (targetY == t[1] && targetX > t[0]))
					{
						continue;
					}
					else
					{
						break;
					}
				} while (true);

				resultOk = true;
			}
			else
			{/* 后移 */
				int targetX = s[0];
				int targetY = s[1];
				View3D sourceView3d = mCellViewList[s[0]][s[1]];
				View3D temp = mCellViewList[t[0]][t[1]];
				mCellViewList[s[0]][s[1]] = temp;
				ItemInfo info = (ItemInfo)temp.getTag(0);
				info.cellX = s[0];
				info.cellY = s[1];
				do
				{

					if ((++targetX) >= mCountX)
					{
						targetY++;
						if(DEBUG){
							Log.i(TAG, "y:" + targetY);
						}
						targetX = 0;
					}
					temp = mCellViewList[targetX][targetY];
					mCellViewList[targetX][targetY] = sourceView3d;
					cellToPoint(targetX, targetY, mTargetPoint);
					Tween tween2 = sourceView3d.obtainTween(View3D.TA.POS_XYZ,
							Cubic.INOUT, 0.2f, mTargetPoint[0],
							mTargetPoint[1], getZ());
					sourceView3d.startTween(tween2);
					ItemInfo  info1 = (ItemInfo)sourceView3d.getTag(0);
					info1.cellX = targetX;
					info1.cellY = targetY;
					sourceView3d = temp;
					if (targetY < t[1] || (targetY == t[1] && targetX < t[0]))
					{
						continue;
					}
					else
					{
						break;
					}
				} while (true);

				resultOk = true;
			}
		} while (false);

		return resultOk;
	}

	

	public int getDesiredHeight()
	{

		return getDesiredHeightForRows(mCountY);
	}


	/**
	 * Total height is the padding plus rows times (cell height + gap), minus one gap: 2 rows of
	 * 100 with padding 10+10 gives 220, and 0 rows gives just the padding.
	 */
	public int getDesiredHeightForRows(int countY)
	{
		int result = mPaddingTop + mPaddingBottom;
		result += countY * (mCellHeight + mHeightGap);
		if (countY > 0)
		{
			result -= mHeightGap;
		}
		return result;
	}

	public int getDisplayMaxCols()
	{

		return mCountX;
	}

	public int getDisplayMaxRows(float maxhight)
	{

		// The result is truncated and capped at the maximum row count: maxhight 350 with no
		// padding and 100-pixel cells gives 3.
		int maxRows = (int) ((maxhight - mPaddingTop - mPaddingBottom) / (mCellHeight + mHeightGap));

		return Math.min(maxRows, mMaxCountY);
	}

	public int getDesiredWidth()
	{

		return getDesiredWidthForColumns(mCountX);

	}

	public int getDesiredWidthForColumns(int counx)
	{
		int result = counx * (mCellWidth + mWidthGap) + mPaddingLeft
				+ mPaddingRight;
		if (counx > 0)
		{
			result -= mWidthGap;
		}
		return result;
	}

	/**
	 * Only the first child's tween is checked; it counts as running when it is initialized and not
	 * finished.
	 */
	public boolean isShowAmin()
	{
		boolean result = false;

		if (getChildCount() > 0)
		{
			View3D view3d = getChildAt(0);
			if (view3d != null)
			{
				if (view3d.getTween() != null)
				{
					if (!view3d.getTween().isFinished()
							&& view3d.getTween().isInitialized())
					{
						result = true;
					}
				}
			}
		}

		return result;
	}

	@Override
	public void dispose()
	{
		super.dispose();
		// Iterates backward because removeFromParent shrinks the child list; every child is cast
		// to IconView3D.
		for (int i = getChildCount() - 1; i >= 0; i--)
		{
			IconView3D child = (IconView3D) getChildAt(i);
			if (child != null)
			{
				child.dispose();
				child.removeFromParent();
			}
		}
	}

	public void setOpenFolderTween(float startx, float starty, TweenCallback cb)
	{
		// Only rows up to mMaxCountY are animated.
		int county = mCountY;
		if (county > mMaxCountY)
		{
			county = mMaxCountY;
		}
		float IconTweenDuration = Config.FolderConfig.sFolderIconAminStartDurationBase;
		float spacetime = Config.FolderConfig.sFolderTimeSpace;
		boolean msetcallback = false;
		// 图标从(startx, starty)依次移动并放大到各自格子位置
		for (int ly = 0; ly < county; ly++)
		{
			for (int lx = 0; lx < mCountX; lx++)
			{
				if (mOccupied[lx][ly])
				{
					View3D v = mCellViewList[lx][ly];

					if (v != null)
					{
						// Each icon starts at (startx, starty) at the reduced scale and tweens
						// position and scale back to its stored cell and 1 in parallel.
						v.setPosition(startx, starty);
						ItemInfo info = (ItemInfo) v.getTag(0);
						Tween tween = v.obtainTween(View3D.TA.POS_XYZ, Quad.OUT,
								IconTweenDuration, info.x , info.y , getZ());
						v.setScale(Config.FolderConfig.SIconScaleFactor, Config.FolderConfig.SIconScaleFactor);
						v.setTransformEnable(true);
						Tween tween2 = v.obtainTween(View3D.TA.SCALE_XYZ, Quad.OUT,
								IconTweenDuration, 1, 1, v.getZ());
						Timeline timeline = Timeline.createParallel()
								.push(tween2).push(tween);
						timeline.setCallbackTriggers(65535);
						// The callback goes only on the first timeline started, which has the
						// shortest duration.
						if (!msetcallback && cb != null)
						{
							msetcallback = true;
							timeline.setCallback(cb);
						}
						v.startTween(timeline);

						// Each later icon gets a longer duration, so icons arrive one after
						// another in row-major order.
						IconTweenDuration += spacetime;
					}
				}
			}
		}
	}
	/**
	 * This reverses the draw order, which takes effect only after
	 * setChildrenDrawingOrderEnabled(true) is called in setCloseFolderTween.
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		return childCount -i -1;
	}
	public void setCloseFolderTween(float startx, float starty, TweenCallback cb)
	{
		int county = mCountY;
		if (county > mMaxCountY)
		{
			county = mMaxCountY;
		}
		boolean msetcallback = false;
		setChildrenDrawingOrderEnabled(true);
		// Walks cells in reverse order, so the callback attaches to the last occupied cell's
		// timeline. All icons share one duration, shrink toward (startx, starty), and hide their
		// titles.
		for (int ly = county - 1 ; ly >= 0; ly--)
		{
			for (int lx = mCountX - 1 ; lx >= 0; lx--)
			{
				if (mOccupied[lx][ly])
				{
					IconView3D  v = (IconView3D) mCellViewList[lx][ly];
					if (v != null)
					{
						Tween tween = v.obtainTween(View3D.TA.POS_XYZ, Quad.OUT,
								mIconTweenDuration, startx, starty,
								getZ());
						v.setTransformEnable(true);
						Tween tween2 = v.obtainTween(View3D.TA.SCALE_XYZ, Quad.OUT,
								mIconTweenDuration, Config.FolderConfig.SIconScaleFactor, Config.FolderConfig.SIconScaleFactor, v.getZ());
						Timeline timeline = Timeline.createParallel()
								.push(tween2).push(tween);
						timeline.setCallbackTriggers(65535);
						if (!msetcallback && cb != null)
						{
							msetcallback = true;
							timeline.setCallback(cb);
						}
						v.startTween(timeline);
						v.setTitleVisible(false);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the arrays at the current size and places each child by info.screen as a row-major
	 * index: screen 6 with 4 columns gives (2, 1). There is no occupancy check, so equal screen
	 * values leave the later child in mCellViewList.
	 */
	public void updateIconNewPos()
	{
		int[] countXY = { mCountX, mCountY };
		mOccupied = (boolean[][]) Array.newInstance(boolean.class, countXY);
		mTmpOccupied = (boolean[][]) Array.newInstance(boolean.class, countXY);
		//每个格子中的view
		mCellViewList = (View3D[][]) Array.newInstance(View3D.class,
				countXY);
		for (int i = 0; i < getChildCount(); i++){
			View3D child = getChildAt(i);
			ItemInfo info = (ItemInfo)child.getTag(0);
			if (info == null){
				// Children without ItemInfo stay where they are and are not tracked in the arrays.
				continue;
			}
			int cellY = info.screen / mCountX;
			int cellX = info.screen % mCountX;
			cellToPoint(cellX, cellY, mTargetPoint);
			child.setX(mTargetPoint[0]);
			child.setY(mTargetPoint[1]);
			if(info != null){
				info.cellX = cellX;
				info.cellY = cellY;
				info.tmpCellX = cellX;
				info.tmpCellY = cellY;
				
				info.x = mTargetPoint[0];
				info.y = mTargetPoint[1];
			}
			for (int x = cellX; x < (cellX + 1) && x < mCountX; x++)
			{
				for (int y = cellY; y < (cellY + 1) && y < mCountY; y++)
				{
					mOccupied[x][y] = true;
					mCellViewList[x][y] = child;
				}
			}
		}
		
	}
}
