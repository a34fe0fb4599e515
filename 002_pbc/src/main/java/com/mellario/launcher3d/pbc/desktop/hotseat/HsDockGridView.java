/*
 * Lays out a single row of launcher items as a dock and handles dragging into, within and out of
 * it. Each child's slot is its ItemInfo.screen, and calcChildPosition spreads the occupied slots
 * over the full width for every layout, hit test and animation. During a drag a hidden placeholder
 * is attached as an extra child that getChildCount hides, so loops add one to reach it. onDragOver
 * picks the target slot and distance, applies folder hover at once and schedules reorder feedback
 * through an alarm, where distance thresholds choose between a folder drop, inserting and shifting
 * neighbours, or swapping a dock icon out to the desktop. onDrop or onDragExit settle the slots,
 * write every item to the database under container -101 and animate children into place, each
 * startAnimation call preceded by stopAnimation.
 */
package com.mellario.launcher3d.pbc.desktop.hotseat;

import android.content.ComponentName;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Cubic;

import com.mellario.launcher3d.pbc.desktop.Alarm;
import com.mellario.launcher3d.pbc.desktop.MWidgetView3D;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.model.WidgetShortcutInfo;
import com.mellario.launcher3d.pbc.view.Folder3D;
import com.mellario.launcher3d.pbc.view.FolderIcon3D;
import com.mellario.launcher3d.pbc.view.GridView3D;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.launcher3d.pbc.view.ReflectView3D;
import com.mellario.view.View3D;
import com.mellario.widget.drag.DragSource3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

public class HsDockGridView extends GridView3D implements DragSource3D, DropTarget3D {

	private final String TAG = "HsDockGridView";
	private final boolean DEBUG = false;
	
	// drag and drop
	private static final int DRAG_MODE_NONE = 0;
	private static final int DRAG_MODE_ADD_TO_FOLDER = 1;
	private static final int DRAG_MODE_SWAP = 2;
	private static final int DRAG_MODE_INSERT_AT_POSITION = 3;
	private static final int DRAG_MODE_REORDER = 4;
	private static final int DRAG_MODE_SWAP_TO_WORKSPACE = 5;
	/**
	 * Current feedback mode for the drag in progress; setDragMode is its only writer and runs the
	 * cleanup tied to each transition, and setCurrentDropOverCell resets it to DRAG_MODE_NONE
	 * whenever the target slot changes.
	 */
	private int mDragMode = DRAG_MODE_NONE;

	/**
	 * Slot where the placeholder was last shown, or where the dragged dock item started (set on
	 * MSG_ADD_DRAGLIST); -1 when no feedback is pending. After an internal drop into a folder,
	 * items after this slot shift left.
	 */
	private int mLastReorderX = -1;
	private int mLastReorderY = -1;
	/**
	 * Folder icon currently showing hover feedback; cleanupAddToFolder tells it the drag left and
	 * clears it.
	 */
	private FolderIcon3D mDragOverFolderIcon = null;
	/**
	 * Slot opened by an external insert, kept so cleanInsertPosition can shift the items back; -1
	 * when none.
	 */
	private int mLastInsetPosition = -1;
	private final float ANIMATION_DURATION = 0.2f;

	/**
	 * Holds at most one placeholder: addReflectView clears the list before adding, and the view
	 * stands in at the slot the dragged item would take.
	 */
	private final ArrayList<View3D> mReflectView = new ArrayList<View3D>();
	/**
	 * True once the placeholder is attached as a child; addReflectView does nothing while it is
	 * set, so one drag keeps one placeholder.
	 */
	private boolean mHaveReflectView = false; 
	/**
	 * Dock icon temporarily moved to the desktop to make room for an external item; onDropExternal
	 * settles it on drop, and flyBackFromWorkspace returns it to the dock otherwise.
	 */
	private View3D mFlyingToWorkspace = null;
	
	private float[] mCenterXY = new float[2];
	/**
	 * Scratch output of calcChildPosition shared by most methods; getDistanceFromCell also adds to
	 * it in place, so its value holds only right after the call that filled it.
	 */
	private int[] mPosXY = new int[2];
	/**
	 * Distance thresholds from a slot center, as fractions of the icon size: with a 100-unit icon,
	 * under 40 targets a folder, under 60 inserts and under 80 allows a full swap to the desktop.
	 */
	private float mMaxDistanceForFolderCreation;
	private float mMaxDistanceForInsert;
	private float mMaxDistanceForFullSwap;

	/**
	 * Delays reorder feedback until REORDER_TIMEOUT passes without the alarm being cancelled.
	 */
	private final Alarm mReorderAlarm = new Alarm();
	public static final int REORDER_TIMEOUT = 200;
	/**
	 * Last view passed to onDragOver or onDrop; flyToWorkspace and checkFolderNeedFly read its
	 * ItemInfo, so they need a drag to have started.
	 */
	View3D mDragView = null;
	/**
	 * Visual center of the drag view in local coordinates; getDragViewVisualCenter refills this
	 * same array, so an alarm listener holding it sees the latest position.
	 */
	private float[] mDragViewVisualCenter = new float[2];
	/**
	 * Slot chosen by FindItemDropPos: index 0 is the dock slot (-1 when no slot or edge rule
	 * matches), index 1 is always the last row.
	 */
	private int[] mTargetCell = new int[2];
	private int mDragOverX = -1;
	private int mDragOverY = -1;
	/**
	 * Set by resetStatus when the drop happens in DRAG_MODE_ADD_TO_FOLDER;
	 * addToExistingFolderIfNecessary consumes it, so a folder drop needs prior hover feedback.
	 */
	private boolean mAddToExistingFolderOnDrop = false;
	/**
	 * Per-slot occupancy rebuilt by resetAllOccupied; allocated lazily with mCellCountX entries.
	 */
	private boolean[] mOccupied = null;
	/**
	 * Receives the first free slot from findFirstAvailable; index 0 is the slot, index 1 is always
	 * 0.
	 */
	private int[] mTmpTargetCell = new int[2];
	
	
	/**
	 * Runs delayed reorder feedback: when the alarm fires it recomputes the target slot and
	 * distance from the shared current center and passes them with the dragged view to
	 * manageInsertAtPositionFeedback.
	 */
	class ReorderAlarmListener implements Alarm.OnAlarmListener {
		float[] dragViewCenter;
		int minSpanX, minSpanY, spanX, spanY;
		View3D child, dragView;

		public ReorderAlarmListener(float[] dragViewCenter, int minSpanX, int minSpanY, 
				int spanX, int spanY, View3D dragView, View3D child) {
			this.dragViewCenter = dragViewCenter;
			this.minSpanX = minSpanX;
			this.minSpanY = minSpanY;
			this.spanX = spanX;
			this.spanY = spanY;
			this.child = child;
			this.dragView = dragView;
		}

		@Override
		public void onAlarm(Alarm alarm) {
			mTargetCell = FindItemDropPos(mDragViewVisualCenter[0],
					mDragViewVisualCenter[1], false, mTargetCell);
			float targetCellDistance = getDistanceFromCell(
					mDragViewVisualCenter[0], mDragViewVisualCenter[1], mTargetCell[0], mTargetCell[1]);

			manageInsertAtPositionFeedback(mTargetCell, targetCellDistance, dragView);
		}
	}
	
	/**
	 * Thresholds are computed once from the dock icon size in Config, so later changes to it do
	 * not move them.
	 */
	public HsDockGridView(String name) {
		super(name, null);
		mMaxDistanceForFolderCreation = 0.4f * Config.sDockbarCellInfo.getIconSize();
		mMaxDistanceForInsert = 0.6f * Config.sDockbarCellInfo.getIconSize();
		mMaxDistanceForFullSwap = 0.8f * Config.sDockbarCellInfo.getIconSize();
		mReflectView.clear();
		mHaveReflectView = false;
	}

	/**
	 * Same as the name-only constructor except the folder threshold is scaled from the desktop
	 * icon size.
	 */
	public HsDockGridView(String name, float width, float height) {
		super(name, width, height, null);
		mMaxDistanceForFolderCreation = 0.4f * Config.sDesktopCellInfo.getIconSize();
		mMaxDistanceForInsert = 0.6f * Config.sDockbarCellInfo.getIconSize();
		mMaxDistanceForFullSwap = 0.8f * Config.sDockbarCellInfo.getIconSize();
		mReflectView.clear();
		mHaveReflectView = false;
	}

	/**
	 * Also sets the cell counts; mOccupied gets one entry per column.
	 */
	public HsDockGridView(String name, float width, float height,
			int cellCountX, int cellCountY) {
		super(name, width, height, null);
		setCellCounts(cellCountX, cellCountY);
		// This constructor allocates mOccupied up front; otherwise resetAllOccupied and checkError
		// allocate it on first use.
		if (mOccupied == null) {
			mOccupied = new boolean[cellCountX];
		}
		mMaxDistanceForFolderCreation = 0.4f * Config.sDockbarCellInfo.getIconSize();
		mMaxDistanceForInsert = 0.6f * Config.sDockbarCellInfo.getIconSize();
		mMaxDistanceForFullSwap = 0.8f * Config.sDockbarCellInfo.getIconSize();
		mReflectView.clear();
		mHaveReflectView = false;
	}

	/**
	 * Places each child directly, without animation, at the slot in its ItemInfo.screen, keeping
	 * its z. The loop bound adds one when the placeholder is attached because getChildCount hides
	 * it, and the placeholder itself is skipped.
	 */
	public void layout(int screen) {
		int childCount = getChildCount();
		childCount = hasReflectView() ? (childCount + 1) : childCount;

		for (int i = 0; i < childCount; i++) {
			View3D child = this.getChildAt(i);
			if (mReflectView.size() <= 0 || !child.equals(mReflectView.get(0))) {
				ItemInfo ii = (ItemInfo) child.getTag(0);
				calcChildPosition(ii.screen, mPosXY);
				child.setPosition(mPosXY[0], mPosXY[1], child.getZ());
			}
		}
	}
	
	/**
	 * Room for another item while the occupied count, placeholder excluded, is below the column
	 * count.
	 */
	@Override
	public boolean enableAdd() {
		return (getChildCount() < mCellCountX);
	}

	/**
	 * The placeholder counts only while attached to this view, not merely stored in the list.
	 */
	private boolean hasReflectView() {
		return (mReflectView.size() > 0 && mReflectView.get(0).getParent() == this) ? true : false;
	}
	
	/**
	 * Returns the child whose slot equals cell, skipping the placeholder and untagged children, or
	 * null.
	 */
	public View3D findViewByCell(int cell) {
		int childCount = getChildCount();
		childCount = hasReflectView() ? (childCount + 1) : childCount;
		for (int j = 0; j < childCount; j++) {
			View3D v = this.getChildAt(j);
			// 如果是拖拽到的过度视图，则忽略掉
			if (mReflectView.size() > 0 && v.equals(mReflectView.get(0))) {
				continue;
			}
			
			ItemInfo info = (ItemInfo) v.getTag(0);
			if (info != null && info.screen == cell) {
				return v;
			}
		}
		return null;
	}

	/**
	 * Measures from the point to the center of the slot's drawn position, using the drag view's
	 * size as the icon size; e.g. slot at (100, 0) with an 80x80 drag view gives center (140, 40),
	 * so point (150, 40) is 10 away. A negative cellX, or no children, leaves mPosXY holding its
	 * last value.
	 */
	public float getDistanceFromCell(float x, float y, int cellX, int cellY) {
		calcChildPosition(cellX, mPosXY);

		mPosXY[0] += mDragView != null ? (mDragView.getWidth() / 2) : 0;
		mPosXY[1] += mDragView != null ? (mDragView.getHeight() / 2) : 0;

		float distance = (float) Math.sqrt(Math.pow(x - mPosXY[0], 2) + Math.pow(y - mPosXY[1], 2));
		return distance;
	}

	/**
	 * Puts a dragged view back into the dock: every item from originPosScreen onward shifts one
	 * slot right to reopen its place, then the view is added with dock cell info and title, all
	 * items are saved and animated. The view is added after the shift, so its own slot is not
	 * moved.
	 */
	public void addbackToOriginalPosition(View3D dragView, int originPosScreen) {
		IconView3D iv = (IconView3D) dragView;
		iv.setCellInfo(Config.sDockbarCellInfo);
		// -101 is the dock container code, paired throughout with the dock cell info; -100 goes
		// with the desktop cell info.
		iv.setTitleWithItemInfo(-101, iv.getItemInfo());
		
		reOrderItems(originPosScreen, getChildCount(), true, false);
		addView(dragView);
		saveAllItem(mReflectView.size() > 0 ? mReflectView.get(0) : null);
		stopAnimation();
		startAnimation();
	}
	
	/**
	 * Finds the first slot whose widened cell contains x. If none does, a point left of
	 * mPaddingLeft maps to slot 0 and a point right of mPaddingRight maps to one past the last
	 * item, counting the placeholder; otherwise the slot stays -1. The row is always mCellCountY -
	 * 1, and a null cellXY writes into mTargetCell.
	 */
	private int[] FindItemDropPos(float x, float y, boolean ignoreOccupied, int cellXY[]) {
		int dropPos = -1;
		if (cellXY == null) {
			cellXY = mTargetCell;
		}
		
		// 根据坐标来区分对应的坐标值
		for (int i = 0; i < mCellCountX; ++i) {
			if (pointInPosition(i, x, y)) {
				dropPos = i;
				break;
			}
		}

		boolean b = hasReflectView();
		// 根据边界条件决定
		if (dropPos == -1) {
			// 处于左边界，则追加到第一个项
			if (x < mPaddingLeft) {
				// 追加到最前边
				dropPos = 0;
			} 
			// 处于右边边界，则追加到最后一个项
			else if (x > mPaddingRight){
				// 追加到最后边或者是覆盖模版最后面
				dropPos = getChildCount() + (b ? 1:0);
			}
		}
		
		cellXY[0] = dropPos;
		cellXY[1] = (mCellCountY - 1);
		return cellXY;
	}
	
	/**
	 * Completes a folder drop only when the point is within folder distance, the prior hover armed
	 * mAddToExistingFolderOnDrop, the view at the slot is a FolderIcon3D and the item is not a
	 * WidgetShortcutInfo. The arm flag is cleared once checked, even if the drop then falls
	 * through. For an internal drag the items after mLastReorderX shift left to close its gap,
	 * then slots are compacted, saved and animated. Returns true when the folder took the item.
	 */
	boolean addToExistingFolderIfNecessary(View3D newView, int[] targetCell, float distance, 
			ArrayList<View3D> dragList, boolean external) {
		
		if (distance > mMaxDistanceForFolderCreation) {
			return false;
		}
		View3D d = dragList.get(0);
		View3D dropOverView = getChildAt(targetCell[0], targetCell[1]);
		if (mAddToExistingFolderOnDrop) {
			mAddToExistingFolderOnDrop = false;
			ItemInfo dragInfo = (ItemInfo) (d.getTag(0));
			if (dropOverView instanceof FolderIcon3D) {
				FolderIcon3D fi = (FolderIcon3D) dropOverView;
				
				// 如果是 widget 就不能放文件夹中
				if (dragInfo instanceof WidgetShortcutInfo) {
					return false;
				}
				
				if (!external) {
					// Only internal drag views are detached here before the folder takes them.
					mDragView.removeFromParent();
				}
				fi.onDrop(dragList, 0f, 0f, 0);
				clearReflectView();
				
				// 处理内部移动
				if (!isFromOutSide(dragInfo)) {
					reOrderItems(mLastReorderX, mCellCountX, false, false);
				}
				
				checkError();
				saveAllItem(mReflectView.size() > 0 ? mReflectView.get(0) : null);
				stopAnimation();
				startAnimation();
				
				mLastReorderX = -1;
				
				return true;
			}
		}

		return false;
	}
	
	/**
	 * Handles a drop of an item whose container is not the dock. A dock icon parked on the desktop
	 * during this drag is settled there first, then a folder drop is tried, then the item is
	 * inserted at the target slot if the dock has a free slot. A target outside the dock gives the
	 * item desktop cell info back; a full dock only removes the placeholder. Both return false.
	 */
	private boolean onDropExternal(int[] touchXY, ItemInfo info, boolean recycle, ArrayList<View3D> dragList, float x, float y) {
		boolean foundCell = false;
		View3D view = dragList.get(0);
	
		// 如果上一次在桌面上的拖拽流程是到了dock占位置，则要释放它
		if (mFlyingToWorkspace != null) {
			ItemInfo ii = (ItemInfo)mFlyingToWorkspace.getTag(0);
			ItemInfo i = ((IconView3D)mFlyingToWorkspace).getItemInfo();
			mFlyingToWorkspace.setScale(1, 1);
			mFlyingToWorkspace.setTransformEnable(false);
			mFlyingToWorkspace.removeFromParent();
			mFlyingToWorkspace.clearTween();
			
			// A desktop-origin icon goes to the cell flyToWorkspace copied from the dragged item;
			// one from a folder lands at the folder's desktop cell only when the drag left that
			// folder empty.
			if (i.container == -100) {				
				((IconView3D)mFlyingToWorkspace).setCellInfo(Config.sDesktopCellInfo);
				((IconView3D)mFlyingToWorkspace).setTitleWithItemInfo(-100, i);
				Root3D.getInstance().addViewToScreen(mFlyingToWorkspace, i.screen, i.cellX, i.cellY);
			} else {				
				DragSource3D dragSource = Root3D.getInstance().getDragSource3D();
				if (dragSource instanceof Folder3D) {
					Folder3D folder = (Folder3D) dragSource;
					if (folder.getFolderInfo().contents.size() <= 0) {
						((IconView3D)mFlyingToWorkspace).setCellInfo(Config.sDesktopCellInfo);
						((IconView3D)mFlyingToWorkspace).setTitleWithItemInfo(-100, i);
						i.screen = folder.getFolderInfo().screen;
						i.cellX = folder.getFolderInfo().cellX;
						i.cellY = folder.getFolderInfo().cellY;
						Root3D.getInstance().addViewToScreen(mFlyingToWorkspace, i.screen, i.cellX, i.cellY);
					}
				}
			}
			
			// Persists the icon under whatever container it now carries.
			Root3D.addOrMoveDB(i, (int) i.container);	
			
			mFlyingToWorkspace = null;
		}
		
		if (touchXY != null ) {
			// 看要不要放入到用户文件夹中
			mTargetCell = FindItemDropPos(mDragViewVisualCenter[0], mDragViewVisualCenter[1], false, mTargetCell);
			float targetCellDistance = getDistanceFromCell(mDragViewVisualCenter[0], mDragViewVisualCenter[1],
					mTargetCell[0], mTargetCell[1]);
			if (addToExistingFolderIfNecessary(view, mTargetCell, 
					targetCellDistance, dragList, true)) {
				mLastReorderX = -1;
				mLastReorderY = -1;
				return true;
			}
		}
		
		IconView3D iv = (IconView3D)view;
		// -1 and any index past the last column are rejected.
		if (mTargetCell[0] >= 0 && mTargetCell[0] <= (mCellCountX-1)) {
			foundCell = true;
		} else {
			foundCell = false;
		}
		
		if (foundCell) {
			ItemInfo oldInfo = (ItemInfo)view.getTag(0);
			// 找到第一个未被占位的空间位置
			foundCell = findFirstAvailable(mTmpTargetCell);
			if (!foundCell) {
				clearReflectView();	
				mLastReorderX = -1;
				mLastReorderY = -1;
				return foundCell;
			}
			
			// Shifts the items between the target and the first free slot one step toward the free
			// slot; e.g. items at 1 and 2 with slot 3 free and target 1 move to 2 and 3, freeing
			// slot 1.
			if (mTmpTargetCell[0] > mTargetCell[0]) {
				reOrderItems(mTargetCell[0], mTmpTargetCell[0], true, false);
			} else if (mTmpTargetCell[0] < mTargetCell[0]) {
				reOrderItems(mTmpTargetCell[0], mTargetCell[0], false, false);
			}
			
			oldInfo.screen = mTargetCell[0];
			// A container of -1 gets its database row written under the dock here; saveAllItem
			// below then writes every dock item.
			if (oldInfo.container == -1) {
				Root3D.addOrMoveDB(oldInfo, -101);
			}
			oldInfo.container = -101;
			
			iv.setCellInfo(Config.sDockbarCellInfo);
			iv.setTitleWithItemInfo(-101, iv.getItemInfo());
			// Converts the view's current origin into local coordinates so the slot tween starts
			// from where it was dropped.
			view.toParentCoordinates(mPoint.set(0, 0));
			toLocalCoordinates(mPoint);
			view.setX(mPoint.x);
			view.setY(mPoint.y);
			this.addView(view);
			clearReflectView();
			
				
			// 更新数据库
			saveAllItem(mReflectView.size() > 0 ? mReflectView.get(0) : null);

			stopAnimation();
			startAnimation();
			
		} else {
			// Out-of-range target: the item keeps desktop cell info and title (-100).
			iv = (IconView3D)view;
			iv.setCellInfo(Config.sDesktopCellInfo);
			iv.setTitleWithItemInfo(-100, iv.getItemInfo());
		}
		clearReflectView();
		mLastReorderX = -1;
		mLastReorderY = -1;
		return foundCell;
	}

	@Override
	public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
		View3D ignorView = null;
		
		mLastInsetPosition = -1;
		mReorderAlarm.cancelAlarm();
		
		ArrayList<View3D> lists = new ArrayList<View3D>();
		for (View3D v: dragList) {
			if (v instanceof IconView3D) {
				lists.clear();
				lists.add(v);
			} else if (v instanceof MWidgetView3D ) {
				lists.clear();
				lists.add(v);
			}
		}
		
		View3D d = dragList.get(0);
		mDragView = d;
		ignorView = mReflectView.size() > 0 ? mReflectView.get(0)  : null;

		int xOffset = -0;
		int yOffset = -0;
		xOffset += d.getX();
		yOffset += d.getY();

		// The center combines the drop point with the drag view's own position, each truncated to
		// int.
		mDragViewVisualCenter = getDragViewVisualCenter((int) x, (int) y, xOffset, yOffset, d, mDragViewVisualCenter);
		// Must run before the folder check: it arms the folder drop if hover mode was active, then
		// cancels the alarm and resets the mode to DRAG_MODE_NONE.
		resetStatus();
		
		View3D cell = dragList.get(0);
		ItemInfo info = (ItemInfo) cell.getTag(0);
		
		if (info != null) {
			if (info.container != -101) {
				// 外部拖拽手插外，必须把坐标转换到新的位置
				int[] touchXY = new int[2];
				touchXY[0] = (int )mDragViewVisualCenter[0];
				touchXY[1] = (int )mDragViewVisualCenter[1];
				
				return onDropExternal(touchXY, info, false, dragList, x, y);
			}
			
			mTargetCell = FindItemDropPos(mDragViewVisualCenter[0], mDragViewVisualCenter[1], false, mTargetCell);
			
			float targetCellDistance = getDistanceFromCell(mDragViewVisualCenter[0], mDragViewVisualCenter[1],
					mTargetCell[0], mTargetCell[1]);
			if (addToExistingFolderIfNecessary(cell, mTargetCell, 
					targetCellDistance, dragList, false)) {
				mLastReorderX = -1;
				mLastReorderY = -1;
				return true;
			}

			boolean foundCell = false;
			
			// The right-edge rule can yield an index past the last column; it is clamped to the
			// last column.
			if (mTargetCell[0] > mCellCountX - 1) {
				mTargetCell[0] = mCellCountX - 1;
			}
			// mTargetCell[1] is the last row, so this reduces to the slot being non-negative.
			if (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) {
				foundCell = true;
			}
			
			if (foundCell) {
				foundCell = findFirstAvailable(mTmpTargetCell);
				// Near the slot center the item takes that slot and neighbours shift toward the
				// free slot; farther away it takes the lowest free slot.
				boolean isInsert = (targetCellDistance < mMaxDistanceForInsert);
				if (isInsert) {
					if (mTmpTargetCell[0] > mTargetCell[0]) {
						reOrderItems(mTargetCell[0], mTmpTargetCell[0], true, false);
					} else if (mTmpTargetCell[0] < mTargetCell[0]) {
						reOrderItems(mTmpTargetCell[0], mTargetCell[0], false, false);
					}
					info.cellX = mTargetCell[0];
					info.cellY = mTargetCell[1];
					info.screen = info.cellX;
				} else {
					// 放到第一个空位
					info.cellX = mTmpTargetCell[0];
					info.cellY = mTmpTargetCell[1];
					info.screen = info.cellX;
				}
				
				// The local drop position is applied after addView so the slot tween starts there.
				mDragView.toParentCoordinates(mPoint.set(0, 0));
				toLocalCoordinates(mPoint);
				((IconView3D)mDragView).setCellInfo(Config.sDockbarCellInfo);
				((IconView3D)mDragView).setTitleWithItemInfo(-101, ((IconView3D)mDragView).getItemInfo());
				addView(mDragView);
				mDragView.setX(mPoint.x);
				mDragView.setY(mPoint.y);
				
			}
			
			// 3. 根据编号, 布局位置, 然后把位置状态保存到数据库
			clearReflectView();
			// 更新数据库
			checkError();
			saveAllItem(ignorView);

			stopAnimation();
			startAnimation();
			mLastReorderX = -1;
			mLastReorderY = -1;
		}

		clearReflectView();
		mLastReorderX = -1;
		mLastReorderY = -1;
		return true;
	}
	
	private void saveAllItem(View3D ignoreView) {
		// Every child other than ignoreView is cast to IconView3D. The count includes an attached
		// placeholder, as getChildAt does.
		int childCount = getChildCount();
		childCount = hasReflectView() ? (childCount + 1) : childCount;
		for (int i = 0; i < childCount; i++) {
			View3D child = getChildAt(i);
			if (ignoreView == null || !child.equals(ignoreView)) {
				ItemInfo item = ((IconView3D) child).getItemInfo();
				// Each item is written under the dock container -101, whatever it held before.
				Root3D.addOrMoveDB(item, -101);
			}
		}
	}
	
	/**
	 * Tweens started by startAnimation and killed by stopAnimation; each caller stops first, so
	 * the list holds only the current set.
	 */
	protected ArrayList<BaseTween<?>> mTweens = new ArrayList<BaseTween<?>>();
	/**
	 * Tweens every child except the placeholder to its slot position at this view's z and back to
	 * unit scale over ANIMATION_DURATION, then starts each tween in mTweens on the shared manager
	 * View3D.sTm.
	 */
	private void startAnimation() {
		int childCount = getChildCount();
		boolean b = hasReflectView();
		childCount = b ? (childCount + 1) : childCount;
		
		for (int i = 0; i < childCount; i++) {
			View3D child = this.getChildAt(i);
			if (mReflectView.size() <= 0 || !child.equals(mReflectView.get(0))) {
				ItemInfo ii = (ItemInfo) child.getTag(0);
				calcChildPosition(ii.screen, mPosXY);
				Timeline tween = Timeline.createParallel()
						.beginParallel()
						.push(child.obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, ANIMATION_DURATION,
								mPosXY[0], mPosXY[1], getZ()))
								.push(child.obtainTween(View3D.TA.SCALE_XYZ, Cubic.OUT, ANIMATION_DURATION,
								1f, 1f, 1f))
								.end();
				mTweens.add(tween);
			}
		}

		for(BaseTween<?> t: mTweens){
    		t.start(View3D.sTm);
    	}
	}
	
	/**
	 * Clears tweens on the first getChildCount children and kills every tracked timeline, emptying
	 * mTweens.
	 */
	private void stopAnimation() {
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			View3D child = this.getChildAt(i);
			child.clearTween();
		}
		
		for(BaseTween<?> t: mTweens) {
    		t.kill();
    	}
		mTweens.clear();
	}

	/**
	 * Gives folder hover feedback as soon as the drag is within folder distance of a FolderIcon3D,
	 * without waiting for the alarm: a parked icon returns, the placeholder hides and the mode
	 * becomes DRAG_MODE_ADD_TO_FOLDER. Moving out of range resets to DRAG_MODE_NONE, which tells
	 * the folder the drag left. The cast relies on willAddToExistingUserFolder having found a
	 * FolderIcon3D at the same slot.
	 */
	private void manageFolderFeedback(ItemInfo info, int[] targetCell, float distance, View3D dragOverView) {
		boolean willAddToFolder = willAddToExistingUserFolder(info, targetCell, distance);
		
		if (willAddToFolder && mDragMode == DRAG_MODE_NONE) {
			mDragOverFolderIcon = (FolderIcon3D) dragOverView;
			mDragOverFolderIcon.onDragOver(null, 0, 0, 0);
			// 需要处理一下文件的转换
			flyBackFromWorkspace(mFlyingToWorkspace);
			mFlyingToWorkspace = null;
			
			showReflectView(false, 0);
			setDragMode(DRAG_MODE_ADD_TO_FOLDER);
		} else if (mDragMode == DRAG_MODE_ADD_TO_FOLDER &&
				!willAddToFolder) {
			setDragMode(DRAG_MODE_NONE);
		}
	}
	
	/**
	 * Returns a parked icon to the dock: it is detached, its transform and scale reset, re-added,
	 * and its slot restored from tmpCellX. If its container is not the desktop, it is removed from
	 * the drag source folder's info when that source is a Folder3D and placed at its slot
	 * directly; otherwise all children animate to their slots. Returns the restored slot, or -1
	 * for null.
	 */
	private int flyBackFromWorkspace(View3D oldFlyView) {
		int ret = -1;
		if (oldFlyView != null) {
			oldFlyView.clearTween();
			oldFlyView.removeFromParent();
			
			ItemInfo i = ((IconView3D)oldFlyView).getItemInfo();
			oldFlyView.setTransformEnable(false);
			oldFlyView.setOriginX(1);
			oldFlyView.setOriginY(1);
			oldFlyView.setScale(1, 1);
			
			addView(oldFlyView);
			i.screen = i.tmpCellX;
			if (i.container != -100) {
				DragSource3D dragSource = Root3D.getInstance().getDragSource3D();
				if (dragSource instanceof Folder3D) {
					Folder3D folder = (Folder3D) dragSource;
					folder.getFolderInfo().remove((ShortcutInfo) i);
					folder.getFolderInfo().itemsChanged();
				}
				ret = i.screen;
				i.container = -101;
				
				((IconView3D)oldFlyView).setCellInfo(Config.sDockbarCellInfo);
				((IconView3D)oldFlyView).setTitleWithItemInfo(-101, ((IconView3D)oldFlyView).getItemInfo());
				calcChildPosition(i.screen, mPosXY);
				oldFlyView.setPosition(mPosXY[0], mPosXY[1]);
			} else {
				i.container = -101;
				ret = i.screen;
				((IconView3D)oldFlyView).setCellInfo(Config.sDockbarCellInfo);
				((IconView3D)oldFlyView).setTitleWithItemInfo(-101, ((IconView3D)oldFlyView).getItemInfo());
				stopAnimation();
				startAnimation();
			}
		}
		
		return ret;
	}
	
	/**
	 * Sends a dock icon to the dragged item's origin: its slot is stashed in tmpCellX for
	 * flyBackFromWorkspace, it takes the dragged item's cell, screen and container, is detached
	 * with desktop cell info, and HOTSEAT_SWAPVIEW is forwarded to the parent through onCtrlEvent.
	 * Nothing happens if it is already the flying icon.
	 */
	private  void flyToWorkspace(View3D newFlyView) {
		ItemInfo destInfo = (ItemInfo)mDragView.getTag(0);
		
		if (newFlyView != null && mFlyingToWorkspace != newFlyView) {
			ItemInfo i = ((IconView3D)newFlyView).getItemInfo();
			i.tmpCellX = i.screen;
			i.cellX = destInfo.cellX;
			i.cellY = destInfo.cellY;
			i.screen = destInfo.screen;
			i.container = destInfo.container;
			
			newFlyView.removeFromParent();
			((IconView3D)newFlyView).setCellInfo(Config.sDesktopCellInfo);
			((IconView3D)newFlyView).setTitleWithItemInfo(-100, ((IconView3D)newFlyView).getItemInfo());
			this.onCtrlEvent(newFlyView, Root3D.HOTSEAT_SWAPVIEW);
		}
	}

	/**
	 * Decides whether the icon at the target may swap out: null never does; any icon does when the
	 * dragged item came from the desktop; otherwise a FolderIcon3D stays, since a folder is not
	 * placed inside a folder, and other icons go.
	 */
	private boolean checkFolderNeedFly(View3D newFlyView) {
		boolean ret = true;
		
		ItemInfo i = (ItemInfo)mDragView.getTag(0);
		
		if (newFlyView != null) {
			if (i.container == -100) { // 来自于桌面
				ret = true;
			} else if (newFlyView instanceof FolderIcon3D) { // 来自于文件夹 不允许文件夹
				ret = false;
				// 文件夹内只能装入文件，不能放入文件夹 
			} else {
				ret = true;
			}
		} else {
			ret = false;
		}
		
		return ret;
	}
	
	/**
	 * Alarm-driven reorder feedback, a state machine over mDragMode keyed on distance to the slot
	 * center, free room and item origin. With room, an internal drag within insert distance enters
	 * DRAG_MODE_SWAP and shifts items to open the target; an external one within folder distance
	 * of an eligible icon swaps it to the desktop, and beyond that opens an insertion slot
	 * recorded in mLastInsetPosition. With the dock full, internal drags only change mode and
	 * external ones may swap an icon out within full-swap distance. Leaving a range returns to
	 * DRAG_MODE_NONE and undoes the parked icon.
	 */
	private void manageInsertAtPositionFeedback(int[] targetCell, float distance, View3D dragView) {
		boolean isFolder = (distance < mMaxDistanceForFolderCreation);
		boolean isInsert = (distance < mMaxDistanceForInsert);
		boolean isSwapInToWorkspace = (distance < mMaxDistanceForFullSwap);
		
		ItemInfo info = (ItemInfo) (dragView.getTag(0));
		boolean isFromOutSide = isFromOutSide(info);
		View3D newFlyView = null;
		View3D oldFlyView = null;
		
		if (isNotFull()) {
			if (!isFromOutSide) {
				
				if (isInsert && mDragMode == DRAG_MODE_NONE) {
					setDragMode(DRAG_MODE_SWAP);
					// Remembers the dragged item's original slot the first time feedback runs.
					if (mLastReorderX == -1) {
						mLastReorderX = info.screen;
					}

					// The first free slot is the gap the dragged item left; shifting items between
					// it and the target moves the gap there, e.g. free 0 and target 2 move items
					// at 1 and 2 to 0 and 1.
					findFirstAvailable(mTmpTargetCell);
					
					if (mTmpTargetCell[0] > targetCell[0]) {
						reOrderItems(targetCell[0], mTmpTargetCell[0], true, false);

						stopAnimation();
						startAnimation();
						mLastReorderX = targetCell[0];
						showReflectView(true, mLastReorderX);										
						mLastReorderY = targetCell[1];
								
					} else {
						reOrderItems(mTmpTargetCell[0], targetCell[0], false, false);
							
						stopAnimation();
						startAnimation();
						
						mLastReorderX = targetCell[0];
						showReflectView(true, mLastReorderX);										
						mLastReorderY = targetCell[1];
					}
				}

				if (mDragMode == DRAG_MODE_SWAP && !isInsert) {
					setDragMode(DRAG_MODE_NONE);
					showReflectView(false, targetCell[0]);
				}
			} else {
				
				isFolder = (distance < mMaxDistanceForFolderCreation);
				isInsert = (distance < mMaxDistanceForInsert);
				// For external items the insert zone is everything outside the folder zone,
				// replacing the distance test above.
				isInsert = !isFolder;

				// The icon currently at the target is the candidate to swap out.
				newFlyView = getChildAt(targetCell[0], targetCell[1]);
				if (isFolder && mDragMode == DRAG_MODE_NONE && newFlyView != null && checkFolderNeedFly(newFlyView)) {
					setDragMode(DRAG_MODE_SWAP_TO_WORKSPACE);
					// Undoes any insertion opened earlier so only one layout change is pending at
					// a time.
					cleanInsertPosition(true, false);
					
					oldFlyView = mFlyingToWorkspace;
					flyBackFromWorkspace(oldFlyView);
					
					flyToWorkspace(newFlyView);
					mFlyingToWorkspace = newFlyView;

					showReflectView(true, targetCell[0]);
					stopAnimation();
					startAnimation();
				}

				if (isInsert && mDragMode == DRAG_MODE_NONE) {
					cleanInsertPosition(true, false);

					// 需要处理一下文件的转换
					flyBackFromWorkspace(mFlyingToWorkspace);
					mFlyingToWorkspace = null;
					
					setDragMode(DRAG_MODE_INSERT_AT_POSITION);
					
					findFirstAvailable(mTmpTargetCell);

					// Shifts every item from the target to the end right by one to open the slot;
					// cleanInsertPosition shifts them back if the drag moves on.
					reOrderItems(targetCell[0], mCellCountX, true, false);
					stopAnimation();
					startAnimation();
					
					mLastReorderX = targetCell[0];
					mLastReorderY = targetCell[1];
					mLastInsetPosition = targetCell[0];
					showReflectView(true, targetCell[0]);
				}
				
				if (mDragMode == DRAG_MODE_SWAP_TO_WORKSPACE && !isFolder) {
					setDragMode(DRAG_MODE_NONE);
					// 需要处理一下文件的转换
					flyBackFromWorkspace(mFlyingToWorkspace);
					mFlyingToWorkspace = null;
					
					showReflectView(false, targetCell[0]);
				}

				if (mDragMode == DRAG_MODE_INSERT_AT_POSITION && !isInsert) {
					setDragMode(DRAG_MODE_NONE);
					showReflectView(false, targetCell[0]);
				}
			}
		} else {
			// With no free slot nothing moves; internal drags only switch modes and keep the
			// placeholder hidden.
			if (!isFromOutSide) {
				if (isFolder && mDragMode == DRAG_MODE_NONE) {
					setDragMode(DRAG_MODE_INSERT_AT_POSITION);
					showReflectView(false, targetCell[0]);
				}
				 
				if (isInsert && mDragMode == DRAG_MODE_NONE) {
					setDragMode(DRAG_MODE_SWAP);
					showReflectView(false, targetCell[0]);
				}

				if (mDragMode == DRAG_MODE_SWAP && !isInsert) {
					setDragMode(DRAG_MODE_NONE);
					showReflectView(false, targetCell[0]);
				}

				if (mDragMode == DRAG_MODE_INSERT_AT_POSITION && !isFolder) {
					setDragMode(DRAG_MODE_NONE);
					showReflectView(false, targetCell[0]);
				}
			} else {
				mLastInsetPosition = -1;
				// Uses the widest threshold, so a full dock swaps an icon out from up to 0.8 icon
				// sizes away.
				isSwapInToWorkspace = (distance < mMaxDistanceForFullSwap);
				
				newFlyView = getChildAt(targetCell[0], targetCell[1]); 
				if (isSwapInToWorkspace && mDragMode == DRAG_MODE_NONE && checkFolderNeedFly(newFlyView)) {
					setDragMode(DRAG_MODE_SWAP_TO_WORKSPACE);
					oldFlyView = mFlyingToWorkspace;
					flyBackFromWorkspace(oldFlyView);
					
					flyToWorkspace(newFlyView);
					mFlyingToWorkspace = newFlyView;
					showReflectView(true, targetCell[0]);
					stopAnimation();
					startAnimation();
				}
				
				if (mDragMode == DRAG_MODE_SWAP_TO_WORKSPACE && !isSwapInToWorkspace) {
					setDragMode(DRAG_MODE_NONE);
					// 需要处理一下文件的转换
					flyBackFromWorkspace(mFlyingToWorkspace);
					mFlyingToWorkspace = null;
					
					showReflectView(false, targetCell[0]);
				}
			}
		}
	}

	/**
	 * Shifts the point (x + xOffset, y + yOffset) by half the drag view's size; e.g. x = 10,
	 * xOffset = 200 and width 80 give 250. Writes into recycle when given, so callers reuse one
	 * array.
	 */
	private static float[] getDragViewVisualCenter(int x, int y, int xOffset, int yOffset,
			View3D dragView, float recycle[]) {

		float res[];
		if (recycle == null) {
			res = new float[2];
		} else {
			res = recycle;
		}

		int dvXOffset = x + xOffset;
		int dvYOffset = y + yOffset;

		// In order to find the visual center, we shift by half the drag view
		res[0] = dvXOffset + dragView.getWidth() / 2;
		res[1] = dvYOffset + dragView.getHeight() / 2;
		return res;
	}

	public void visualizeDropLocation(View3D v, int x, int y, int width, int height) {
	}


	/**
	 * Moving to a new slot resets the mode to DRAG_MODE_NONE, tearing down the old slot's feedback
	 * before the new slot's can start.
	 */
	void setCurrentDropOverCell(int x, int y) {
		if (x != mDragOverX || y != mDragOverY) {
			mDragOverX = x;
			mDragOverY = y;
			setDragMode(DRAG_MODE_NONE);
		}
	}

	/**
	 * Records the slot only; the mode is left as is.
	 */
	void setCurrentDragOverCell(int x, int y) {
		if (x != mDragOverX || y != mDragOverY) {
			mDragOverX = x;
			mDragOverY = y;
		}
	}

	/**
	 * Cancels pending reorder feedback and forgets the hovered slot, which also resets the mode.
	 */
	void setCurrentDropLayout() {
		cleanupReorder(true);
		setCurrentDropOverCell(-1, -1);
	}
	
	/**
	 * Outside means any container other than the dock (-101); a null info counts as inside.
	 */
	private boolean isFromOutSide(ItemInfo info) {
		if (info == null) return false;
		return (info.container != -101);
	}

	/**
	 * Runs on every move: ensures the hidden placeholder is attached, rejects negative spans,
	 * finds the target slot and distance, applies folder feedback at once and, in DRAG_MODE_NONE
	 * or DRAG_MODE_REORDER, schedules reorder feedback when the target differs from
	 * mLastReorderX/mLastReorderY. A pending alarm is not restarted. Always returns true.
	 */
	@Override
	public boolean onDragOver(ArrayList<View3D> dragList, float x, float y,
			int screen) {
		if (dragList == null || dragList.size() <= 0) {
			return true;
		}

		View3D d = dragList.get(0);

		mDragView = d;

		// Placed at mLastReorderX; addReflectView does nothing once a placeholder is attached.
		addReflectView(dragList.get(0), mLastReorderX);
		
		if (!mHaveReflectView && mReflectView.size() >0) {			
			addView(mReflectView.get(0));
			mReflectView.get(0).setVisible(false);
			mHaveReflectView = true;
		}
		
		ItemInfo item = (ItemInfo) (d.getTag(0));
		if (item.spanX < 0 || item.spanY < 0) {
			throw new RuntimeException("Improper spans found");
		}
		
		mDragViewVisualCenter = getDragViewVisualCenter((int) x, (int) y,
				(int) mDragView.getX(), (int) mDragView.getY(), d, mDragViewVisualCenter);
		ItemInfo info = (ItemInfo) d.getTag(0);
		
		mTargetCell = FindItemDropPos(mDragViewVisualCenter[0], mDragViewVisualCenter[1], false, mTargetCell);
		// A changed slot drops the current mode before folder feedback is recomputed.
		setCurrentDropOverCell(mTargetCell[0], mTargetCell[1]);
		
		boolean isFromOutSide = isFromOutSide(info);
		
		float targetCellDistance = getDistanceFromCell(mDragViewVisualCenter[0], mDragViewVisualCenter[1],
					mTargetCell[0], mTargetCell[1]);
		View3D dragOverView = getChildAt(mTargetCell[0], mTargetCell[1]);
		manageFolderFeedback(info, mTargetCell, targetCellDistance, dragOverView);
		
		mTargetCell = FindItemDropPos(mDragViewVisualCenter[0], mDragViewVisualCenter[1], false, mTargetCell);

		if (mDragMode == DRAG_MODE_NONE || mDragMode == DRAG_MODE_REORDER) {
			if (!mReorderAlarm.alarmPending() && (
					(mLastReorderX != mTargetCell[0])
					|| mLastReorderY != mTargetCell[1])) {
				ReorderAlarmListener listener = new ReorderAlarmListener(mDragViewVisualCenter, item.spanX,
						item.spanY, item.spanX, item.spanY, mDragView, mDragView);

				mReorderAlarm.setOnAlarmListener(listener);
				mReorderAlarm.setAlarm(REORDER_TIMEOUT);
			}
		}
		
		return true;
	}
	
	/**
	 * Shifts every non-placeholder IconView3D whose slot lies in screen..cellX, both ends
	 * inclusive, up by one (inc) or down by one; e.g. inc over 1..3 moves slots 1, 2, 3 to 2, 3,
	 * 4. With anim set each child also tweens to its new position; otherwise only ItemInfo.screen
	 * changes and callers animate afterwards.
	 */
	public void reOrderItems(int screen, int cellX, boolean inc, boolean anim) {
		int childCount = getChildCount();
		boolean b = hasReflectView();
		childCount = b ? (childCount + 1) : childCount;
		ItemInfo ii = null;
		View3D child = null;
		
		if (inc) {
			for (int i = 0; i < childCount; i++) {
				child = getChildAt(i);
				
				if (mReflectView.size() <= 0 || !child.equals(mReflectView.get(0))) {
					if (child instanceof IconView3D) {
						ii = ((IconView3D)child).getItemInfo();
						
						if (screen <= ii.screen && ii.screen <= cellX) {
							ii.screen += 1;
						}
					}
					
					calcChildPosition(ii.screen, mPosXY);
					if (anim) {
						Tween t = child.obtainTween(View3D.TA.POS_XYZ, Cubic.IN, ANIMATION_DURATION, mPosXY[0], mPosXY[1]);
						child.startTween(t);
					}
				}
			}
		} else {
			for (int i = 0; i < childCount; i++) {
				child = getChildAt(i);
				if (child instanceof IconView3D) {					
					IconView3D iv = (IconView3D)child;
					
					if (mReflectView.size() > 0 && child.equals(mReflectView.get(0))) {
						continue;
					}

					ii = iv.getItemInfo();
					
					if (screen <= ii .screen && ii.screen <= cellX) {
						ii.screen -= 1;
					}
				}
				
				calcChildPosition(ii.screen, mPosXY);
				if (anim) {
					Tween t = child.obtainTween(View3D.TA.POS_XYZ, Cubic.IN, ANIMATION_DURATION, mPosXY[0], mPosXY[1]);
					child.startTween(t);
				}
			}
		}
	}

	@Override
	public boolean onCtrlEvent(View3D view, int objEventId) {
		boolean result = true;

		switch (objEventId) {
		case DragSource3D.MSG_ADD_DRAGLIST:
			if (view instanceof IconView3D) {
				ItemInfo info = ((IconView3D) view).getItemInfo();
				info.tmpCellX = info.screen;
				mLastReorderX = info.screen;
			}
			addReflectView(view, mLastReorderX);
			
			if (!mHaveReflectView && mReflectView.size() >0) {			
				addView(mReflectView.get(0));
				mReflectView.get(0).setVisible(false);
				mHaveReflectView = true;
			}
			result = mParent.onCtrlEvent(view, objEventId);
			break;
		default:
			result = mParent.onCtrlEvent(view, objEventId);
		}

		return result;
	}
	
	@Override
	public void onDragEnter(ArrayList<View3D> dragList, float x, float y,
			int screen) {
		if (dragList.size() <= 0) {
			return;
		}
		
		addReflectView(dragList.get(0), mLastReorderX);
		
		if (!mHaveReflectView && mReflectView.size() >0) {			
			addView(mReflectView.get(0));
			IconView3D iv = (IconView3D)(mReflectView.get(0));
			
			iv.setCellInfo(Config.sDockbarCellInfo);
			iv.setTitleWithItemInfo(-101, iv.getItemInfo());
			
			mReflectView.get(0).setVisible(false);
			mHaveReflectView = true;
		}
		
		mCenterXY = getDragViewVisualCenter((int) x, (int) y,
				(int) dragList.get(0).getX(), (int) dragList.get(0).getY(), dragList.get(0),
				mCenterXY);
		
		float centerX = mCenterXY[0];
		float centerY = mCenterXY[1];

		mAddToExistingFolderOnDrop = false;
	}
	
	/**
	 * Arms the folder drop if folder hover mode is active, then cancels feedback and resets the
	 * mode; the arm must be read before the reset clears the mode.
	 */
	private void resetStatus() {
		if (mDragMode == DRAG_MODE_ADD_TO_FOLDER) {
			mAddToExistingFolderOnDrop = true;
		}
		
		setCurrentDropLayout();
	}

	@Override
	public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
		View3D ignorView = null;
		
		if (dragList.size() <= 0) {
			return;
		}
		
		mReorderAlarm.cancelAlarm();
		
		flyBackFromWorkspace(mFlyingToWorkspace);
		mFlyingToWorkspace = null;
		
		clearReflectView();
		resetStatus();
		
		cleanInsertPosition(true, false);
		mLastInsetPosition = -1;

		boolean foundCell = findFirstAvailable(mTmpTargetCell);
		if (foundCell) {
			// E.g. with slot 1 free, items at 2 and 3 move to 1 and 2.
			reOrderItems(mTmpTargetCell[0], mCellCountX, false, false);
			stopAnimation();
			startAnimation();
		}
		ignorView = mReflectView.size() > 0 ? mReflectView.get(0)  : null;
		// 更新数据库
		saveAllItem(ignorView);
		mLastReorderX = -1;
		mLastReorderY = -1;
	}

	@Override
	public ArrayList<View3D> getDragList() {
		return null;
	}

	public void onDropCompleted(View3D target, boolean success) {
		clearReflectView();
	}
	
	/**
	 * Builds the placeholder at the given slot: a ReflectView3D supplies a copy through
	 * createReflectView, other views are used as they are. It is only stored here; callers attach
	 * it. Skipped while one is attached.
	 */
	private void addReflectView(View3D dragView, int screen) {
		if (mHaveReflectView) return;
		
		View3D view = null;
		if (dragView instanceof ReflectView3D) {
			view = ((ReflectView3D)dragView).createReflectView();
		} else {
			view = dragView;
		}
		
		clearReflectView();
		mReflectView.clear();
		
		calcChildPosition(screen, mPosXY);
		view.setX(mPosXY[0]); 
		view.setY(mPosXY[1]);
		mReflectView.add(view);
	}
	
	
	/**
	 * Detaches each stored placeholder and disposes those whose plain tag is Boolean true; a
	 * non-null tag must be a Boolean. Leaves the list empty and the attached flag false.
	 */
	private void clearReflectView() {
		for (View3D v: mReflectView) {
			this.removeView(v);
			if (v.getTag() != null && (Boolean)v.getTag() == true) {
				v.dispose();
			}
		}
		mReflectView.clear();
		mHaveReflectView = false;
	}
	
	/**
	 * Moves the placeholder to the slot's position and sets its visibility; it is not attached or
	 * detached here.
	 */
	private void showReflectView(boolean visible, int screen) {
		for (View3D v: mReflectView) {
			calcChildPosition(screen, mPosXY);
			v.setX(mPosXY[0]); 
			v.setY(mPosXY[1]);
			v.setVisible(visible);
		}
	}

	/**
	 * Computes the local position of the given dock slot, spreading the
	 * occupied slots evenly across the dock width.
	 */
	protected void calcChildPosition(int screen, int[] position) {
		// Negative slots leave position untouched; slots past the last child clamp to it, counting
		// the placeholder.
		if (screen < 0) {
			return;
		}
		
		boolean b = hasReflectView();
		int childCount = getChildCount();
		childCount = b ? (childCount + 1) : childCount;

		if (screen >= childCount) {
			screen = childCount - 1;
		}

		if (childCount > 0) {
			int cellWidth = mCellWidth;
			// Cells widen to share the row among the items: with 5 columns of 100 and 3 children
			// each cell is 500 / 3 = 166, and a child 80 wide at slot 1 sits at mPaddingLeft + 166
			// + 43. The first child's width centers every slot, and y is always 0.
			int num = (mCellCountX < childCount) ? mCellCountX : childCount;
			cellWidth = (mCellCountX * cellWidth) / num;

			if (position != null) {
				position[0] = mPaddingLeft + (screen % mCellCountX) * cellWidth
						+ (int) (cellWidth - getChildAt(0).getWidth()) / 2;
				position[1] = 0;
			}
		}
	}
	

	protected void calcChildPosition(int screen, boolean b) {
	}
	
	/**
	 * Hides the attached placeholder from the count, so loops that must visit it add one and use
	 * the inherited index lookup.
	 */
	@Override
	public int getChildCount() {
		int count = super.getChildCount();
		if (hasReflectView()) {
			count -=1;
		}
		return count;
	}
	
	/**
	 * A parked icon still counts as taking a slot: with 5 columns and 4 children, a flying icon
	 * gives 4 + 1 >= 5, so the dock is treated as full.
	 */
	private boolean isNotFull() {
		boolean ret = true;
		
		int childCount = getChildCount();
		
		if (mDragMode == DRAG_MODE_SWAP_TO_WORKSPACE || mFlyingToWorkspace != null) {
			ret = ((childCount + 1) >= mCellCountX) ? false : true;
		} else {
			ret = (childCount >= mCellCountX) ? false : true;
		}
		
		return ret;
	}
	
	/**
	 * Hit-tests x against the slot's widened span. With no children every slot reports true, and
	 * indices past the last item clamp to it, so the search in FindItemDropPos stops at the first
	 * match.
	 */
	protected boolean pointInPosition(int screen, float x, float y) {
		boolean ret = false;
		if (screen < 0) {
			return ret;
		}
			
		boolean b = hasReflectView();
		int childCount = getChildCount();
		childCount = b ? (childCount + 1) : childCount;

		if (childCount == 0) { 
			return true; 
		}
		
		if (childCount >= mCellCountX) {
			childCount = mCellCountX;
		}
		if (screen >= childCount) {
			screen = childCount - 1;
		}
		int cellWidth = mCellWidth;
		int num = (mCellCountX < childCount) ? mCellCountX : childCount;
		// Uses the same widened cell width as calcChildPosition, so hit testing matches drawn
		// positions. The left edge is inclusive and the right exclusive, so a point exactly on a
		// boundary matches the slot to its right.
		cellWidth = (mCellCountX * cellWidth) / num;
		
		int l = mPaddingLeft + ((screen % mCellCountX) * cellWidth);
		int r = l + cellWidth;

		if (x >= l && x < r) {
			ret = true;
		}

		return ret;		
	}	
	
	/**
	 * Same test as the folder drop without the arm flag: within folder distance, a FolderIcon3D at
	 * the slot and no WidgetShortcutInfo.
	 */
	boolean willAddToExistingUserFolder(Object dragInfo, int[] targetCell, float distance) {
		if (distance > mMaxDistanceForFolderCreation) {
			return false;
		}
		boolean addToFolder = false;

		View3D dropOverView = getChildAt(targetCell[0], targetCell[1]);

		if (dropOverView instanceof FolderIcon3D) {
			// widget 不能放入文件夹中
			if (dragInfo instanceof WidgetShortcutInfo) {
				return false;
			}
			
			addToFolder = true;
		}

		return addToFolder;
	}

	/**
	 * Finds the first non-placeholder child with an ItemInfo tag whose span covers cellX; e.g. an
	 * item at slot 2 with spanX 1 matches only cellX 2.
	 */
	public View3D getChildAt(int cellX, int cellY) {
		
		int count = getChildCount();
		boolean hasReflectView = hasReflectView();
		count = hasReflectView ? (count + 1) : count;
		
		for (int i = 0; i < count; i++) {
			ItemInfo lp;
			final View3D child = this.getChildAt(i);
			Object tag = child.getTag(0);
			
			if (mReflectView.size() > 0 && child.equals(mReflectView.get(0))) {
				continue;
			}
			if (tag instanceof ItemInfo) {
				lp = (ItemInfo)tag;
			} else {
				continue;
			}

			if ((lp.screen <= cellX) && (cellX < lp.screen + lp.spanX)) {
				return child;
			}
		}

		return null;
	}
	
	/**
	 * Undoes an external insertion by shifting everything from mLastInsetPosition to the end back
	 * left; does nothing unless recovery is set and an insertion is recorded.
	 */
	void cleanInsertPosition(boolean recovery, boolean anim) {
		if (recovery) {
			if (mLastInsetPosition >= 0) {
				reOrderItems(mLastInsetPosition, mCellCountX, false, false);
				if (anim) {
					stopAnimation();
					startAnimation();
				}
				mLastInsetPosition = -1;
			}
		}
	}
	
	/**
	 * Runs cleanup only on a change: DRAG_MODE_NONE releases the hovered folder,
	 * DRAG_MODE_ADD_TO_FOLDER cancels pending reorder feedback, DRAG_MODE_REORDER releases the
	 * folder; other modes just switch.
	 */
	void setDragMode(int dragMode) {
		if (dragMode != mDragMode) {
			if (dragMode == DRAG_MODE_NONE) {
				cleanupAddToFolder();
				// Cleanup the other things in case it wasn't cleanuped
				cleanupReorder(false);
			} else  if (dragMode == DRAG_MODE_ADD_TO_FOLDER) {
				cleanupReorder(true);
			} else if (dragMode == DRAG_MODE_REORDER) {
				cleanupAddToFolder();
			}

			mDragMode = dragMode;
			
		}
	}	
	/**
	 * Tells the hovered folder the drag left, if it is a drop target, and forgets it.
	 */
	private void cleanupAddToFolder() {
		if (mDragOverFolderIcon != null) {
			if (mDragOverFolderIcon instanceof DropTarget3D) {
				((DropTarget3D) mDragOverFolderIcon).onDragExit(null, 0f, 0f, 0);
			}
			mDragOverFolderIcon = null;
		}
	}
	
	/**
	 * Rebuilds occupancy from the non-placeholder children; slots outside 0..mCellCountX-1 are not
	 * marked.
	 */
	private void resetAllOccupied() {
		if (mOccupied == null) {
			mOccupied = new boolean[mCellCountX];
		}
		for (int j = 0; j < mOccupied.length; j++) {
			mOccupied[j] = false;
		}

		int count = getChildCount();

		View3D ignorView = null;
		ignorView = hasReflectView() ? mReflectView.get(0) : null;
		
		count = (ignorView!= null) ? (count + 1) : count;

		for (int j = 0; j < count; j++) {
			View3D child = getChildAt(j);
			if (!child.equals(ignorView)) {
				ItemInfo ii = (ItemInfo) (child.getTag(0));
				if (ii.screen < mOccupied.length && ii.screen >= 0) {
					mOccupied[ii.screen] = true;
				}
			}
		}
	}	
	/**
	 * Returns the lowest free slot as (slot, 0), rebuilding occupancy first; when every slot is
	 * taken returns false and leaves dropXY unchanged.
	 */
	private boolean findFirstAvailable(int[] dropXY) {
		// find first no occupid
		boolean result = false;
		if (dropXY == null) {
			dropXY = mTmpTargetCell;
		}

		resetAllOccupied();

		for (int i = 0; i < mOccupied.length; i++) {
			if (!mOccupied[i]) {
				result = true;
				dropXY[0] = i;
				dropXY[1] = 0;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Compacts the row: walking children from last to first, each in-range item moves to the
	 * lowest free slot when that is below its own. E.g. children at 0, 2, 4 in five columns: the
	 * last moves to 1, then 3 is the free slot and the others stay, giving 0, 2, 1. Children are
	 * laid out and saved only when something moved.
	 */
	public void checkError() {
		View3D ignorView = null;
		boolean errorhappened = false;
		if (mOccupied == null) {
			mOccupied = new boolean[mCellCountX];
		}
		int count = getChildCount();

		ignorView = hasReflectView() ? mReflectView.get(0) : null;
		count = (ignorView != null) ? (count + 1) : count;
		
		// 布置空间信息
		for (int j = count - 1; j >= 0; j--) {
			View3D child = getChildAt(j);
			if (!child.equals(ignorView)) {
				ItemInfo ii = (ItemInfo) (child.getTag(0));
				if (ii.screen < mOccupied.length && ii.screen >= 0) {
					boolean ret = findFirstAvailable(mTmpTargetCell);
					if (ret && mTmpTargetCell[0] < ii.screen) {
						ii.screen = mTmpTargetCell[0];
						errorhappened = true;
					}
				}
			}
		}
		
		if (errorhappened) {
			layout(0);
			saveAllItem(mReflectView.size() > 0 ? mReflectView.get(0) : null);
		}
	}

	/**
	 * Cancels the reorder alarm only when asked; with false it does nothing.
	 */
	private void cleanupReorder(boolean cancelAlarm) {
		// Any pending reorders are canceled
		if (cancelAlarm) {
			mReorderAlarm.cancelAlarm();
		}
	}
	
	@Override
	public void bindView(View3D view) {
		super.bindView(view);
		
		checkError();
		layout(0);
	}
	
	/**
	 * Removes every dock item belonging to each package, then compacts and relays out once. A null
	 * list does nothing.
	 */
	public void removePackage(ArrayList<String> packageNames) {
		if (packageNames == null) {
			return;
		}
		
		for (String packageName: packageNames) {
			removePackage(packageName);
		}
		
		checkError();
		layout(0);
	}
	
	/**
	 * Widgets are unbound, removed from their cell layout, deleted from the database and detached;
	 * icons are detached and deleted. Views of other types in the list are left alone.
	 */
	private void removePackage(String packageName) {
		if (packageName == null) {
			return;
		}

		ArrayList<View3D> lists = new ArrayList<View3D>();
		findToRemoveLists(lists, packageName);
		
		for (View3D removeView: lists) {
			if (removeView instanceof MWidgetView3D) {
				ItemInfo info = (ItemInfo) (removeView.getTag(0));
				LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) info;

				SendMsgToAndroid.unbindWidget(widgetInfo.appWidgetId);
				SendMsgToAndroid.removeInCellLayout(
						widgetInfo.hostView, widgetInfo.screen);
				Root3D.deleteFromDB(info);
				removeView.removeFromParent();

			} else if (removeView instanceof IconView3D) {
				ItemInfo info = (ItemInfo) removeView.getTag(0);
				removeView.removeFromParent();
				Root3D.deleteFromDB(info);
			}
		}
	}

	/**
	 * Fills lists with children whose component's package equals packageName: shortcuts by intent
	 * component, widgets by provider. Folders are not listed; FolderInfo.findToRemoveInfolder
	 * handles their contents. A shortcut intent without a component is skipped.
	 */
	public void findToRemoveLists(ArrayList<View3D> lists, String packageName) {
		int count = getChildCount();
		ComponentName cmp = null;
		lists.clear();
		
		for (int i = 0; i < count; i++) {
			final View3D child = this.getChildAt(i);
			
			if (mReflectView.size() > 0 && child.equals(mReflectView.get(0))) {
				continue;
			}
			
			ItemInfo lp = (ItemInfo) child.getTag(0);
			if (lp instanceof ShortcutInfo) {
				cmp = ((ShortcutInfo) lp).intent.getComponent();
			} else if (lp instanceof LauncherAppWidgetInfo) {
				cmp = ((LauncherAppWidgetInfo) lp).provider;
			} else if (lp instanceof FolderInfo) {
				FolderInfo.findToRemoveInfolder(lp, packageName);
				cmp = null;
			}

			if (cmp != null && packageName.equals(cmp.getPackageName())) {
				lists.add(child);
			}
		}
	}
}
