package com.mellario.launcher3d.pbc.desktop;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.Log;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Linear;
import aurelienribon.tweenengine.equations.Quint;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.CellLayout;
import com.mellario.launcher3d.pbc.IconCache;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.LauncherModel;
import com.mellario.launcher3d.pbc.desktop.pagemanager.IPageManager;
import com.mellario.launcher3d.pbc.desktop.previewmenu.Host3D;
import com.mellario.launcher3d.pbc.desktop.util.FolderViewUtil;
import com.mellario.launcher3d.pbc.desktop.util.MySine;
import com.mellario.launcher3d.pbc.desktop.util.ViewUtil;
import com.mellario.launcher3d.pbc.message.CommonMsg;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.Config.DesktopConfig;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.model.WidgetShortcutInfo;
import com.mellario.launcher3d.pbc.style.miui.FirmApplication;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.theme.ThemeInterface;
import com.mellario.launcher3d.pbc.util.IconUtil;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.view.FolderIcon3D;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.launcher3d.pbc.view.ImageButton;
import com.mellario.skyappselfupdate.LauncherDataEventTime;
import com.mellario.skyappselfupdate.Util;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.widget.drag.DragSource3D;
import com.mellario.widget.drag.DropTarget3D;
import com.mellario.widget.page.PageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Most methods cast children to CellLayout3D, so every page added here is expected to be one. In
 * preview mode the last child is mAddCellLayoutView3d, which is why several methods pick
 * getPageCount() - 2 as the last real page and save getChildCount() - 1 as the screen count.
 */
public class Workspace3D extends PageView implements
        DragSource3D,
        DropTarget3D,
        IPageManager,
        PageView.PageViewScrollListener,
        View3D.OnLongClickListener,
        ThemeInterface {

    /**
     * References such as Config.DockbarConfig and Config.sDesktopCellInfo inside this class
     * resolve through this nested subclass to the static members of the model Config.
     */
    private static class Config extends com.mellario.launcher3d.pbc.model.Config {} // shadows the inherited PageView.Config
    private final String TAG = "Launcher.Workspace3D";

    private static final boolean DEBUG = false;

    private final int SCROLL_DIR_LEFT = 0;
    private final int SCROLL_DIR_RIGHT = 1;

    /**
     * Views arrive here through MSG_ADD_DRAGLIST in onCtrlEvent, and getDragList hands this same
     * list object to the drag framework.
     */
    private ArrayList<View3D> mDragLists = new ArrayList<View3D>();
    
    /**
     * Only NormalMode lets the add, add-back and remove methods touch the page layouts; any other
     * status makes them return without changes.
     */
    public static enum WorkspaceStatusEnum {
        NormalMode,
        EditMode;
    }

    /**
     * Static, so the status is shared by every Workspace3D instance and is also read by
     * setFactorAndOrigY to choose the page origin.
     */
    public static WorkspaceStatusEnum WorkspaceStatus = WorkspaceStatusEnum.NormalMode;

    /**
     * Written by setDraging; zoom refuses to start while it is true.
     */
    private boolean mIsDraging = false;

    /**
     * Delay in milliseconds before the border alarm turns the page, and the delay between further
     * turns while the drag stays at the border.
     */
    private int SWITCH_PAGE_DURATION = 750;

    /**
     * Duration in seconds of the position and scale tweens built by createTween for the
     * page-manager return animation.
     */
    private float mAnimationDuration = 0.5f;

    /**
     * Set when zoom hands the pages to the page manager; while true, dispatchTouchEvent sends only
     * cancel events and draw skips the cube. Cleared by a COMPLETE tween event and by
     * setTransDatas.
     */
    private boolean hasZoomed = false;

    /**
     * Timelines started by startChildrenTweens with this workspace as callback, so onEvent can
     * remove each one when it completes.
     */
    private ArrayList<BaseTween<?>> mChildrenTweens = new ArrayList<BaseTween<?>>();

    /**
     * Positioned in the constructor and moved by preViewStateChange between the normal y and the
     * preview host height.
     */
    WorkspaceIndicator3D mIndicator = null;

    /**
     * Last value given to setDesktopEffectType; value 3 changes the drawing order in
     * getChildDrawingOrder and value 7 routes scroll and touch events to mCube.
     */
    private int mEffectType = 0;

    /**
     * The button on the add page; clicking it inserts a new real page before the add page, and
     * onDragOver selects it while a drag hovers over the add page.
     */
    private ImageButton mAddButton;
    /**
     * Created once in initPreView and added as the last page only while preview mode is on; its
     * cell counts and padding also serve as the size reference for getCellLayoutHeight and the
     * related getters.
     */
    private CellLayout3D mAddCellLayoutView3d;

    protected Rectangle mCullingArea;

    /**
     * Seconds per page of distance for programmatic snaps; snapping across three pages takes 0.3
     * s.
     */
    public static final float SNAPTOPAGEDURATION = 0.1f;
    /**
     * Seconds for the fly-in tween of an icon added with animation.
     */
    public static final float CELLLAYOUTADDVIEWDURATION = 0.30f;
    /**
     * Milliseconds a drag must rest over an occupied cell before the reorder alarm rearranges the
     * layout.
     */
    public static final int REORDER_TIMEOUT = 500;
    /**
     * Milliseconds after a drop before DropAlarmListener starts the layout's drop end animation.
     */
    public static final int ENDDROP_ANIMATION_TIMEOUT = 500;

    /**
     * A pinch starts the page manager only when the distance ratio is at most this value;
     * shrinking from 300 to 200 pixels gives about 0.67 and qualifies, 300 to 270 gives 0.9 and
     * does not.
     */
    private static final double ZOOM_RATIO = 0.8f;

    /**
     * Reused buffer holding the drag view's visual center, refreshed by onDragOver and onDrop and
     * read by ReorderAlarmListener when it fires.
     */
    private float[] mDragViewVisualCenter = new float[2];

    /**
     * Reused buffer for the chosen cell; findNearestArea and createArea write into it, and a
     * negative entry means no area was found.
     */
    private int[] mTargetCell = new int[2];

    /**
     * Last hovered cell; setCurrentDropOverCell resets the drag mode to none whenever this pair
     * changes, and -1 marks no cell.
     */
    private int mDragOverX = -1;
    private int mDragOverY = -1;
    /**
     * Drag-over state machine; setDragMode runs the cleanups needed when leaving a mode, and
     * cleanState and onDragExit turn the folder modes into drop flags.
     */
    private int mDragMode = DRAG_MODE_NONE;
    private static final int DRAG_MODE_NONE = 0;
    private static final int DRAG_MODE_CREATE_FOLDER = 1;
    private static final int DRAG_MODE_ADD_TO_FOLDER = 2;
    private static final int DRAG_MODE_REORDER = 3;
    /**
     * Cell at which the last reorder ran; a new reorder alarm is armed only for a different target
     * cell, and cleanupReorder resets both to -1.
     */
    private int mLastReorderX = -1;
    private int mLastReorderY = -1;

    /** 当前拖动所在的的目标区域布局，可能为空 */
    private CellLayout3D mDragTargetLayout = null;

    /** 拖动添加到新文件夹的定时器 */
    private static final int FOLDER_CREATION_TIMEOUT = 0;
    /**
     * Armed by manageFolderFeedback with FOLDER_CREATION_TIMEOUT of zero; its listener moves the
     * drag mode to DRAG_MODE_CREATE_FOLDER.
     */
    private final Alarm mFolderCreationAlarm = new Alarm();

    /**
     * Armed from onDragOver when the nearest drop location is occupied; its listener rearranges
     * the target layout.
     */
    private final Alarm mReorderAlarm = new Alarm();
    /**
     * Armed when the drag enters a border zone; its listener turns the page and re-arms itself
     * while the drag stays there.
     */
    private final Alarm mScrollPageAlarm = new Alarm();
    /**
     * Shared by onDrop and startDropAnimation; rearming cancels any earlier drop, so only the
     * latest drop gets its end animation.
     */
    private final Alarm mDropAlarm = new Alarm();

    /** 拖放过程中悬空的文件夹图标 */
    private FolderIcon3D mDragOverFolderIcon = null;

    /** 标识是否需要创建一个新的文件夹，设置为true时有意义 */
    private boolean mCreateUserFolderOnDrop = false;

    /** 标识是否需要添加到已存在的文件夹中，设置为true时有意义 */
    private boolean mAddToExistingFolderOnDrop = false;

    /** 标识当前页面是否正在滚动 */
    private boolean mPageMoving = false;

    /**
     * True while snapToHomePage is animating; onTouchEvent returns false and onInterceptTouchEvent
     * does not intercept until the snap runnable clears it.
     */
    private boolean mMovingTohomePage = false;

    // 预览模式
    private boolean mIsPreview = false;
    /**
     * Written by hit in preview mode; onInterceptTouchEvent intercepts in preview whenever the
     * last hit test found no child.
     */
    private boolean mHited = false;

    /**
     * isSmall treats SMALL and SPRING_LOADED alike, while onDragOver returns early only for SMALL.
     */
    static enum State {
        /** 正常状态 */
        NORMAL,
        SPRING_LOADED,
        SMALL,
    }

    private State mState = State.NORMAL;

    /** 当前拖放重叠的布局，可能为空 */
    private CellLayout3D mDragOverlappingLayout = null;
    
    /**
     * First view of the current drag list, refreshed by onDragEnter, onDragOver and onDrop; the
     * folder checks read its tag.
     */
    View3D mDragView = null;
    /**
     * View under the target cell at the moment the folder creation alarm fired;
     * cleanupFolderCreation sends it onDragExit when that state is left.
     */
    View3D mDragFolderRingAnimator = null;

    /**
     * True between onPageBeginMoving and onPageEndMoving, and draw paints the cube only while it
     * is set.
     */
    private boolean mCubeEnable = false;
    WorkspaceCube3D mCube = new WorkspaceCube3D("cube");

    /**
     * The indicator is placed midway between the dockbar top and the cell layout bottom margin;
     * with dockbar 100, margin 160 and indicator height 20 it sits at (150 - 100 - 20) / 2 + 100 =
     * 115.
     */
    public Workspace3D(String name) {
        super(name);

        setTransformEnable(true);
        setConfig(new WorkspaceConfig());

        mIndicator = new WorkspaceIndicator3D("workspace_indicator");
        int dockbarHeight = Config.DockbarConfig.sDockbarHeight;
        int celllayoutbottom = DesktopConfig.sCellLayoutBottomMargin - 10;
        mIndicator.setPosition(
                0,
                (celllayoutbottom - dockbarHeight - DesktopConfig.sIndicatorHeight) / 2
                        + dockbarHeight);

        setIndicator(mIndicator);
        setIndicatorApplyPageViewMatrix(false);
        addPageViewScrollListener(this);
        setOnLongClickListener(this);

        // Hover distance limit for folder actions; an icon size of 96 gives 52.8 pixels, and the
        // folder checks refuse any farther drag center.
        mMaxDistanceForFolderCreation = (0.55f * Config.sDesktopCellInfo.getIconSize());

        initPreView();

        mWallpaperManager = WallpaperManager.getInstance(LauncherApplication.getInstance());
        // The page shown first comes from the saved home screen setting, not from index zero.
        mCurrentPage = Settings.getHomeScreen();
    }

    /**
     * A page that already has a 2D counterpart is not registered again with the Android side.
     */
    @Override
    public void addView(View3D page) {
        super.addView(page);
        if (page instanceof CellLayout3D) {
            CellLayout3D cl = (CellLayout3D) page;
            CellLayout celllayout = cl.get2DCellLayout();
            if (celllayout == null) {
                SendMsgToAndroid.addCellLayout(cl);
            }
        }
    }

    public void hideCurrentCellLayout() {
        getCurrentCellLayout().hide();
    }

    public void showCurrentCellLayout() {
        getCurrentCellLayout().show();
    }

    /**
     * The 2D counterpart is unregistered before the page is detached, and the page is then emptied
     * of its item views.
     */
    public void removeCellLayout(CellLayout3D cl) {
        if (cl != null) {
            CellLayout celllayout = cl.get2DCellLayout();
            if (celllayout != null) {
                SendMsgToAndroid.removeCellLayout(cl);
            }
            cl.removeFromParent();
            cl.removeAllViews();
        }
    }

    /**
     * Inserts at the given index, shifting later pages right, and registers the 2D counterpart the
     * same way as addView.
     */
    public void addPage(int index, View3D page) {
        super.addViewAt(index, page);
        if (page instanceof CellLayout3D) {
            CellLayout3D cl = (CellLayout3D) page;
            CellLayout celllayout = cl.get2DCellLayout();
            if (celllayout == null) {
                SendMsgToAndroid.addCellLayout(cl);
            }
        }
    }

    /**
     * Clamps into the parent bounds in order left, top, right, bottom, so a view wider than its
     * parent ends with its right edge on the parent edge; width 400 in a parent of 300 leaves x at
     * -100.
     */
    public static void checkBoundary(View3D view) {
        ViewGroup3D parent = view.getParent();
        if (parent != null) {
            if (view.getX() < 0) { // 左边界
                view.setX(0);
            }

            if (view.getY() < 0) { // 顶边界
                view.setY(0);
            }

            if ((view.getX() + view.getWidth()) > parent.getWidth()) {
                view.setX(parent.getWidth() - view.getWidth());
            }

            if ((view.getY() + view.getHeight()) > parent.getHeight()) {
                view.setY(parent.getHeight() - view.getHeight());
            }
        } else {
            Log.e("checkBoundary",
                    "Can not check boundary whose parent is null :" + view);
        }
    }

    /**
     * Edges are excluded by the strict comparisons, and the point is compared with the workspace
     * bounds in parent coordinates.
     */
    @Override
    public boolean pointerInAbs(float x, float y) {
        return (x > getX()
                && x < (getX() + getWidth())
                && y > getY() && y < (getY() + getHeight())) ? true : false;
    }

    /**
     * Grid height plus the editing top and bottom padding; a grid of 600 with paddings 40 and 30
     * gives 670.
     */
    public float getCellLayoutBgHight() {
        return getCellLayoutHeight() + DesktopConfig.sEditingScreenBottomPadding
                + DesktopConfig.sEditingScreenTopPadding;
    }

    /** 处理拖放区域在左右边界的情况 */
    private boolean dealOnDragOverBorder(ArrayList<View3D> dragList, CellLayout3D cellLayout,
            float x, float y) {
        // Returns true while the drag is in a border zone twice sDragBorderWith wide on either
        // edge and there is more than one page; with border 20 on a 720 wide screen that is x
        // below 40 or above 680, and onDragOver then skips normal hover handling.
        boolean ret = true;

        if (dragList != null && dragList.size() > 0) {
            // 在左边界时
            if (x < (DesktopConfig.sDragBorderWith * 2) && (getChildCount() > 1)) {
                // Hover state is cleared on every page first, so no drop outline or folder
                // feedback stays behind while the page turns.
                cleanState(dragList, x, y, getCurrentPage());

                // The alarm is only armed when none is pending, so continued movement inside the
                // zone does not restart the countdown.
                if (!mScrollPageAlarm.alarmPending()) {
                    ScrollPageAlarmListener onAlarmListener = new ScrollPageAlarmListener(dragList,
                            SCROLL_DIR_LEFT);
                    mScrollPageAlarm.setOnAlarmListener(onAlarmListener);
                    mScrollPageAlarm.setAlarm(SWITCH_PAGE_DURATION);
                }

            }
            // 在右边界时
            else if (x > (Gdx.graphics.getWidth() - (DesktopConfig.sDragBorderWith * 2))
                    && (getChildCount() > 1)) {
                cleanState(dragList, x, y, getCurrentPage());

                if (!mScrollPageAlarm.alarmPending()) {
                    ScrollPageAlarmListener onAlarmListener = new ScrollPageAlarmListener(dragList,
                            SCROLL_DIR_RIGHT);
                    mScrollPageAlarm.setOnAlarmListener(onAlarmListener);
                    mScrollPageAlarm.setAlarm(SWITCH_PAGE_DURATION);
                }
            } else {
                // Leaving both zones cancels a pending page turn.
                mScrollPageAlarm.cancelAlarm();
                ret = false;
            }
        } else {
            mScrollPageAlarm.cancelAlarm();
            ret = false;
        }

        return ret;
    }

    /**
     * Returns the view to the cell recorded in its ItemInfo on the page named by its screen field;
     * the two origin arguments are not read, and nothing happens outside NormalMode or for an
     * out-of-range screen.
     */
    public void addBackInScreen(View3D view, int originCellX, int originCellY) {
        ItemInfo itemInfo = (ItemInfo) view.getTag(0);
        if (itemInfo != null) {
            int screen = itemInfo.screen;
            if (screen >= 0 && screen < getChildCount() && WorkspaceStatus == WorkspaceStatusEnum.NormalMode) {
                CellLayout3D cellLayout = (CellLayout3D) getChildAt(screen);
                view.removeFromParent();
                cellLayout.addView(view, itemInfo.cellX, itemInfo.cellY);
            }
        }

    }

    /**
     * Adds to the current page, where the two origin values act as pixel positions as in the
     * five-argument addInScreen.
     */
    public boolean addInCurrenScreen(View3D view, int originCellX, int originCellY) {
        return addInScreen(view, getCurrentPage(), originCellX, originCellY, false);
    }

    /**
     * The origin values are written as the view's pixel position before it is added. When the item
     * has no cell yet, the layout's addToList chooses one, otherwise the recorded cell is used;
     * the item's screen is updated only when the add succeeds.
     */
    public boolean addInScreen(View3D view, int screen, int originCellX,
            int originCellY, boolean insert) {
        boolean ret = false;
        if (screen >= 0 && screen < getChildCount()) {
            // Adding to the add page in preview mode first inserts a new real page at that index,
            // which pushes the add page one place right, and then adds to the new page.
            if (mIsPreview) {
                CellLayout3D cellLayout = (CellLayout3D)getChildAt(screen);
                Root3D.getInstance().closeOpenFolder(false);
                if (cellLayout == mAddCellLayoutView3d) {
                    CellLayout3D cl = new CellLayout3D("celllayout3d" + (getChildCount() - 2));
                    cl.setPreviewState(true);
                    addPage(screen, cl);
                    setCurrentPage(screen);
                    // The saved screen count leaves out the add page.
                    Settings.setDesktopScreens(getChildCount() - 1);
                }
            }

            if (WorkspaceStatus == WorkspaceStatusEnum.NormalMode) {
                CellLayout3D cellLayout = (CellLayout3D) getChildAt(screen);
                view.setX(originCellX);
                view.setY(originCellY);

                ItemInfo itemInfo = (ItemInfo) view.getTag(0);
                // A cell of -1 in either axis means no cell has been assigned, and addToList then
                // finds a place.
                if (itemInfo == null || itemInfo.cellX == -1 || itemInfo.cellY == -1) {
                    ret = cellLayout.addToList(view);
                    if (itemInfo != null && ret) {
                        itemInfo.screen = screen;
                    }
                } else {
                    ret = cellLayout.addView(view, itemInfo.cellX, itemInfo.cellY);
                    if (itemInfo != null && ret) {
                        itemInfo.screen = screen;
                    }
                }
            }
        } else {
            Log.e("workspace3D", "The screen must be >= 0 and < " + getChildCount()
                    + " (was " + screen + "); skipping child:" + view);
            ret = false;
        }

        return ret;
    }

    /**
     * Here the origin values are cell coordinates rather than pixel positions, and -1 in either
     * one lets addToList choose the cell.
     */
    public boolean addInScreen(View3D view, int screen, int originCellX,
            int originCellY, int spanX, int spanY, boolean insert) {
        boolean ret = false;
        if (screen >= 0 && screen < getChildCount()) {
            if (mIsPreview) {
                CellLayout3D cellLayout = (CellLayout3D)getChildAt(screen);
                Root3D.getInstance().closeOpenFolder(false);
                if (cellLayout == mAddCellLayoutView3d) {
                    CellLayout3D cl = new CellLayout3D("celllayout3d" + (getChildCount() - 2));
                    cl.setPreviewState(true);
                    addPage(screen, cl);
                    setCurrentPage(screen);
                    Settings.setDesktopScreens(getChildCount() - 1);
                }
            }

            if (WorkspaceStatus == WorkspaceStatusEnum.NormalMode) {
                CellLayout3D cellLayout = (CellLayout3D) getChildAt(screen);

                ItemInfo itemInfo = (ItemInfo) view.getTag(0);
                if (itemInfo == null || originCellX == -1 || originCellY == -1) {
                    ret = cellLayout.addToList(view);
                    if (ret) {
                        itemInfo.screen = screen;
                    }
                } else {
                    ret = cellLayout.addView(view, originCellX, originCellY);
                    if (ret) {
                        itemInfo.screen = screen;
                    }
                }
            }
        } else {
            Log.e("workspace3D", "The screen must be >= 0 and < " + getChildCount()
                    + " (was " + screen + "); skipping child:" + view);
            ret = false;
        }

        return ret;
    }

    /**
     * Returns -1 when the screen index is past the last page, otherwise the layout's getVacantCell
     * result for the given span, which also fills originCell.
     */
    public int checkCanAddView(int screen, int[] originCell, int spanX, int spanY) {
        int cellIndex = -1;

        if (screen < getChildCount()) {
            CellLayout3D cellLayout3D = (CellLayout3D) getPageAt(screen);
            cellIndex = cellLayout3D.getVacantCell(originCell, spanX, spanY);
        }

        return cellIndex;
    }

    /**
     * Finds the first page from startscreen that has no item views; in preview mode the add page
     * counts as empty with one child because the add button is its child.
     */
    public int getFristEmtyPageVacantCell(int startscreen) {

        int screen = startscreen;
        for (screen = startscreen; screen < getChildCount(); screen++) {
            View3D child = getPageAt(screen);
            if (child instanceof CellLayout3D) {
                CellLayout3D cellLayout3D = (CellLayout3D) child;
                if (mIsPreview) {
                    int addPageIndex = getChildCount() - 1;
                    if ((cellLayout3D != null && screen != addPageIndex
                            && cellLayout3D.getChildCount() == 0)
                            || (cellLayout3D != null && screen == addPageIndex
                            && cellLayout3D.getChildCount() <= 1)) {
                        break;
                    }
                } else {
                    if (cellLayout3D != null && cellLayout3D.getChildCount() == 0) {
                        break;
                    }
                }
            }
        }

        // With no empty page found, the last real page is chosen; if that is the start page
        // itself, a new page is appended before the add page. With five pages in preview mode and
        // start 4, the search ends, screen becomes 4, equals the start, and a new page at index 5
        // is returned.
        if (screen >= getChildCount()) {
            CellLayout3D cl;
            if (mIsPreview) {
                screen = getPageCount() - 2;
            } else {
                screen = getPageCount() - 1;
            }

            if (screen == startscreen) {
                screen = getPageCount();
                if (mIsPreview) {
                    screen = getPageCount() - 1;
                }
                cl = new CellLayout3D("celllayout" + screen);
                cl.setPreviewState(mIsPreview);
                addPage(screen, cl);
                if (mIsPreview) {
                    Settings.setDesktopScreens(getChildCount() - 1);
                } else {
                    Settings.setDesktopScreens(getChildCount());
                }
            }
        }

        return screen;
    }

    /**
     * Asks the last real page for vacant cells; when getVacantCell returns 0, a new page is
     * appended and the new last page is queried, and that count is returned with vacant filled by
     * the layout.
     */
    public int getLastPageVacantCell(int[] vacant, int spanX, int spanY) {
        CellLayout3D cellLayout3D = (CellLayout3D) getPageAt(getPageCount() - 1);
        if (mIsPreview) {
            cellLayout3D = (CellLayout3D) getPageAt(getPageCount() - 2);
        }
        int ret = cellLayout3D.getVacantCell(vacant, spanX, spanY);
        if (ret == 0) {
            int lastindex = getPageCount();
            if (mIsPreview) {
                lastindex = getPageCount() - 1;
            }
            addPage(lastindex, new CellLayout3D("celllayout" + lastindex));
            if (mIsPreview) {
                Settings.setDesktopScreens(getChildCount() - 1);
            } else {
                Settings.setDesktopScreens(getChildCount());
            }
        }
        if (mIsPreview) {
            cellLayout3D = (CellLayout3D) getPageAt(getPageCount() - 2);
        } else {
            cellLayout3D = (CellLayout3D) getPageAt(getPageCount() - 1);
        }
        return cellLayout3D.getVacantCell(vacant, spanX, spanY);
    }

    /**
     * Moves every folder item onto the desktop, starting at the first empty page. Items are added
     * one at a time, without animation, to pages with room until a page has enough vacancy for all
     * remaining items; then the rest are added with animation, after a snap to that page when it
     * is not the current one.
     */
    public void disbandFolderItemToWorkSpace(FolderInfo folderInfo) {

        // 文件夹中的内容可能无法全部放在当前页，或者需要添加到下一个空页上
        int vacant = 0;
        int screen = 0;
        boolean showam = false;
        // Effectively final copy so the snap runnable can finish the move after this method has
        // returned.
        FolderInfo info = folderInfo;
        screen = getFristEmtyPageVacantCell(screen);

        while (folderInfo.contents.size() > 0) {
            ShortcutInfo shortcutInfo = folderInfo.contents.get(0);
            if (!showam) {
                // The vacancy check runs only until the animated phase starts; later items go
                // straight to the chosen screen.
                CellLayout3D addCellLayout3D = (CellLayout3D) getChildAt(screen);

                vacant = addCellLayout3D.getVacantCell(null, 1, 1);
                // A full page sends the search on to the next empty page from this one, which may
                // append a new page.
                if (vacant <= 0) {
                    screen = getFristEmtyPageVacantCell(screen);
                    addCellLayout3D = (CellLayout3D) getChildAt(screen);
                    vacant = addCellLayout3D.getVacantCell(null, 1, 1);
                }
            }

            if (vacant >= folderInfo.contents.size() && !showam) {
                showam = true;
                if (getCurrentPage() != screen) {
                    // After the snap, the runnable moves the remaining items onto whatever page is
                    // current, saves each with container -100, and deletes the folder record once
                    // it is empty.
                    snapToPage(screen, new Runnable() {
                        @Override
                        public void run() {
                            while (info.contents.size() > 0) {
                                ShortcutInfo shortcutInfo = info.contents.get(0);
                                info.remove(shortcutInfo);
                                addInScreen(shortcutInfo, getCurrentPage(), true);
                                Root3D.addOrMoveDB(shortcutInfo, -100);
                            }
                            if (info.contents.size() == 0) {
                                Root3D.deleteFromDB(info);
                            }
                        }
                    },
                            SNAPTOPAGEDURATION
                                    * Math.abs(screen - getCurrentPageIndex()));
                    // The loop stops here, so the remaining items stay in the folder until the
                    // runnable runs, and the empty-folder check below does not delete the folder
                    // early.
                    break;
                }

            }

            folderInfo.remove(shortcutInfo);
            addInScreen(shortcutInfo, screen, showam);
            Root3D.addOrMoveDB(shortcutInfo, -100);
        }
        // Deletes the folder record only when every item was moved in this call.
        if (folderInfo.contents.size() == 0) {
            Root3D.deleteFromDB(folderInfo);
        }
    }

    /**
     * Clearing the cell to -1 makes the five-argument addInScreen place the view through
     * addToList, using itemInfo.x and itemInfo.y as the starting pixel position. Item types 0 and
     * 1 become shortcuts and type 2 a folder icon.
     */
    public void addInScreen(ItemInfo itemInfo, int screen, boolean showamin) {
        View3D createicon = null;
        itemInfo.cellX = -1;
        itemInfo.cellY = -1;
        switch (itemInfo.itemType) {
            case 0:
            case 1:
                createicon = createShortcut((ShortcutInfo) itemInfo);
                addInScreen(createicon, screen, itemInfo.x, itemInfo.y, false);
                break;
            case 2:
                createicon = createFolderIcon(itemInfo);
                addInScreen(createicon, screen, itemInfo.x, itemInfo.y, false);
                break;
        }
        // The icon is moved to the horizontal center at y = getX() + getHeight() and tweened back
        // to the position the layout gave it over CELLLAYOUTADDVIEWDURATION.
        if (showamin) {
            float endx = createicon.getX();
            float endy = createicon.getY();
            createicon.setPosition(getWidth() / 2f, getX() + getHeight(), 0);
            Tween tween = createicon.obtainTween(
                    View3D.TA.POS_XYZ,
                    Quint.INOUT, CELLLAYOUTADDVIEWDURATION, endx,
                    endy);
            createicon.startTween(tween);
        }

    }

    /**
     * Shortcuts go to the last real page, and a new page is appended for them when that page
     * refuses the view; folder icons go to their recorded screen and position instead.
     */
    public void addToLastScreen(ItemInfo itemInfo, boolean showamin) {
        View3D createicon = null;
        itemInfo.cellX = -1;
        itemInfo.cellY = -1;
        switch (itemInfo.itemType) {
            case 0:
            case 1:
                createicon = createShortcut((ShortcutInfo) itemInfo);
                int lastpageindx = getPageCount() - 1;
                if (mIsPreview) {
                    lastpageindx = getPageCount() - 2;
                }
                // Origin 0,0 is only the starting pixel position, since the cleared cell makes the
                // layout pick the place.
                boolean re = addInScreen(createicon, lastpageindx, 0, 0, false);
                if (!re) {
                    lastpageindx = getPageCount();
                    if (mIsPreview) {
                        lastpageindx = getPageCount() - 1;
                    }
                    addPage(lastpageindx, new CellLayout3D("celllayout" + lastpageindx));
                    addInScreen(createicon, lastpageindx, 0, 0, false);
                    if (mIsPreview) {
                        Settings.setDesktopScreens(getChildCount() - 1);
                    } else {
                        Settings.setDesktopScreens(getChildCount());
                    }
                }
                break;
            case 2:
                createicon = createFolderIcon(itemInfo);
                boolean re2 = addInScreen(createicon, itemInfo.screen, itemInfo.x, itemInfo.y, false);
                if (!re2) {
                    // The appended page is placed at getPageCount() with no preview adjustment,
                    // and the folder is then retried on its recorded screen.
                    addPage(getPageCount(), new CellLayout3D("celllayout" + getPageCount()));
                    addInScreen(createicon, itemInfo.screen, itemInfo.x, itemInfo.y, false);
                }
                break;
        }
        if (showamin) {
            float endx = createicon.getX();
            float endy = createicon.getY();
            createicon.setPosition(getWidth() / 2f, getX() + getHeight(), 0);
            Tween tween = createicon.obtainTween(
                    View3D.TA.POS_XYZ,
                    Quint.INOUT, CELLLAYOUTADDVIEWDURATION, endx,
                    endy);
            createicon.startTween(tween);
        }

    }

    /**
     * When updateFirmShortcut retargets an existing fixed shortcut to this item's component, no
     * new view is created; otherwise the view is built by item type and added at its saved screen,
     * x and y.
     */
    public void bindItem(ItemInfo itemInfo) {
        boolean isFolder = false;
        if (itemInfo instanceof ShortcutInfo) {
            isFolder = updateFirmShortcut((ShortcutInfo) itemInfo);
        } else if (itemInfo instanceof ApplicationInfo) {
            isFolder = updateFirmShortcut((ApplicationInfo) itemInfo);
        }
        if (!isFolder)
            switch (itemInfo.itemType) {
                case 0:
                case 1:
                    addInScreen(createShortcut((ShortcutInfo) itemInfo), itemInfo.screen,
                            itemInfo.x, itemInfo.y, false);
                    break;
                case 2:
                    addInScreen(createFolderIcon(itemInfo), itemInfo.screen, itemInfo.x,
                            itemInfo.y, false);
                    break;
            }
    }

    /**
     * Writes the page index into the screen field of every tagged item on that page; the guard
     * limits this to pages before the last one.
     */
    public void changeIconScreenIndex(int screen) {
        if (screen < getPageCount() - 1) {
            ViewGroup3D cellLayout = (ViewGroup3D) getChildAt(screen);

            if (cellLayout instanceof CellLayout3D) {
                int count = cellLayout.getChildCount();
                for (int i = 0; i < count; i++) {
                    ItemInfo itemInfo = (ItemInfo) cellLayout.getChildAt(i).getTag(0);
                    if (itemInfo != null) {
                        itemInfo.screen = screen;
                    }
                }
            }
        }
    }

    public View3D createShortcut(ShortcutInfo shortcutInfo) {
        MIconView3D v = ViewUtil.createIconView3DDesktop(shortcutInfo);
        return v;
    }

    public View3D createFolderIcon(ItemInfo itemInfo) {
        FolderIcon3D folderIcon = FolderViewUtil
                .createMFolderIcon3DDesktop((FolderInfo) itemInfo);
        return folderIcon;
    }

    protected void finishAutoEffect() {
        Log.d("Workspace3D", "finishAutoEffect");

    }

    /**
     * Returns the current page when it is a CellLayout3D, else the next CellLayout3D after it,
     * else one found searching back down to index 1; an out-of-range current index falls back to
     * the first CellLayout3D. The result can be null when no page qualifies.
     */
    public CellLayout3D getCurrentCellLayout() {

        CellLayout3D d = null;
        int count = getChildCount();

        if (getCurrentPage() >= count) {
            for (int i = 0; i < count; i++) {
                View3D v = getChildAt(i);
                if (v instanceof CellLayout3D) {
                    d = (CellLayout3D) v;
                    break;
                }
            }
        } else {
            for (int i = getCurrentPage(); i < count; i++) {
                View3D v = getChildAt(i);
                if (v instanceof CellLayout3D) {
                    d = (CellLayout3D) v;
                    break;
                }
            }

            if (d == null) {
                for (int i = getCurrentPage(); i > 0; i--) {
                    View3D v = getChildAt(i);
                    if (v instanceof CellLayout3D) {
                        d = (CellLayout3D) v;
                        break;
                    }
                }
            }
        }

        return d;
    }

    public boolean hasNextPage() {
        return getCurrentPage() < getPageCount() - 1;
    }

    public boolean hasPreviousPage() {
        return getCurrentPage() > 0;
    }

    @Override
    public void hide() {
        super.hide();
    }

    public boolean multiTouch2(Vector2 touch1Start, Vector2 touch1End,
            Vector2 touch2Start, Vector2 touch2End) {
        return false;
    }

    public void onAddInstallApp(ApplicationInfo appInfo) {
        // 安装应用
    }

    /**
     * Only builds the FolderInfo with the styled default title; nothing is shown or saved here.
     */
    public FolderInfo newEmptyFolderIcon(int screen) {

        FolderInfo folderInfo = new FolderInfo();
        folderInfo.screen = screen;
        String defname = LauncherApplication.getInstance().getStyleResources()
                .getString(R.string.newfolder);
        folderInfo.setTitle(defname);
        return folderInfo;
    }

    /**
     * Temporary view of the preview-menu folder flow; addViewToFolder and leaveAddFolderView tear
     * it down.
     */
    private View3D tempAddView3d;
    /**
     * Folder created on MSG_HOST_NOTIFY_FOLDER_ENTER and filled by the item add and remove
     * messages until MSG_HOST_NOTIFY_FOLDER_LEAVE.
     */
    private FolderIcon3D mAddFolderIcon3D;

    /**
     * mAddFolderIcon3D must already exist (case MSG_HOST_NOTIFY_FOLDER_ENTER). The shortcut's screen is set to its
     * position in the folder, its cell to 0,0, and the folder is saved at once.
     */
    private void addViewToFolder(View3D view3d) {
        if (view3d instanceof IconView3D) {
            // Any leftover temporary view is stopped and detached before the item is recorded.
            if (tempAddView3d != null) {
                tempAddView3d.clearTween();
                tempAddView3d.removeFromParent();
                tempAddView3d = null;
            }

            IconView3D iconView3D = (IconView3D) view3d;
            ShortcutInfo info = (ShortcutInfo) iconView3D.getTag(0);
            FolderInfo folderInfo = (FolderInfo) mAddFolderIcon3D.getTag(0);
            info.screen = folderInfo.contents.size();
            info.cellX = 0;
            info.cellY = 0;
            folderInfo.add(info);
            Root3D.updateFolderItemInDataBase(folderInfo);

        }
    }

    /**
     * Changes only the folder contents in memory; the database write happens later in
     * leaveAddFolderView.
     */
    private void removeViewFromFolder(View3D view3d) {
        if (view3d instanceof IconView3D) {
            IconView3D iconView3D = (IconView3D) view3d;
            ShortcutInfo info = (ShortcutInfo) iconView3D.getTag(0);
            FolderInfo folderInfo = (FolderInfo) mAddFolderIcon3D.getTag(0);
            folderInfo.remove(info);
        }
    }

    /**
     * Clears the folder reference in both cases, so the next MSG_HOST_NOTIFY_FOLDER_ENTER starts a
     * new folder; an empty folder is deleted from the database and removed from its page, a
     * non-empty one is saved.
     */
    private void leaveAddFolderView() {

        if (tempAddView3d != null) {
            tempAddView3d.clearTween();
            tempAddView3d.removeFromParent();
            tempAddView3d = null;
        }

        if (mAddFolderIcon3D != null) {
            FolderInfo folderInfo = (FolderInfo) mAddFolderIcon3D.getTag(0);
            if (folderInfo.contents.size() == 0) {
                Root3D.deleteFromDB(folderInfo);
                mAddFolderIcon3D.removeFromParent();
                mAddFolderIcon3D = null;
            } else {
                mAddFolderIcon3D = null;
                Root3D.updateFolderItemInDataBase(folderInfo);
            }
        }
    }

    /**
     * Builds a new desktop icon from the dragged view's ShortcutInfo, makes sure an icon texture
     * exists for it, adds it to the current page with a fade-in and saves it with container -100.
     */
    private void createFakeViewIcon(View3D view3d) {
        IconView3D icon = null;
        Object tag = view3d.getTag(0);
        ShortcutInfo info = null;
        if (tag instanceof ShortcutInfo) {
            // The copy gets the same intent reference, and its cell, container and id are reset to
            // -1 before it is saved.
            info = new ShortcutInfo((ShortcutInfo)tag);
            info.intent = ((ShortcutInfo)tag).intent;
            info.cellX = -1;
            info.cellY = -1;
            info.container = -1;
            info.id = -1;
            info.usingFallbackIcon=false;
            info.setTitleBitmap(PackerUtil
                    .packItemInfo(info, -100));
            // The icon bitmap is only loaded and packed when no packed region exists for this
            // item.
            if (info.iconResource != null &&
                    PackerUtil.findIconRegion(info) == null) {
                Resources res = LauncherApplication.getInstance()
                        .getStyleResources();
                String resourceName = info.iconResource.resourceName;
                // Every "@" in the resource name is replaced by the style name and a colon, so
                // with style name s, "@drawable/icon" becomes "s:drawable/icon".
                if (resourceName != null && resourceName.startsWith("@")) {
                    resourceName = resourceName.replace("@", Settings.getStyleName() + ":");
                }
                int id = res.getIdentifier(resourceName, null, null);
                Bitmap b = IconUtil.createIconBitmapNm(res.getDrawable(id));
                PackerUtil.packBitmap(info.getIconRegionName(), b);
                // The bitmap is recycled right after packing, and the atlas is refreshed once
                // afterwards.
                if (b != null)
                    b.recycle();

                PackerUtil.updateTextureAtlas();
            }
            icon = new MIconView3D(view3d.getName(), Config.sDesktopCellInfo, null, null);
            icon.setItemInfo(info);
            icon.setTag(0, info);
            icon.setTag(info);
            icon.setIconTr(PackerUtil.findIconRegion(info));
            icon.setTitleWithItemInfo((int) info.container, info);
        }

        // The icon is added first so the layout assigns its place, that place is kept in mPoint,
        // and the icon then flies from 0,0 to it while fading from transparent to opaque over 0.2
        // s.
        if (icon != null) {
            addInCurrenScreen(icon, 0, 0);
            mPoint.x = icon.getX();
            mPoint.y = icon.getY();
            icon.setPosition(0,0);
            Tween tween = icon.obtainTween(View3D.TA.POS_XYZ, Linear.INOUT,
                    0.2f, mPoint.x,
                    mPoint.y);
            icon.setColor(1, 1, 1, 0);
            Tween tween2 = icon.obtainTween(View3D.TA.OPACITY, Linear.INOUT,
                    0.2f, 1);
            Timeline timeline = Timeline.createParallel().push(tween).push(tween2);
            icon.startTween(timeline);
            Root3D.addOrMoveDB(info, -100);
        }

    }

    /**
     * Same flow as createFakeViewIcon for a new empty folder on the current page; the folder is
     * saved at once and kept in mAddFolderIcon3D for the item messages that follow.
     */
    private void createEmptyFolderIcon(View3D view3d) {
        FolderInfo folderInfo = newEmptyFolderIcon(getCurrentPage());
        mAddFolderIcon3D = (FolderIcon3D) createFolderIcon(folderInfo);
        addInCurrenScreen(mAddFolderIcon3D, 0, 0);
        
        mPoint.x = mAddFolderIcon3D.getX();
        mPoint.y = mAddFolderIcon3D.getY();
        mAddFolderIcon3D.setPosition(0,0);
        
        Tween tween = mAddFolderIcon3D
                .obtainTween(View3D.TA.POS_XYZ, Linear.INOUT, 0.2f,
                        mPoint.x, mPoint.y);
        mAddFolderIcon3D.setColor(1, 1, 1, 0);
        Tween tween2 = mAddFolderIcon3D.obtainTween(View3D.TA.OPACITY, Linear.INOUT, 0.2f, 1);
        Timeline timeline = Timeline.createParallel().push(tween).push(tween2);
        mAddFolderIcon3D.startTween(timeline);
        Root3D.addOrMoveDB(folderInfo, -100);
    }
	
	/**
	 * Handles messages from the preview menu host; cases that end with break are also forwarded to
	 * the parent at the end, while cases that return are not.
	 */
	@Override
    public boolean onCtrlEvent(View3D view, int action) {
		boolean ret = false;
		switch (action) {
		// Returns directly: the workspace becomes the drag source, takes the view's tag, and
		// reports MSG_START_DRAG to its parent.
		case DragSource3D.MSG_ADD_DRAGLIST://浏览模式主动向上传递事件，设置当前所在拖动对象为自己。
			mDragView = view;
            mDragLists.add(view);
			Object tag = view.getTag();
			setTag(tag);
			return getParent().onCtrlEvent(this, DragSource3D.MSG_START_DRAG);

		// Any open folder is closed before the new empty folder is created, and the drop end
		// animation is armed on the current page.
		case Host3D.MSG_HOST_NOTIFY_FOLDER_ENTER:
		    Root3D.getInstance().closeOpenFolder(false);
			createEmptyFolderIcon(view);
			startDropAnimation(getCurrentPage(), view);
			break;

		// No break here, so MSG_HOST_NOTIFY_FOLDER_LEAVE also shows the out-of-space toast of MSG_HOST_NOTIFY_FOLDER_UNENABLE.
		case Host3D.MSG_HOST_NOTIFY_FOLDER_LEAVE:
			leaveAddFolderView();
			
		case Host3D.MSG_HOST_NOTIFY_FOLDER_UNENABLE:
			SendMsgToAndroid.sendShowToastMsg(LauncherApplication.getInstance()
					.getStyleResources().getString(R.string.out_of_space));
			break;

		// The view's ShortcutInfo joins the folder started by MSG_HOST_NOTIFY_FOLDER_ENTER.
		case Host3D.MSG_HOST_NOTIFY_FOLDER_ITEM_ADD:
			addViewToFolder(view);
			break;

		case Host3D.MSG_HOST_NOTIFY_FOLDER_ITEM_REMOVE:
			removeViewFromFolder(view);
			break;

		// Treated as a normal drop of a one-item list on the current page at x 0 and y equal to
		// the workspace height.
		case Host3D.MSG_HOST_NOTIFY_DROP_ITEM_IN_CURRENT_SCREEN:
			ArrayList<View3D> dragList = new ArrayList<View3D>();
			dragList.add(view);
			onDrop(dragList, 0, getHeight(), getCurrentPage());
			break;

		// A desktop copy of the dragged icon is made on the current page after any open folder is
		// closed.
		case Host3D.MSG_HOST_NOTIFY_FAKEVIEW_ENTER:
		    Root3D.getInstance().setMemoryCleanRefreshFlagWidthOutStopAnimation(true);
		    Root3D.getInstance().closeOpenFolder(false);
            createFakeViewIcon(view);
            startDropAnimation(getCurrentPage(), view);
			break;
			
		// Returns true, so this message is not forwarded to the parent.
		case Host3D.MSG_HOST_NOTIFY_WIDGET_ADD:
            Log.v("", "TRACE,MSG_HOST_NOTIFY_WIDGET_ADD,in");

			handleWidgetAddFromPreviewMenu(view);
			return true;
			
        case Host3D.MSG_HOST_NOTIFY_WIDGET_UNENABLE:
            SendMsgToAndroid.sendShowToastMsg(LauncherApplication.getInstance()
                    .getStyleResources().getString(R.string.out_of_space));
            return true;
             
        case Host3D.MSG_HOST_NOTIFY_WIDGET_HASADDED: 
            SendMsgToAndroid.sendShowToastMsg(LauncherApplication.getInstance()
                    .getStyleResources().getString(R.string.widget_has_added));
            return true;
		default:
			break;
		}
		// all other events are also passed on to the parent
		ret = getParent().onCtrlEvent(view, action);
		return ret;
	}
	
	/**
	 * Flies a widget preview from the menu to a free block of the current page, then disposes the
	 * preview and asks the Android side to add the real widget.
	 */
	private void handleWidgetAddFromPreviewMenu(View3D view3d) {
	    
	    // On the add page in preview mode a new real page is inserted before it and made current,
	    // so the widget lands on a real page.
	    if (mIsPreview && getCurrentCellLayout() == mAddCellLayoutView3d) {
            CellLayout3D cl = new CellLayout3D("celllayout3d"
                    + (getChildCount() - 2));
            cl.setPreviewState(true);
            int index = getChildCount() - 1;
            addPage(index, cl);
            setCurrentPage(index);
            if (mIsPreview) {
                Settings.setDesktopScreens(getChildCount() - 1);
            } else {
                Settings.setDesktopScreens(getChildCount());
            }
        }
        
	    final View3D view = view3d;
	    // The view is attached to the parent so its tween runs in the parent's coordinates.
	    mParent.addView(view);
        final WidgetShortcutInfo info = (WidgetShortcutInfo)((IconView3D) view).getItemInfo();
        int[] cellXY = new int[2];
        
		hasBlockToAddViewForPreviewMenu(cellXY, info.spanX, info.spanY);

		int viewW = (int)view.getWidth();
		int viewH = (int)view.getHeight();
		
		int cellW = Config.sDesktopCellInfo.getWidth();
		int cellH = Config.sDesktopCellInfo.getHeight();
		
		float widgetW = info.spanX * cellW;
		float widgetH = info.spanY * cellH;
		
		int[] baseXY = new int[2];
		getCurrentCellLayout().cellToPoint(cellXY[0], cellXY[1], baseXY);

		// The view is centered in the widget block; with span 2x2 and cells of 160x180 the block
		// is 320x360, so a 200x200 preview is offset by 60 and 80 from the cell origin.
		float tx = baseXY[0] + (widgetW - viewW) / 2.0f;
		float ty = baseXY[1] + (widgetH - viewH) / 2.0f; 
		
        mPoint.set(tx, ty);
        // The target point is converted from page coordinates into the parent's coordinates,
        // matching where the view was attached.
        getCurrentCellLayout().toParentCoordinates(mPoint);
        tx = (int) mPoint.x;
		ty = (int) mPoint.y;

        Tween t = view.obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, 0.3f, tx, ty);
        t.setCallback(new TweenCallback() {
            @Override
            public void onEvent(int type, BaseTween<?> source) {
                // The real widget is requested only when the tween completes; other callback types
                // just redraw.
                if (type == TweenCallback.COMPLETE) {
                    view.clearTween();
                    view.removeFromParent();
                    view.dispose();
                    SendMsgToAndroid.addWidgetFromDrop(info);
                } else {
                    Workspace3D.this.invalidate();
                }
            }
        });
        view.startTween(t);
    }

    public void onDegreeChanged() {
    	
    }

    @Override
    public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
        // Cancels any pending border page turn so the page does not move after release.
        mScrollPageAlarm.cancelAlarm();
        if (dragList.size() <= 0)
            return false;

        boolean success = false;
        mDragView = dragList.get(0);
        mDragView.setScale(1, 1);
        CellLayout3D cellLayout = (CellLayout3D)getChildAt(getCurrentPage());
        ArrayList<View3D> lists = new ArrayList<View3D>();
        // lists ends up holding only the last IconView3D or MWidgetView3D in the drag list, so
        // dropItem receives at most one view.
        for (View3D v : dragList) {
            if (v instanceof IconView3D) {
                lists.clear();
                lists.add(v);
            } else if (v instanceof MWidgetView3D) {
                lists.clear();
                lists.add(v);
            }
        }
        View3D view3d = dragList.get(0);
        mDragViewVisualCenter = getDragViewVisualCenter((int)x, (int)y, (int)view3d.getX(),
                (int)view3d.getY(), dragList.get(0), mDragViewVisualCenter);

        CellLayout3D dropTargetLayout = cellLayout;
        Log.d(TAG, "onDrop  was invoked");

        // Called before any decision: it turns a pending folder-creation or add-to-folder mode
        // into mCreateUserFolderOnDrop or mAddToExistingFolderOnDrop, which the folder checks
        // below need, and then resets the hover state.
        onDragExit(dragList, x, y, screen);
        View3D cell = dragList.get(0);
        ItemInfo info = (ItemInfo) cell.getTag(0);

        if (info != null) {
            // An item whose container is not -100 is handled by onDropExternal, and this method
            // returns its result without the fallback and drop alarm below.
            if (info.container != -100) {
                // dropped from outside the desktop
                int[] touchXY = {(int) mDragViewVisualCenter[0], (int) mDragViewVisualCenter[1]};
                success = onDropExternal(touchXY, info, dropTargetLayout, false, dragList);
                return success;
            } else if (dropTargetLayout != null) {
                int spanX = 1;
                int spanY = 1;
                long container = -100L;

                if (info != null) {
                    spanX = info.spanX;
                    spanY = info.spanY;
                }

                mTargetCell = findNearestArea((int)mDragViewVisualCenter[0],
                        (int)mDragViewVisualCenter[1], spanX, spanY, dropTargetLayout,
                        mTargetCell);

                float distance = dropTargetLayout.getDistanceFromCell(mDragViewVisualCenter[0],
                        mDragViewVisualCenter[1], mTargetCell);

                Log.d(TAG, "onDrop 2: cell = " + cell + ",screen = " + screen
                        + ", mTargetCell = " + mTargetCell + ", this = " + this);
                // Folder creation is tried first, then adding to an existing folder, and only then
                // placement in a free area.
                if (createUserFolderIfNecessary(cell, container, dropTargetLayout, mTargetCell,
                        distance, false, dragList, null)) {
                    return true;
                }

                if (addToExistingFolderIfNecessary(cell, dropTargetLayout, mTargetCell,
                        distance, dragList, false)) {
                    return true;
                }

                int minSpanX = info.spanX;
                int minSpanY = info.spanY;

                int[] resultSpan = new int[2];
                // createArea may move other items to make room; a negative result cell means no
                // room was found.
                mTargetCell = dropTargetLayout.createArea((int)mDragViewVisualCenter[0],
                        (int)mDragViewVisualCenter[1], minSpanX,
                        minSpanY, spanX, spanY, cell, mTargetCell, resultSpan,
                        1);

                boolean foundCell = (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) ? true
                        : false;

                if (foundCell) {

                    // A drop on the add page in preview mode inserts a new page before it, makes
                    // it current, and drops onto that new page instead.
                    if (mIsPreview && cellLayout == mAddCellLayoutView3d) {
                        cellLayout = new CellLayout3D("celllayout3d"
                                + (getChildCount() - 2));
                        cellLayout.setPreviewState(true);
                        int index = getChildCount() - 1;
                        addPage(index, cellLayout);
                        setCurrentPage(index);
                        if (mIsPreview) {
                            Settings.setDesktopScreens(getChildCount() - 1);
                        } else {
                            Settings.setDesktopScreens(getChildCount());
                        }
                    }
                    info.cellX = mTargetCell[0];
                    info.cellY = mTargetCell[1];
                    success = cellLayout.dropItem(lists, mTargetCell[0], mTargetCell[1],
                            getCurrentPage());
                }
            }
        }

        // A failed drop of an item whose container is -100 returns it to its original cell and
        // shows the out-of-space toast.
        if (!success && info.container == -100) {
            dropListBacktoOrig(view3d);
            if (!success) {
                SendMsgToAndroid.sendShowToastMsg(LauncherApplication.getInstance()
                        .getStyleResources().getString(R.string.out_of_space));
            }
        }

        // The drop end animation runs ENDDROP_ANIMATION_TIMEOUT later on the layout that got the
        // drop, which may be the page just inserted.
        mDropAlarm.cancelAlarm();
        mDropAlarm.setOnAlarmListener(
                new DropAlarmListener(cellLayout, view3d));
        mDropAlarm.setAlarm(Workspace3D.ENDDROP_ANIMATION_TIMEOUT);
        return success;
    }

    /**
     * Undoes the workspace scale around its center; with width 720 and scale 0.8, x = 100 maps to
     * 360 + (100 - 360) / 0.8 = 35.
     */
    public int scaleX(float x) {
        return (int)(getWidth() / 2 + (x - getWidth() / 2) / getScaleX());
    }

    public int scaleY(float y) {
        return (int)(getHeight() / 2 + (y - getHeight() / 2) / getScaleY());
    }

    public boolean isSmall() {
        return mState == State.SMALL || mState == State.SPRING_LOADED;
    }

    /**
     * The flag is cleared on the previous layout before being set on the new one, so at most one
     * layout is marked overlapping.
     */
    void setCurrentDragOverlappingLayout(CellLayout3D layout) {
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(false);
        }
        mDragOverlappingLayout = layout;
        if (mDragOverlappingLayout != null) {
            mDragOverlappingLayout.setIsDragOverlapping(true);
        }
        invalidate();
    }

    /**
     * With x 100, y 200, offsets 10 and 20 and an unscaled 80x90 view, the center is (150, 265);
     * the recycle array is filled and returned when given.
     */
    public static float[] getDragViewVisualCenter(int x, int y, int xOffset, int yOffset,
            View3D dragView, float[] recycle) {
        float res[];
        if (recycle == null) {
            res = new float[2];
        } else {
            res = recycle;
        }

        x += 0;
        y += 0;

        int left = x + xOffset;
        int top = y + yOffset;

        // In order to find the visual center, we shift by half the scaled drag view size
        res[0] = left + dragView.getScaleX() * dragView.getWidth() / 2;
        res[1] = top + dragView.getHeight()
                * dragView.getScaleY() / 2;

        return res;
    }
    
    public CellLayout3D getCurrentDropLayout() {
        return (CellLayout3D) getChildAt(getCurrentPage());
    }
    
    /**
     * Returns true while pages move or the state is SMALL, while the drag is in a border zone, or
     * while it hovers over the add page in preview mode; otherwise false after updating the hover
     * feedback. Negative spans throw a RuntimeException.
     */
    @Override
    public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
        boolean ret = false;
        View3D view3d = dragList.get(0);
        mDragView = view3d;
        if (mPageMoving || mState == State.SMALL) {
            return true;
        }
        CellLayout3D layout = mDragTargetLayout;
        Object tag = mDragView.getTag(0);
        ItemInfo item = (ItemInfo) tag;
        if (item.spanX < 0 || item.spanY < 0)
            throw new RuntimeException("Improper spans found");
        mDragViewVisualCenter = getDragViewVisualCenter((int)x, (int)y, (int)mDragView.getX(),
                (int)mDragView.getY(), view3d, mDragViewVisualCenter);
        View3D child = view3d;
        if (!isSmall()) {
            // the mDragTargetLayout is always the target of the drag
            if (layout == null) {
                layout = getCurrentDropLayout();
            }

            // In a border zone the hover state is cleared and the scroll alarm owns the drag, so
            // no cell feedback runs.
            if (dealOnDragOverBorder(dragList, layout, x, y)) {
                cleanState(dragList, x, y, screen);
                return true;
            }

            // mDragTargetLayout is also the overlapping layout, so update it
            if (layout != mDragTargetLayout) {
                setCurrentDropLayout(layout);
                setCurrentDragOverlappingLayout(layout);
            }
        }

        if (mDragTargetLayout == null) {
            return false;
        }

        Log.d(TAG, "onDragOver: drag position x=" + x + ", y=" + y);

        // Hovering over the add page only selects the add button; no cell lookup is done there.
        if (mIsPreview && mDragTargetLayout == mAddCellLayoutView3d) {
            mAddButton.setSelectState(true);
            ret = true;
        } else {
            ItemInfo info = (ItemInfo) mDragView.getTag(0);
            mTargetCell = findNearestArea((int)mDragViewVisualCenter[0],
                    (int)mDragViewVisualCenter[1], item.spanX, item.spanY, mDragTargetLayout,
                    mTargetCell);
            Log.d(TAG, "onDragOver: mTargetCell[0]=" + mTargetCell[0] + ", mTargetCell[1]="
                    + mTargetCell[1] + ", mDragViewVisualCenter[0="
                    + mDragViewVisualCenter[0] + ", mDragViewVisualCenter[1]="
                    + mDragViewVisualCenter[1]);

            // Moving to a different cell resets the drag mode to none before folder feedback is
            // recomputed.
            setCurrentDropOverCell(mTargetCell[0], mTargetCell[1]);
            float targetCellDistance = mDragTargetLayout.getDistanceFromCell(mDragViewVisualCenter[0],
                    mDragViewVisualCenter[1], mTargetCell);

            View3D dragOverView = mDragTargetLayout.getChildAt(mTargetCell[0], mTargetCell[1]);

            manageFolderFeedback(info, mDragTargetLayout, mTargetCell, targetCellDistance, dragOverView);

            // A free nearest location shows the drop outline at once; an occupied one arms the
            // reorder alarm only in none or reorder mode, with no alarm pending, and for a cell
            // other than the last reorder cell.
            boolean nearestDropOccupied = mDragTargetLayout.isNearestDropLocationOccupied(
                    (int)mDragViewVisualCenter[0], (int)mDragViewVisualCenter[1], item.spanX,
                    item.spanY, child, mTargetCell);

            if (!nearestDropOccupied) {
                mDragTargetLayout.visualizeDropLocation(child, null, (int)mDragViewVisualCenter[0],
                        (int)mDragViewVisualCenter[1], mTargetCell[0], mTargetCell[1],
                        item.spanX, item.spanY, false, null, null);
            } else if ((mDragMode == DRAG_MODE_NONE || mDragMode == DRAG_MODE_REORDER)
                    && !mReorderAlarm.alarmPending() && (mLastReorderX != mTargetCell[0]
                    || mLastReorderY != mTargetCell[1])) {

                ReorderAlarmListener mReorderAlarmListener = new ReorderAlarmListener(
                        mDragViewVisualCenter, item.spanX, item.spanY, item.spanX,
                        item.spanY, mDragView, child);
                mReorderAlarm.setOnAlarmListener(mReorderAlarmListener);
                mReorderAlarm.setAlarm(REORDER_TIMEOUT);
            }

            // Undoes temporary item shifts from an earlier reorder preview whenever folder
            // feedback is active or the spot is free.
            if ((mDragMode == DRAG_MODE_CREATE_FOLDER || mDragMode == DRAG_MODE_ADD_TO_FOLDER || !nearestDropOccupied)
                    && mDragTargetLayout != null) {
                mDragTargetLayout.revertTempState();
            }
        }

        return ret;
    }

    /**
     * Parallel position and scale tweens with Cubic.OUT over mAnimationDuration, keeping z at 0
     * and scale z at 1.
     */
    private Timeline createTween(View3D view, float tx, float ty, float sx,
            float sy) {
        Timeline tween = Timeline.createParallel()
                .push(Tween.to(view, View3D.TA.POS_XYZ, mAnimationDuration)
                        .target(tx, ty, 0).ease(Cubic.OUT))
                .push(Tween.to(view, View3D.TA.SCALE_XYZ, mAnimationDuration)
                        .target(sx, sy, 1).ease(Cubic.OUT));
        return tween;
    }

    /**
     * Each timeline uses this workspace as callback so onEvent sees its COMPLETE event, and runs
     * on the shared sTm manager.
     */
    private void startChildrenTweens() {
        for (BaseTween<?> t : mChildrenTweens) {
            t.setCallbackTriggers(65535);
            t.setCallback(this);
            t.start(sTm);
        }
    }

    /** Kills all running tweens of the pages */
    private void clearChildrenTweens() {
        // Tweens are killed by target as well, so page tweens that are not in mChildrenTweens also
        // stop.
        for (int i = 0; i < getChildCount(); ++i) {
            View3D view = getChildAt(i);
            sTm.killTarget(view);
        }

        for (BaseTween<?> t : mChildrenTweens) {
            t.kill();
        }
        mChildrenTweens.clear();
    }

    private void clearTweenInArray(BaseTween<?> tween) {
        mChildrenTweens.remove(tween);
        tween.kill();
    }

    /**
     * Resets z, rotation, scale, color and origin of every page and turns the frame background
     * back on, keeping the current x and y.
     */
    private void resetChildrenOrignalXY() {
        for (int i = 0; i < getChildCount(); ++i) {
            View3D view = getChildAt(i);
            if (view instanceof CellLayout3D) {
                view.setPosition(view.getX(), view.getY(), 0);
                view.setRotationX(0);
                view.setRotationY(0);
                view.setRotationZ(0);
                view.setScale(1, 1);
                view.setColor(1, 1, 1, 1);
                view.setOrigin(view.getWidth() / 2, view.getHeight() / 2, 0);
                ((CellLayout3D)view).enableDrawFrameBg(true);
            }
        }
    }

    /**
     * When any child timeline completes, hasZoomed is cleared, that timeline is dropped and all
     * pages are reset; other events only redraw.
     */
    @Override
    public void onEvent(int type, BaseTween<?> tween) {
        super.onEvent(type, tween);
        if (type == TweenCallback.COMPLETE) {
            hasZoomed = false;
            clearTweenInArray(tween);
            resetChildrenOrignalXY();
            invalidate();
        } else {
            invalidate();
        }
    }

    public void onHomeKey(boolean pressed) {
    }

    /**
     * Children are tested from last to first, so the topmost visible hit wins; mPoint is
     * overwritten with the local coordinates.
     */
    private View3D findTouchView(ViewGroup3D parent, float x, float y) {
        int count = parent.getChildCount();

        for (int i = (count - 1); i >= 0; i--) {
            View3D child = parent.getChildAt(i);
            if (child.isVisible()) {
                child.parentToLocalCoordinates(mPoint.set(x, y));

                if (child.hit(mPoint.x, mPoint.y) != null) {
                    return child;
                }
            }
        }

        return null;
    }

    /**
     * Checks every visible page, not only the current one, for an item under the point.
     */
    private boolean touchDownOnChild(float x, float y) {
        int count = getChildCount();

        for (int i = (count - 1); i >= 0; i--) {
            View3D child = getChildAt(i);
            if (child.isVisible()) {
                child.parentToLocalCoordinates(mPoint.set(x, y));

                if (findTouchView((ViewGroup3D)child, mPoint.x, mPoint.y) != null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * The long press is logged and saved before the child check, so it is recorded even when a
     * child consumes it. Empty space sends action EVENT_CREATE_POP_DIALOG_CREATE_SHORTCUT with the touch point as tag.
     */
    public boolean onLongClick(View3D v, float x, float y) {
    	
    	LauncherDataEventTime event = 
    			new LauncherDataEventTime(2, 2, null,
    					null,Util.getStringFormatDate());
    	Util.mArrayList.add(event);
    	    	
    	Util.SaveArrayListToSharePreference(LauncherApplication.getInstance(), Util.mArrayList);
    	
        // A long press on an item leaves it to the item, so the create-shortcut dialog opens only
        // over empty space.
        if (touchDownOnChild(x, y)) {
            return false;
        }
        setTag(new Vector2(x, y));
        return getParent().onCtrlEvent(this, CommonMsg.EVENT_CREATE_POP_DIALOG_CREATE_SHORTCUT);
    }

    /**
     * The page is found through the item's screen field; false is returned when the tag is
     * missing, the screen is out of range or the status is not NormalMode.
     */
    public boolean removeViewInWorkspace(View3D view) {
    	boolean ret = false;
        if (view != null) {
            ItemInfo itemInfo = (ItemInfo)view.getTag(0);
            if (itemInfo != null && itemInfo.screen >= 0 && itemInfo.screen < getPageCount() && WorkspaceStatus == WorkspaceStatusEnum.NormalMode) {
                CellLayout3D cellLayout = (CellLayout3D)getChildAt(itemInfo.screen);
                cellLayout.removeView(view);
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void setCurrentPage(int screen) {
        super.setCurrentPage(screen);
    }

    /**
     * In NormalMode the origin is at the layout's horizontal center and half the workspace height
     * and the background is cleared; otherwise the origin y is the scaleY value itself.
     */
    public void setFactorAndOrigY(float scaleX, float scaleY, CellLayout3D cellLayout) {
        cellLayout.setScale(scaleX, scaleY);
        if (WorkspaceStatus == WorkspaceStatusEnum.NormalMode) {
            cellLayout.setBackground(null);
            cellLayout.setOrigin(cellLayout.getWidth()/ 2, getHeight() / 2, 0);
        } else {
            cellLayout.setOrigin(cellLayout.getWidth()/ 2, scaleY, 0);
        }
    }

    /**
     * Applies scale z to the CellLayout3D pages only; the workspace's own scale z is left
     * unchanged.
     */
    @Override
    public void setScaleZ(float scaleZ) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View3D child = getChildAt(i);
            if (child instanceof CellLayout3D) {
                child.setScaleZ(scaleZ);
            }
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public ArrayList<View3D> getDragList() {
        return mDragLists;
    }
    
    /**
     * Any change of hovered cell drops back to DRAG_MODE_NONE, which cancels folder feedback and
     * forgets the last reorder cell.
     */
    void setCurrentDropOverCell(int x, int y) {
        if (x != mDragOverX || y != mDragOverY) {
            mDragOverX = x;
            mDragOverY = y;
            setDragMode(DRAG_MODE_NONE);
        }
    }
    
    /**
     * Returns an item whose container is -100 to its original cell with an animation from where it
     * is on screen now.
     */
    private void dropListBacktoOrig(View3D dragvewView3d) {
    	if(dragvewView3d!=null){
    		ItemInfo itemInfo = (ItemInfo)dragvewView3d.getTag(0);
    		if (itemInfo.container == -100) {
    			// The view's on-screen origin is captured before it is moved back into its page.
    			mPoint.set(0,0);
    			dragvewView3d.toParentCoordinates(mPoint);
                this.addBackInScreen(dragvewView3d, 0, 0);
    			// On the current page it animates straight from the captured spot to itemInfo.x
    			// and itemInfo.y over 0.5 s.
    			if (itemInfo.screen == getCurrentPageIndex()) {
    				dragvewView3d.setPosition(mPoint.x, mPoint.y);
    				dragvewView3d.setScale(1, 1);
    				Tween  tween =  dragvewView3d.obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, 0.5f, itemInfo.x, itemInfo.y, 0);
    				dragvewView3d.startTween(tween);
				} else {
    				// For another page the view is parked on the current page and animated
    				// sideways by the page distance; original screen 3 seen from page 1 at width
    				// 720 targets itemInfo.x + 1440, and on END it is put back on its own page.
    				dragvewView3d.removeFromParent();
    				getCurrentCellLayout().addView(dragvewView3d);
    				dragvewView3d.setPosition(mPoint.x, mPoint.y);
    				float dis =  (itemInfo.screen - getCurrentPageIndex()) * getWidth();
    				Tween  tween = dragvewView3d.obtainTween(View3D.TA.POS_XYZ, Cubic.OUT, 0.5f, itemInfo.x + dis , itemInfo.y, 0);
    				final View3D view3d = dragvewView3d;
    				tween.setCallback(new TweenCallback() {
						
						@Override
						public void onEvent(int type, BaseTween<?> source) {
							view3d.onEvent(type, source);
							if(type == TweenCallback.END){
								view3d.onEvent(type, source);
				                Workspace3D.this.addBackInScreen(view3d, 0, 0);
							}
							
						}
					});
    				dragvewView3d.startTween(tween);
				}
    		}
    	}
    }

    /**
     * On a failed drop the view is sent back to its original cell, and in all cases the drop and
     * overlapping layouts are cleared.
     */
    public void onDropCompleted(View3D view, boolean successful) {
        mScrollPageAlarm.cancelAlarm();
        View3D obj = getChildAt(getCurrentPage());
        if (obj instanceof CellLayout3D) {
            CellLayout3D cellLayout = (CellLayout3D)obj;
            cellLayout.onDropCompleted(view, successful);
        }
    	if(!successful){
    		dropListBacktoOrig(view);
    	}
        
        setCurrentDropLayout(null);
        setCurrentDragOverlappingLayout(null);
    }

    /**
     * Sets the current drop layout and cleans up any pending hover state.
     */
    void setCurrentDropLayout(CellLayout3D layout) {
        // The previous layout's temporary shifts are undone before the target changes; the reorder
        // alarm and folder creation are then cancelled and the hovered cell reset.
        if (mDragTargetLayout != null) {
            mDragTargetLayout.revertTempState();
        }
        mDragTargetLayout = layout;
        cleanupReorder(true);
        cleanupFolderCreation();
        setCurrentDropOverCell(-1, -1);
    }

    /**
     * Only the current page receives the enter event; the two drop flags are cleared so a previous
     * drag cannot create or fill a folder.
     */
    @Override
    public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
        Root3D.getInstance().closeOpenFolder(false);
        mDragView = dragList.get(0);
        Log.v("TRACE", "TRACE,17");
        View3D obj = getChildAt(getCurrentPage());
        if (obj instanceof CellLayout3D) {
            CellLayout3D cellLayout = (CellLayout3D)obj;
            cellLayout.onDragEnter(dragList, x, y, screen);

            mCreateUserFolderOnDrop = false;
            mAddToExistingFolderOnDrop = false;

            setCurrentDropLayout(cellLayout);
            setCurrentDragOverlappingLayout(cellLayout);
        }
    }
    
    /**
     * Like onDragExit but leaves the scroll alarm and the add button alone, since it runs while a
     * border page turn is being armed.
     */
    private void cleanState(ArrayList<View3D> dragList, float x, float y, int screen) {
        for (int i = 0; i < getChildCount(); i++) {
            View3D obj = getChildAt(i);
            if (obj instanceof CellLayout3D) {
                CellLayout3D cellLayout = (CellLayout3D)obj;
                cellLayout.onDragExit(dragList, x, y, screen);
            }
        }

        if (mDragMode == DRAG_MODE_CREATE_FOLDER) {
            mCreateUserFolderOnDrop = true;
        } else if (mDragMode == DRAG_MODE_ADD_TO_FOLDER) {
            mAddToExistingFolderOnDrop = true;
        }
        
        setCurrentDropLayout(null);
        setCurrentDragOverlappingLayout(null);
    }

    /**
     * Every page receives the exit event so temporary outlines vanish everywhere.
     */
    @Override
    public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
        Log.v("TRACE", "TRACE,15");
        mScrollPageAlarm.cancelAlarm();
        for (int i = 0; i < getChildCount(); i++) {
            View3D obj = getChildAt(i);
            if (obj instanceof CellLayout3D) {
                CellLayout3D cellLayout = (CellLayout3D)obj;
                cellLayout.onDragExit(dragList, x, y, screen);
            }
        }

        // A folder mode reached during hover becomes a drop flag here, before setCurrentDropLayout
        // resets the mode to none.
        if (mDragMode == DRAG_MODE_CREATE_FOLDER) {
            mCreateUserFolderOnDrop = true;
        } else if (mDragMode == DRAG_MODE_ADD_TO_FOLDER) {
            mAddToExistingFolderOnDrop = true;
        }

        if (mIsPreview) {
            mAddButton.setSelectState(false);
        }
        setCurrentDropLayout(null);
        setCurrentDragOverlappingLayout(null);
    }

    /**
     * Ending a drag cancels any pending border page turn.
     */
    public void setDraging(boolean isDraging) {
        mIsDraging = isDraging;
        if (!isDraging && mScrollPageAlarm != null) {
            mScrollPageAlarm.cancel();
        }
    }

    public boolean getDraging() {
        return mIsDraging;
    }

    public void setPreviewState(boolean preview, float hosth, int widthpadd) {
        mIsPreview = preview;
        preViewStateChange(mIsPreview, hosth, widthpadd);
    }

    /**
     * Builds the add page and its button once; a click inserts a new page just before the add page
     * and makes it current, so with four pages plus the add page the new page lands at index 4 and
     * the add page moves to index 5.
     */
    private void initPreView() {
        if (mAddCellLayoutView3d == null) {
            mAddCellLayoutView3d = new CellLayout3D("addCellLayoutButton");
            mAddButton = new ImageButton("addbutton",
                    R.drawable.editing_new_screen_btn_n,
                    R.drawable.editing_new_screen_btn_p);
            mAddButton.setOnClickListener(new View3D.OnClickListener() {
                @Override
                public void onClick(View3D v, float x, float y) {
                    CellLayout3D cl = new CellLayout3D("celllayout3d"
                            + (getChildCount() - 1));
                    cl.setPreviewState(true);
                    addPage(getChildCount() - 1, cl);
                    setCurrentPage(getChildCount() - 2);
                    Settings.setDesktopScreens(getChildCount() - 1);
                    invalidate();
                }
            });
        }
    }

    /**
     * Centers the button in the cell grid: a grid of 4 by 160 = 640 with a 200 wide button gives x
     * = padding + 220.
     */
    private void addButtonToCellLayout() {
        mAddCellLayoutView3d.addView(mAddButton);
        mAddCellLayoutView3d.setEditDeleteButtonVisibility(false);
        float x = mAddCellLayoutView3d.getPaddingLeft();
        x += (mAddCellLayoutView3d.getCountX()
                * mAddCellLayoutView3d.getCellWidth() - mAddButton.getWidth()) / 2;
        float y = mAddCellLayoutView3d.getPaddingBottom();
        y += (mAddCellLayoutView3d.getCountY()
                * mAddCellLayoutView3d.getCellHeight() - mAddButton.getHeight()) / 2;
        mAddButton.setPosition(x, y);
    }

    public boolean getPreviewState() {
        return mIsPreview;
    }

    /**
     * Grid height from the add page's row count and cell height, also used as a shared page size
     * reference.
     */
    public float getCellLayoutHeight() {
        return mAddCellLayoutView3d.getCountY()
                * mAddCellLayoutView3d.getCellHeight();
    }

    public float getCellLayoutWidht() {
        return mAddCellLayoutView3d.getCountX()
                * mAddCellLayoutView3d.getCellWidth();
    }

    public float getCellLayoutStartX() {
        return mAddCellLayoutView3d.getPaddingLeft()
                - DesktopConfig.sEditingScreenLeftPadding;
    }

    public float getCellLayoutStartY() {
        return mAddCellLayoutView3d.getPaddingBottom()
                - DesktopConfig.sEditingScreenBottomPadding;
    }

    public float indicatorHeight() {
        return getIndicatorHeight();
    }

    /**
     * Target indicator y captured for the preview tween callback, which pins the indicator there.
     */
    protected float indicatory;

    /**
     * The isDraging parameter carries the preview flag. Entering marks every page as preview,
     * appends the add page with its centered button, tweens the indicator to hosth and switches to
     * shrink mode; leaving removes and empties the add page, moves the current page back inside
     * range and restores the indicator and padding.
     */
    private void preViewStateChange(boolean isDraging,
            float hosth, int pading) {
        for (int i = 0; i < getChildCount(); i++) {
            View3D view3d = getChildAt(i);
            if (view3d instanceof CellLayout3D) {
                CellLayout3D cellLayout3D = (CellLayout3D) view3d;
                cellLayout3D.setPreviewState(isDraging);
            }
        }

        if (isDraging) {
            addPage(getChildCount(), mAddCellLayoutView3d);
            mAddCellLayoutView3d.setPreviewState(true);
            addButtonToCellLayout();
            
            Tween tween = mIndicator.obtainTween(View3D.TA.POS_XYZ,
                    Cubic.OUT, 0.2f, 0, hosth);
            tween.setCallbackTriggers(65535);
            indicatory = hosth;
            tween.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    // For callback type 512 the indicator is pinned at indicatory; every other
                    // type goes to the indicator's own handler.
                    if (type == 512) {
                        mIndicator.setPosition(mIndicator.getX(), indicatory);
                    } else {
                        mIndicator.onEvent(type, source);
                    }
                }
            });
            mIndicator.startTween(tween);
            setPagePading(pading);

            setPageModeStatus(PageViewStatusEnum.ShrinkMode);
        } else {
        	
            mAddCellLayoutView3d.removeFromParent();
            mAddCellLayoutView3d.removeAllViews();
            mAddCellLayoutView3d.setPreviewState(false);
            // If the add page was current, the last real page becomes current after it is removed.
            if (getCurrentPageIndex() >= getChildCount()) {
                setCurrentPage(getChildCount() - 1);
            }
            
            int dockbarHeight = Config.DockbarConfig.sDockbarHeight;
            int celllayoutbottom = DesktopConfig.sCellLayoutBottomMargin - 10;
            
            // Same normal indicator y as in the constructor.
            int y  = (celllayoutbottom - dockbarHeight - DesktopConfig.sIndicatorHeight) / 2
                + dockbarHeight;
            Tween tween = mIndicator.obtainTween(View3D.TA.POS_XYZ,
                    Cubic.OUT, 0.2f, 0, y);
            mIndicator.startTween(tween);
            setPagePading(0);
            setPageModeStatus(PageViewStatusEnum.NormalMode);
        }
        invalidate();
    }

    @Override
    public boolean dispatchTouchEvent(TouchEvent event) {
        addTouchEvent(event);

        boolean ret = false;
        if (hasZoomed) {
            // a zoomed workspace only receives a cancel event
            TouchEvent ev = TouchEvent.obtain(3, 0,
                    event.getX(), event.getY(), event.getEventTime());
            ret = super.dispatchTouchEvent(ev);
            ev.recycle();
        } else {
            // With effect type 7 the cube sees the touch event too, before the page view handles
            // it.
            if ((mCube != null && mEffectType == 7) || getEffectType() == 7) {
                mCube.dispatchTouchEvent(event);
            }

            ret = super.dispatchTouchEvent(event);
        }

        return ret;
    }

    @Override
    public boolean onTouchEvent(TouchEvent ev) {
        if (mMovingTohomePage) {
            return false;
        }
        boolean ret = false;
        // A multi-pointer move is consumed here without reaching the page view, so the second
        // finger does not scroll pages.
        if (ev.isOtherPointerDown() && ev.getAction() == TouchEvent.ACTION_MOVE) {
            detectPressedState(ev);
            addTouchEvent(ev);
            ret = true;
        } else {
            ret = super.onTouchEvent(ev);
        }

        return ret;
    }

    @Override
    public boolean onInterceptTouchEvent(TouchEvent event) {
        // In preview mode a touch with no child under it is intercepted, while super still sees
        // the event.
        if (mIsPreview && !mHited) {
            super.onInterceptTouchEvent(event);
            return true;
        }
        // Not intercepted while the current page is hidden, during a multi-pointer event with
        // ACTION_MOVE, or while snapping home.
        if ((getCurrentCellLayout() != null && !getCurrentCellLayout().isVisible()) ||
                (event.isOtherPointerDown() && event.getAction() == TouchEvent.ACTION_MOVE) ||
                mMovingTohomePage) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
    
    /**
     * In preview mode this always returns the workspace itself, so children do not get touches
     * through hit, and mHited records whether super found one.
     */
    @Override
    public  View3D hit(float x, float y) {
    	View3D d = this;
    	if (mIsPreview) {
            View3D v = super.hit(x, y);
            mHited = (v!=null);
        } else {
            d = super.hit(x, y);
        }
    	return d;
    }

    /**
     * Zooming only happens while the menu is enabled, and never during a drag or while mTouchState
     * is TOUCH_STATE_SCROLLING.
     */
    public boolean zoom(float initialDistance, float dstDistance) {
        // Returns true when the menu is disabled or the pinch is accepted; false when the ratio is
        // above ZOOM_RATIO or a drag or scroll is in progress.
        boolean ret = true;
        if (Root3D.getInstance().isMenuEnable()) {
            if (Math.abs(dstDistance / initialDistance) > ZOOM_RATIO) {
                ret = false;
            } else if(mIsDraging || mTouchState == TOUCH_STATE_SCROLLING) {
                ret = false;
            } else {
                // Only the first accepted pinch stops paging and cube drawing, kills page tweens
                // and asks the parent to open the page manager.
                if (!hasZoomed) {
                    hasZoomed = true;
                    mPageMoving = false;
                    mCubeEnable = false;

                    setUser(0, 0);
                    clearChildrenTweens();
                    getParent().onCtrlEvent(this, Root3D.SHOW_PAGEMANAGER_ENTER);
                }
            }
        }
        return ret;
    }

    @Override
    public int getCurrentPageIndex() {
        return getCurrentPage();
    }

    /**
     * Moves every page out of the workspace for the page manager, each reset to full workspace
     * size at the origin with its frame background off; the workspace is empty afterwards.
     */
    @Override
    public List<View3D> getTransDatas() {
        List<View3D> list = new ArrayList<View3D>();

        while (getChildCount() > 0) {
            View3D view = getChildAt(0);

            ((CellLayout3D) view).enableDrawFrameBg(false);

            view.show();
            view.setOrigin(0, 0, 0);
            view.setScale(1, 1);
            view.setPosition(0, 0, 0);
            view.setSize(getWidth(), getHeight());
            view.setColor(Color.WHITE);

            removeView(view);
            list.add(view);
        }

        return list;
    }

    /**
     * Pages come back in the list order with their x and y kept, and then every page rewrites its
     * items' screen index and the screen count is saved.
     */
    @Override
    public void setTransDatas(List<View3D> list) {
        hasZoomed = false;
        clearTweens();

        for (View3D view : list) {
            if (view instanceof CellLayout3D) {
                view.setTransformEnable(true);
                ((CellLayout3D) view).enableDrawFrameBg(true);
            }
            
            float tx = view.getX();
            float ty = view.getY();
            addView(view);
            view.setX(tx);
            view.setY(ty);
        }
        updateCellLayoutScreenIndexDB();
        Settings.setDesktopScreens(this.getChildCount());
    }

    @Override
    public void showWithAnimation(int currentPageIndex) {
        showAnimFromPageManager(0, getChildCount(), currentPageIndex);
    }

    @Override
    public void hideWithAnimation(int currentPageIndex) {
    }

    /**
     * Pages are grouped in blocks of nine; only the block holding pageIndex animates, while other
     * pages are placed directly and hidden. For pageIndex 11 the block starts at 9 and would end
     * at 17.
     */
    private void showAnimFromPageManager(int begin, int end, int pageIndex) {
        setCurrentPageWithoutReset(pageIndex);
        int count = getChildCount();
        int remainder = pageIndex % 9;
        int n, m;
        m = pageIndex - remainder;
        if (m<0) {
            m = 0;
        }

        n = m + 8;
        if (n >= count) {
            // Lowers n to count - 1 when the block runs past the last page, for example from 17 to
            // 11.
            for (; n >= count; --n);
        }

        for (int i = begin; i < end; ++i) {
            View3D view = getChildAt(i);
            
            view.setOrigin(0, 0, 0);
            view.setPosition(view.getX(),view.getY(),0);
            view.setScaleZ(1.0f);
            // Each page ends one workspace width per index away from the current page and scaled
            // back to full size, such as 720 / 540 = 1.33 for a page shrunk to 540.
            float lastX = (i - pageIndex) * getWidth();
            float lastY = 0;
            float scaleX = getWidth()/view.getWidth();
            float scaleY = getHeight()/view.getHeight();

            if (i >= m && i<= n) {
                view.show();
                Timeline t = createTween(view, lastX, lastY, scaleX, scaleY);
                mChildrenTweens.add(t);
            } else {
                view.hide();
                view.setPosition(lastX, lastY, 0);
                view.setScale(scaleX, scaleY);
                view.setScaleZ(1.0f);
            }
        }

        startChildrenTweens();
    }

    private void clearTweens(){
        for (int i = 0; i < getChildCount(); ++i) {
            View3D v = getChildAt(i);
            sTm.killTarget(v);
        }

        for (BaseTween<?> t : mChildrenTweens) {
            t.kill();
        }
        mChildrenTweens.clear();
    }

    /**
     * Items are deleted from the database first; after the page is removed every remaining page
     * rewrites its items' screen index, because the indices after it shift down by one.
     */
    public void removeCellLayoutAndUpdateDB(CellLayout3D view) {
        view.removeAllChildrenFromDB();
    	int index = getViewIndex(view);
    	if (index>=0&&view!=null) {
    		removeCellLayout(view);
    		int count = getChildCount();
    		for (int i = 0; i < count; ++i) {
    	        View3D child = getChildAt(i);
    	        if (child instanceof CellLayout3D) {
    	            ((CellLayout3D)child).updateAllChildrenScreenIndexInDB();
    	        }
    	    }
        }
    }

    private void updateCellLayoutScreenIndexDB() {
        int count = getChildCount();
        for (int i = 0; i < count; ++i) {
            View3D child = getChildAt(i);
            if (child instanceof CellLayout3D) {
                ((CellLayout3D) child).updateAllChildrenScreenIndexInDB();
            }
        }

        SendMsgToAndroid.updateCellLayout();
    }

    /**
     * Passes the type to the page view and the cube so both draw with the same effect.
     */
    public void setDesktopEffectType(int type) {
        mEffectType = type;
        setEffectType(type);

        if (mCube != null) {
            mCube.onEffectTypeChanged(type);
        }
    }

    private WallpaperManager mWallpaperManager;

    private float mScrollOffsetRatio;

    /**
     * Maps a scroll position to the wallpaper offset. Without looping, 5 pages at width 720 give a
     * range of 4320 and offset steps of 1/4, so scrollX 1440 yields (1440 + 360) / 4320 = 0.417,
     * clamped to 0 through 1.
     */
    private void updateWallpaperOffset(int scrollX) {
        int scrollRange = (int) ((getChildCount() + 1) * getWidth());
        IBinder token = LauncherApplication.getInstance().getLauncher()
                .getWindowToken();
        if (DesktopConfig.sWallpaperScroll) {
            // When looping past either end, the offset is the overscroll share of one page step;
            // scrollX -360 with range 4320 and 5 pages gives 360 / (4320 / 4) = 0.333.
            if (DesktopConfig.sLoopSupport && (scrollX < 0 || scrollX > (getChildCount() - 1) * getWidth())) {
                if (scrollX < 0) {
                    mWallpaperManager.setWallpaperOffsetSteps(1.0f, 0);
                    mScrollOffsetRatio = ((float) -scrollX)
                            / (scrollRange / (getChildCount() - 1));
                    mWallpaperManager.setWallpaperOffsets(token, mScrollOffsetRatio, 0);
                } else {
                    scrollRange = (int) ((getChildCount() - 1) * getWidth());
                    mWallpaperManager.setWallpaperOffsetSteps(1.0f, 0);
                    mScrollOffsetRatio = 1.0f
                            - ((float) (scrollX - scrollRange))
                            / (scrollRange / (getChildCount() - 1));
                    mWallpaperManager.setWallpaperOffsets(token, mScrollOffsetRatio, 0);
                }
            } else {
                if (token != null) {
                    if (DesktopConfig.sLoopSupport) {
                        mWallpaperManager.setWallpaperOffsetSteps(1.0f
                                / (getChildCount() - 1), 0);
                        mScrollOffsetRatio = ((float) scrollX) / scrollRange;
                        mWallpaperManager.setWallpaperOffsets(token, mScrollOffsetRatio, 0);
                    } else {
                        mWallpaperManager.setWallpaperOffsetSteps(
                                1.0f / (getChildCount() - 1),
                                0);

                        mScrollOffsetRatio = Math.max(0.0f, Math.min(
                                (scrollX + getWidth() / 2.0f) / scrollRange, 1.0f));

                        if (mScrollOffsetRatio > 1.0f) {
                            mScrollOffsetRatio = -(mScrollOffsetRatio - 1.0f - 1.0f / (getChildCount() - 1));
                        } else if (mScrollOffsetRatio < 0.0f) {
                            mScrollOffsetRatio = 1.0f - 1.0f / (getChildCount() - 1)
                                    - mScrollOffsetRatio;
                        }

                        mWallpaperManager.setWallpaperOffsets(token, mScrollOffsetRatio, 0);
                    }
                }
            }
        }
    }

    /**
     * Updates the highlight and alpha of the pages around the center while scrolling. mCurrentPage
     * is shifted by calcScreenOffset for the neighbour lookups and restored at the end.
     */
    public void pageViewScroll(float deltaXRatio, float deltaYRatio, int curPageIdx, int pageCount) {
        if ((mCube != null && mEffectType == 7)
                || getEffectType() == 7) {
            mCube.pageViewScroll(deltaXRatio, deltaYRatio, curPageIdx, getCurrentPageIndex());
        }

        int screenOffset = calcScreenOffset();

        int oldCurrentPage = mCurrentPage;
        mCurrentPage = mCurrentPage + screenOffset;
        int screen = Math.max(0, Math.min(curPageIdx, getChildCount() - 1));
        // Pixel scroll position from page index and ratio; screen 2 with ratio -0.3 at width 720
        // gives 2.3 x 720 = 1656.
        updateWallpaperOffset((int) ((screen - deltaXRatio) * getWidth()));
        View3D curPage = getChildAt(mCurrentPage);
        int preIdx = getPreNextPageToCenterOfScreen(true);
        int nexIdx = getPreNextPageToCenterOfScreen(false);
        View3D prePage = getChildAt(preIdx);
        View3D nextPage = getChildAt(nexIdx);

        if (curPage != null) {
            curPage.show();
        }

        // A negative ratio scrolls toward the next page; at -0.3 the current page alpha is 0.7,
        // the next page alpha 0.3, and the highlight split falls at 0.7 of the page width.
        if (deltaXRatio < 0) {
            // 当前页面
            if (curPage instanceof CellLayout3D) {
                ((CellLayout3D) curPage).setHighLightParam(0,
                        1 + deltaXRatio, curPage.getWidth()
                                * (1 + deltaXRatio), curPage.getWidth() * (-deltaXRatio));
                ((CellLayout3D) curPage).setAlpha(1 + deltaXRatio);
            }
            // 后一页面
            if (nextPage instanceof CellLayout3D) {
                ((CellLayout3D) nextPage).setHighLightParam(1 + deltaXRatio, 1,
                        nextPage.getWidth() * (-deltaXRatio), 0);
                ((CellLayout3D) nextPage).setAlpha((Math.abs(deltaXRatio)));
            }
            View3D backPage = null;
            View3D leftPage = null;
            // Two further pages beyond the next one are styled the same way; an index of 0 or less
            // counts as no page.
            nexIdx = getPreNextPageToCenterOfScreen(nexIdx, 1,false);
            if (nexIdx > 0) {
                backPage = getChildAt(nexIdx);
                nexIdx = getPreNextPageToCenterOfScreen(nexIdx, 1, false);
                if (nexIdx > 0) {
                    leftPage = getChildAt(nexIdx);
                }
            }

            if (backPage instanceof CellLayout3D) {
                ((CellLayout3D) backPage).setHighLightParam(0,
                        1 + deltaXRatio, backPage.getWidth()
                                * (1 + deltaXRatio), backPage.getWidth() * (-deltaXRatio));
                 ((CellLayout3D) backPage).setAlpha(1 + deltaXRatio);
            }

            if (leftPage instanceof CellLayout3D) {
                ((CellLayout3D) leftPage).setHighLightParam(1 + deltaXRatio, 1,
                        leftPage.getWidth() * (-deltaXRatio), 0);
                 ((CellLayout3D) leftPage).setAlpha((Math.abs(deltaXRatio)));
            }
        } else {
            // A positive ratio scrolls toward the previous page, whose alpha equals the ratio
            // while the current page fades to one minus it.
            if (prePage instanceof CellLayout3D) {
                ((CellLayout3D) prePage).setHighLightParam(0,
                        deltaXRatio, prePage.getWidth()
                                * deltaXRatio, prePage.getWidth() * (1 - deltaXRatio));
                ((CellLayout3D) prePage).setAlpha(deltaXRatio * 1);
            }

            if (curPage instanceof CellLayout3D) {
                ((CellLayout3D) curPage).setHighLightParam(
                        deltaXRatio, 1, curPage.getWidth()
                                * (1 - deltaXRatio), 0);
                 ((CellLayout3D) curPage).setAlpha(1 * (1 - deltaXRatio));
            }
            View3D backPage = null;
            View3D leftPage = null;
            if (preIdx > 0) {
                backPage = getChildAt(preIdx);
                preIdx = getPreNextPageToCenterOfScreen(preIdx, 1, true);
                if (preIdx > 0) {
                    leftPage = getChildAt(preIdx);
                }
            }

            // 前一页面
            if (backPage instanceof CellLayout3D) {
                ((CellLayout3D) backPage).setHighLightParam(
                        deltaXRatio, 1, backPage.getWidth()
                                * (1 - deltaXRatio), 0);
                 ((CellLayout3D) backPage).setAlpha(1 * (1 - deltaXRatio));
            }

            // 前前一页面
            if (leftPage instanceof CellLayout3D) {
                ((CellLayout3D) leftPage).setHighLightParam(0,
                        deltaXRatio, leftPage.getWidth()
                                * deltaXRatio, leftPage.getWidth() * (1 - deltaXRatio));
                 ((CellLayout3D) leftPage).setAlpha(deltaXRatio * 1);
            }
        }

        SendMsgToAndroid.sendScrollWorkspaceMsg(
                Math.abs((int) ((screen - deltaXRatio) * getWidth())));
        mCurrentPage = oldCurrentPage;
    }

    /**
     * Reports the page's pixel offset, with the index clamped into the page range.
     */
    @Override
    public void onCurrentPageChanged(int currentPage) {
        int screen = Math.max(0, Math.min(currentPage, getChildCount() - 1));
        SendMsgToAndroid.sendScrollWorkspaceMsg((int)(screen * getWidth()));
    }

    /**
     * Removes every view on every page that findToRemoveLists reports for the package; widgets are
     * also unbound and their host views removed on the Android side before the database entry is
     * deleted.
     */
    private void removePackage(String packageNames) {
        if (packageNames != null) {
            int count = getChildCount();
            ArrayList<View3D> lists = new ArrayList<View3D>();
            for (int i = 0; i < count; ++i) {
                View3D v = getChildAt(i);
                if (v instanceof CellLayout3D) {
                    ((CellLayout3D) v).findToRemoveLists(lists, packageNames);
                    for (View3D removeView : lists) {
                        if (removeView instanceof MWidgetView3D) {
                            ItemInfo info = (ItemInfo) (removeView.getTag(0));
                            LauncherAppWidgetInfo widgetInfo = (LauncherAppWidgetInfo) info;
                            SendMsgToAndroid.unbindWidget(widgetInfo.appWidgetId);
                            SendMsgToAndroid.removeInCellLayout(widgetInfo.hostView, widgetInfo.screen);
                            Root3D.deleteFromDB(info);
                            removeView.removeFromParent();
                        } else if (removeView instanceof IconView3D) {
                            ItemInfo info = (ItemInfo) (removeView.getTag(0));
                            removeView.removeFromParent();
                            Root3D.deleteFromDB(info);
                        }
                    }
                }
            }
        }
    }

    public void removePackage(ArrayList<String> packageLists) {
        if (packageLists != null) {
            for (String pkgName : packageLists) {
                removePackage(pkgName);
            }
        }
    }

    public void updatePackages(ArrayList<ApplicationInfo> apps) {
        if (apps != null) {
            for (ApplicationInfo info : apps) {
                updateSinglePackage(info);
            }
        }
    }

    /**
     * Each page updates its own items for the changed application.
     */
    private void updateSinglePackage(ApplicationInfo app) {
        if (app != null) {
            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                View3D v = getChildAt(i);
                if (v instanceof CellLayout3D) {
                    ((CellLayout3D) v).updateSinglePackage(app);
                }
            }
        }
    }

    public void setIndicatorCurScreen(int curScreen) {
        mIndicator.setCurrentScreen(curScreen);
    }

    /**
     * With effect type 3, the current page swaps drawing position with the neighbour moving in:
     * the next page when user value 0 is negative, otherwise the previous page. mCurrentPage is
     * restored before every return.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        int screenOffset = calcScreenOffset();
        int oldCurrentPage = mCurrentPage;
        mCurrentPage = mCurrentPage + screenOffset;
        int preNextPageToCenterOfScreen = 0;
        // effect type 3 swaps the drawing order of the current page and its scrolling neighbour
        if (mEffectType == 3) {
            int preIdx = getPreNextPageToCenterOfScreen(true);
            preNextPageToCenterOfScreen = getPreNextPageToCenterOfScreen(false);
            // the shifted page index is only needed for the neighbour lookup
            int currentPage = mCurrentPage;
            mCurrentPage = oldCurrentPage;
            if (getUser(0) < 0) {
                if (preNextPageToCenterOfScreen > currentPage) {
                    if (i == currentPage) {
                        return preNextPageToCenterOfScreen;
                    } else if (i == preNextPageToCenterOfScreen) {
                        return currentPage;
                    }
                }
            } else {
                if (preIdx < currentPage) {
                    if (i == currentPage) {
                        return preIdx;
                    } else if (i == preIdx) {
                        return currentPage;
                    }
                }
            }
        }

        mCurrentPage = oldCurrentPage;
        preNextPageToCenterOfScreen = super.getChildDrawingOrder(childCount, i);
        return preNextPageToCenterOfScreen;
    }

    /**
     * Sends onDragExit to the folder icon last shown as hover target and forgets it.
     */
    private void cleanupAddToFolder() {
        if (mDragOverFolderIcon != null) {
        	if(mDragOverFolderIcon instanceof DropTarget3D){
        		 ((DropTarget3D)mDragOverFolderIcon).onDragExit(null, 0, 0, 0);
        	}
            mDragOverFolderIcon = null;
        }
    }

    /**
     * Cancels the pending folder creation alarm and sends onDragExit to the view it last marked.
     */
    private void cleanupFolderCreation() {
    	if (mDragFolderRingAnimator instanceof DropTarget3D) {
    		((DropTarget3D)mDragFolderRingAnimator).onDragExit(null, 0, 0, 0);
        }
        mFolderCreationAlarm.cancelAlarm();
    }

    /**
     * Switching to none only forgets the last reorder cell, while a pending reorder alarm is
     * cancelled only when cancelAlarm is true.
     */
    private void cleanupReorder(boolean cancelAlarm) {
        if (cancelAlarm) {
            mReorderAlarm.cancelAlarm();
        }
        mLastReorderX = -1;
        mLastReorderY = -1;
    }

    /**
     * Each new mode clears the feedback of the other modes; a repeated mode does nothing.
     */
    void setDragMode(int dragMode) {
        if (dragMode != mDragMode) {
            if (dragMode == DRAG_MODE_NONE) {
                cleanupAddToFolder();
                cleanupReorder(false);
                cleanupFolderCreation();
            } else if (dragMode == DRAG_MODE_ADD_TO_FOLDER) {
                cleanupReorder(true);
                cleanupFolderCreation();
            } else if (dragMode == DRAG_MODE_CREATE_FOLDER) {
                cleanupAddToFolder();
                cleanupReorder(true);
            } else if (dragMode == DRAG_MODE_REORDER) {
                cleanupAddToFolder();
                cleanupFolderCreation();
            }
            mDragMode = dragMode;
        }
    }

    /**
     * Set in the constructor from the icon size; each folder check returns false beyond it.
     */
    private float mMaxDistanceForFolderCreation;

    /**
     * True only when the drag center is close enough, the target cell holds a view other than the
     * dragged one, that view is not shown at a temporary cell, it carries a ShortcutInfo and the
     * dragged item type is 0 or 1. With considerTimeout set, mCreateUserFolderOnDrop must also be
     * true.
     */
    boolean willCreateUserFolder(ItemInfo info, CellLayout3D target, int[] targetCell, float distance,
            boolean considerTimeout) {

        boolean result = false;
        if(distance > mMaxDistanceForFolderCreation){
        	result = false;
        } else {
        // 源拖动对象所在目标区域中指定单元格的item,可能为空
        View3D dropOverView = target.getChildAt(targetCell[0], targetCell[1]);


        if (dropOverView != null) {
            final Object tag = dropOverView.getTag(0);
            if (tag instanceof ItemInfo) {
                final ItemInfo lp = (ItemInfo) tag;
                if (lp.useTmpCoords
                        && (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY)) {
                    return false;
                }
            }
        }

        boolean hasntMoved = false;

        final ItemInfo dragInfo = (ItemInfo) mDragView.getTag(0);

        if (dragInfo != null) {
            hasntMoved = dropOverView == mDragView;
        }

        if (dropOverView == null || hasntMoved || (considerTimeout && !mCreateUserFolderOnDrop)) {
            return false;
        }


        boolean aboveShortcut = (dropOverView.getTag(0) instanceof ShortcutInfo);

        // only applications and shortcuts can become part of a new folder
        boolean willBecomeShortcut = (info.itemType == 0 ||
                info.itemType == 1);

        result = aboveShortcut && willBecomeShortcut;
        }
        
        return result;
    }

    /**
     * True when the drag center is close enough and the target cell holds a FolderIcon3D that is
     * not shown at a temporary cell, unless the dragged info is a WidgetShortcutInfo.
     */
    boolean willAddToExistingUserFolder(Object dragInfo, CellLayout3D target, int[] targetCell,
            float distance) {
        boolean result = false;
        if(distance > mMaxDistanceForFolderCreation){
        	result = false;
        } else {
        
        View3D dropOverView = target.getChildAt(targetCell[0], targetCell[1]);

        if (dropOverView != null) {
            final Object tag = dropOverView.getTag(0);
            if (tag instanceof ItemInfo) {
                final ItemInfo lp = (ItemInfo) tag;
                if (lp.useTmpCoords && (lp.tmpCellX != lp.cellX || lp.tmpCellY != lp.cellY)) {
                    return false;
                }
            }
        }
        result = (dropOverView instanceof FolderIcon3D) && !(dragInfo instanceof WidgetShortcutInfo);
        }
        return result;
    }

    /**
     * @param newView 释放的source Object View3D
     * @param container item原来所在的container
     * @param target 目标CellLayout3D
     * @param targetCell 目标cell
     * @param distance 拖动中心到目标cell的距离
     * @param external 是从外部（true，widget，command）还是当前screen移来的item
     * @param dragList 拖动的对象列表
     */
    boolean createUserFolderIfNecessary(View3D newView, long container, CellLayout3D target,
            int[] targetCell, float distance, boolean external, ArrayList<View3D> dragList, Runnable postAnimationRunnable) {
        // Returns true when a folder is formed by handing the drag list to the occupant's onDrop.
        // The occupant must exist, the drag must have moved to another cell and
        // mCreateUserFolderOnDrop must be set; the flag is then consumed even if the tag checks
        // fail.
        boolean result = false;
        if(distance > mMaxDistanceForFolderCreation){
            result = false;
        } else {
        View3D dragView = dragList.get(0);
        View3D v = target.getChildAt(targetCell[0], targetCell[1]);

        boolean hasntMoved = false;

        final ItemInfo dragInfo = (ItemInfo) mDragView.getTag(0);

        if (dragInfo != null) {
            // The source page is the page in dragInfo.screen for an item whose container is -100,
            // otherwise the current page; dropping on the same cell of that page counts as not
            // moved.
            CellLayout3D cellParent = (CellLayout3D)getChildAt(getCurrentPage());
            if (dragInfo.container == -100) {
                cellParent = (CellLayout3D)getChildAt(dragInfo.screen);
            }

            hasntMoved = dragInfo.cellX == targetCell[0] && dragInfo.cellY == targetCell[1]
                    && cellParent == target;
        }

        //如果v为空或者位置没有移动或者mCreateUserFolderOnDrop为假时，不创建新文件夹
        if (v == null || hasntMoved
                || !mCreateUserFolderOnDrop) {
            return result;
        }
        
        mCreateUserFolderOnDrop = false;
        // Both the first dragged view and newView must carry a ShortcutInfo for the folder to
        // form.
        final boolean aboveShortcut = (dragView.getTag(0) instanceof ShortcutInfo);
        boolean willBecomeShortcut = (newView.getTag(0) instanceof ShortcutInfo);

        if (aboveShortcut && willBecomeShortcut) {

            //从外部（例如Widget, command）拖入的时候不移除拖动对象
            if (!external) {
            	// A view dragged within the workspace is detached before the folder takes it; an
            	// external one stays with its source.
            	mDragView.removeFromParent();
            }

            result = true;
            if (v instanceof DropTarget3D) {
            	DropTarget3D dropTarget3D = (DropTarget3D)v;
            	dropTarget3D.onDrop(dragList,0,0,getCurrentPage());
            }
        }
        }
        return result;
    
    }

    /**
     * Drops the dragged item into the folder found at the target cell.
     * 
     * @param newView View being dropped
     * @param target Where the drag is happening
     * @param targetCell The coordinates at which the drag is happening
     */
    boolean addToExistingFolderIfNecessary(View3D newView, CellLayout3D target, 
            int[] targetCell, float distance, ArrayList<View3D> dragList, boolean external) {
        // Only acts when mAddToExistingFolderOnDrop is set, and consumes the flag before checking
        // that the target is a FolderIcon3D and the item is not a WidgetShortcutInfo.
        boolean result = false;
        if(distance > mMaxDistanceForFolderCreation){
            result = false;
        } else {
        View3D d = dragList.get(0);
        View3D dropOverView = target.getChildAt(targetCell[0], targetCell[1]);

        if (!mAddToExistingFolderOnDrop) {
            return result;
        }

        mAddToExistingFolderOnDrop = false;
        final ItemInfo dragInfo = (ItemInfo) d.getTag(0);

        if (dropOverView instanceof FolderIcon3D) {
            FolderIcon3D fi = (FolderIcon3D)dropOverView;

            if (!(dragInfo instanceof WidgetShortcutInfo)) {

                // 从外部（例如Widget, command）拖入的时候不移除拖动对象
                if (!external) {
                	mDragView.removeFromParent();
                }

                fi.onDrop(dragList , 0,0,0);

                result = true;
                Log.d(TAG, "addToExistingFolderIfNecessary: fi = " + fi + ", d = " + d );
            }
        }
    }
        return result;
    }


    private int[] findNearestArea(int pixelX, int pixelY, int spanX, int spanY, CellLayout3D layout,
        int[] recycle) {
        return layout.findNearestArea(pixelX, pixelY, spanX, spanY, recycle);

    }

    /**
     * Folder creation wins: when it is pending in none mode the zero-delay alarm is armed and
     * nothing else runs. Otherwise a folder target switches to add-to-folder mode, and a folder
     * mode whose condition no longer holds falls back to none.
     */
    private void manageFolderFeedback(ItemInfo info, CellLayout3D targetLayout, int[] targetCell,
            float distance, View3D dragOverView) {
        boolean userFolderPending = willCreateUserFolder(info, targetLayout, targetCell, distance,
                false);
        if (mDragMode == DRAG_MODE_NONE && userFolderPending
                && !mFolderCreationAlarm.alarmPending()) {
            FolderCreationAlarmListener fa = new FolderCreationAlarmListener(targetLayout,
                    targetCell[0], targetCell[1]);
            mFolderCreationAlarm.setOnAlarmListener(fa);
            mFolderCreationAlarm.setAlarm(FOLDER_CREATION_TIMEOUT);
            return;
        }

        boolean willAddToFolder = willAddToExistingUserFolder(info, targetLayout, targetCell,
                distance);

        if (willAddToFolder && mDragMode == DRAG_MODE_NONE) {
            // The folder icon gets onDragOver and the cell outlines are cleared, so only the
            // folder feedback shows.
            mDragOverFolderIcon = ((FolderIcon3D)dragOverView);
            mDragOverFolderIcon.onDragOver(null, 0, 0, 0);
            if (targetLayout != null) {
                targetLayout.clearDragOutlines();
            }
            setDragMode(DRAG_MODE_ADD_TO_FOLDER);
            return;
        }

        if (mDragMode == DRAG_MODE_ADD_TO_FOLDER && !willAddToFolder) {
            setDragMode(DRAG_MODE_NONE);
        }
        if (mDragMode == DRAG_MODE_CREATE_FOLDER && !userFolderPending) {
            setDragMode(DRAG_MODE_NONE);
        }
    }

    /** page开始移动时删除mDragTargetLayout */
    @Override
    protected void onPageBeginMoving() {
        // Dropping the target layout clears the hover feedback, and mPageMoving makes onDragOver
        // return early until the move ends.
        super.onPageBeginMoving();
        mPageMoving = true;
        setCurrentDropLayout(null);
        mCubeEnable = true;

        if (mCube != null && (mEffectType == 7 || getEffectType() == 7)) {
            mCube.onPageBeginMoving();
        }
    }

    /** page停止移动时的操作 */
    @Override
    protected void onPageEndMoving() {
        // Hover handling in onDragOver resumes and the cube stops being drawn.
        super.onPageEndMoving();
        mPageMoving = false;
        mCubeEnable = false;

        if (mCube != null && (mEffectType == 7 || getEffectType() == 7)) {
            mCube.onPageEndMoving();
        }
    }

    /**
     * Widgets reserve their block, record the cell, ask the Android side to add the widget and
     * dispose the dragged view, returning true. Other items first try folder creation or addition
     * with the source view kept, then take a 1x1 area and fly in from the drop point; on failure
     * they are restyled with the dockbar cell info and a title for container -101.
     */
    private boolean onDropExternal(int[] touchXY, ItemInfo dragInfo,
            CellLayout3D cellLayout, boolean insertAtFirst, ArrayList<View3D> dragList) {
        if (dragInfo instanceof WidgetShortcutInfo) {
            View3D view = dragList.get(0);
            if (view != null) {
                mTargetCell = cellLayout.createArea((int)mDragViewVisualCenter[0],
                        (int)mDragViewVisualCenter[1], dragInfo.spanX,
                        dragInfo.spanY, dragInfo.spanX, dragInfo.spanY, null, mTargetCell, null,
                        2);
                dragInfo.cellX = mTargetCell[0];
                dragInfo.cellY = mTargetCell[1];
                SendMsgToAndroid.addWidgetFromDrop((WidgetShortcutInfo)dragInfo);
                view.clearTween();
                view.removeFromParent();
                view.dispose();
                return true;
            }
        }
        ItemInfo info = dragInfo;

        int spanX = info.spanX;
        int spanY = info.spanY;
        
        // The temporary cell starts equal to the current cell before any area is searched.
        info.tmpCellX = info.cellX;
        info.tmpCellY = info.cellY;
        int screen = getViewIndex(cellLayout);
        View3D view = dragList.get(0);
        if (touchXY != null) {
            mTargetCell = findNearestArea(touchXY[0], touchXY[1], spanX, spanY, cellLayout,
                    mTargetCell);
            float distance = cellLayout.getDistanceFromCell(mDragViewVisualCenter[0],
                    mDragViewVisualCenter[1], mTargetCell);
            if (createUserFolderIfNecessary(view, -100L, cellLayout,
                    mTargetCell, distance, true, dragList, null)) {
                return true;
            }
            if (addToExistingFolderIfNecessary(view, cellLayout, mTargetCell,
                    distance, dragList, true)) {
                return true;
            }
        }

        // Without a touch point the first free 1x1 cell is used instead of an area near the visual
        // center.
        if (touchXY != null) {
            mTargetCell = cellLayout.createArea((int)mDragViewVisualCenter[0],
                    (int)mDragViewVisualCenter[1], 1, 1, 1, 1, null, mTargetCell, null,
                    2);
        } else {
            cellLayout.findCellForSpan(mTargetCell, 1, 1);
        }

        IconView3D iv = (IconView3D)view;
        iv.setCellInfo(Config.sDesktopCellInfo);
        iv.setTitleWithItemInfo(-100, iv.getItemInfo());
        // The drop point is the view's origin measured at scale 1.2, converted into workspace
        // coordinates, so the fly-in starts where the enlarged view was shown.
        mPoint.set(0, 0);
        view.setScale(1.2f, 1.2f);
        view.toParentCoordinates(mPoint);
        view.setScale(1.0f, 1.0f);
        toLocalCoordinates(mPoint);
        // The cell from createArea is passed as cell coordinates, and the recorded screen is set
        // on success.
        boolean success = addInScreen(view, screen, mTargetCell[0], mTargetCell[1], info.spanX, info.spanY,
                insertAtFirst);
        if (success) {
            view.setScale(1.2f, 1.2f);
            // The view starts at the drop point at scale 1.2 and moves to its cell while shrinking
            // to 1 over 0.5 s.
            Timeline tween = Timeline.createParallel().beginParallel()
                    .push(view.obtainTween(View3D.TA.POS_XYZ,
                            Cubic.OUT, 0.5f, view.getX(), view.getY(), getZ()))
                    .push(view.obtainTween(View3D.TA.SCALE_XYZ,
                            Linear.INOUT, 0.5f, 1.0f, 1.0f, 1.0f)).end();
            view.setPosition(mPoint.x, mPoint.y, 0);
            tween.start(sTm);
            Root3D.addOrMoveDB(info, -100);
            startDropAnimation(info.screen, view);
        } else {
            IconView3D iv1 = (IconView3D)view;
            iv1.setCellInfo(Config.sDockbarCellInfo);
            iv1.setTitleWithItemInfo(-101, iv1.getItemInfo());
        }

        return success;
    }
    
    /**
     * Fills cellXY with the first block of the current page that fits the span and reports whether
     * one exists.
     */
    public boolean hasBlockToAddViewForPreviewMenu(int[] cellXY,
            int spanX, int spanY) {
        boolean re = getCurrentCellLayout().findCellForSpan(cellXY, spanX,
                spanY);
        return re;
    }
    
    public boolean hasBlockToAddViewForPreviewMenu(int spanX, int spanY) {
        int[] cellXY = new int[2];
        boolean re = getCurrentCellLayout().findCellForSpan(cellXY, spanX,
                spanY);
        return re;
    }

	/**
	 * Snaps to the page the indicator marks as current, taking SNAPTOPAGEDURATION per page of
	 * distance, so four pages take 0.4 s; touches are ignored until the runnable clears the flag.
	 */
	public void snapToHomePage() {
		if (!mMovingTohomePage) {
			if(mIndicator.getCurrentScreen() != getCurrentPageIndex()){
				int dur = Math.abs(mIndicator.getCurrentScreen() - getCurrentPageIndex());
				mMovingTohomePage = true;
				snapToPage(mIndicator.getCurrentScreen(), new Runnable() {
					@Override
					public void run() {
						mMovingTohomePage = false;
					}
				} , SNAPTOPAGEDURATION * dur);
			}
		} else {
			Log.i(TAG, "moving to home page");
		}
	}

	public void bindAppsAdded(ArrayList<ApplicationInfo> apps) {
		for (ApplicationInfo info : apps) {
			addApplicationToDesktop(info);
		}
	}
	
	/**
	 * Collects shortcuts on all pages whose intent has the boolean extra EXTRA_ICON_FIXED set to
	 * true; each child is cast to CellLayout3D.
	 */
	private ArrayList<ShortcutInfo> findFirmShortcutInfos(){
	    ArrayList<ShortcutInfo> result = new ArrayList<ShortcutInfo>();
	    int count = getChildCount();
	    for (int i = 0; i < count; ++i) {
	        CellLayout3D cl = (CellLayout3D)getChildAt(i);
	        if (cl != null) {
	            int num = cl.getChildCount();
	            for (int j = 0; j < num; ++j) {
	                ItemInfo info = (ItemInfo)cl.getChildAt(j).getTag(0);
	                if (info instanceof ShortcutInfo) {
                        ShortcutInfo st = (ShortcutInfo)info;
	                    boolean fixed = false;
                        if (st.intent != null) {
                            fixed = st.intent.getBooleanExtra("EXTRA_ICON_FIXED", false);
                        }
                        if (fixed){
	                        result.add(st);
	                    }
	                }
	            }
	        }
	    }
	    return result;
	}

	/**
	 * When a fixed shortcut whose component passes FirmApplication.isFirmApplication shares the
	 * package of this item's component, that shortcut is retargeted to this component and saved,
	 * and true tells the caller not to add a new view. Only the first match is changed.
	 */
	private boolean updateFirmShortcut(ShortcutInfo info) {
        if (info != null) {
            String pkg = null;
            String cls = null;
            if (info.intent != null) {
                ComponentName cn = info.intent.getComponent();
                if (cn != null) {
                    pkg = cn.getPackageName();
                    cls = cn.getClassName();
                }
            }
            ArrayList<ShortcutInfo> firm = findFirmShortcutInfos();
            for (ShortcutInfo st : firm) {
                if (st.intent != null) {
                    ComponentName cmpn = st.intent.getComponent();
                    if (FirmApplication.isFirmApplication(cmpn)) {
                        if (cmpn != null && pkg != null && pkg.equals(cmpn.getPackageName())) {
                            ComponentName newcp = new ComponentName(pkg, cls);
                            st.intent.setComponent(newcp);
        					ContentValues values = new ContentValues();
        					st.updateIntent(values);
        					LauncherModel.updateItemInDatabaseHelper(LauncherApplication.getInstance(), values, st, "updateItemInDatabase");
                            Log.e(TAG, "st.intent=" + st.intent.toURI());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }
	
	/**
	 * Same retargeting as the ShortcutInfo overload, driven by an ApplicationInfo.
	 */
	private boolean updateFirmShortcut(ApplicationInfo info) {
        if (info != null) {
            String pkg = null;
            String cls = null;
            if (info.intent != null) {
                ComponentName cn = info.intent.getComponent();
                if (cn != null) {
                    pkg = cn.getPackageName();
                    cls = cn.getClassName();
                }
            }
            ArrayList<ShortcutInfo> firm = findFirmShortcutInfos();
            for (ShortcutInfo st : firm) {
                if (st.intent != null) {
                    ComponentName cmpn = st.intent.getComponent();
                    if (FirmApplication.isFirmApplication(cmpn)) {
                        if (cmpn != null && pkg != null && pkg.equals(cmpn.getPackageName())) {
                            ComponentName newcp = new ComponentName(pkg, cls);
                            st.intent.setComponent(newcp);
                            ContentValues values = new ContentValues();
                            st.updateIntent(values);
                            LauncherModel.updateItemInDatabaseHelper(LauncherApplication.getInstance(), values, st, "updateItemInDatabase");
                            Log.e(TAG, "st.intent=" + st.intent.toURI());
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

	/**
	 * Places a new app after sBindAppStartScreen, which defaults to 1 when negative. If the last
	 * page has items, a free cell there is used, or the bottom-left cell of a new page. If the
	 * last page is empty, the page before it is tried, and its bottom-left cell is used when that
	 * page is before the start index or has no room.
	 */
	private synchronized void addApplicationToDesktop(ApplicationInfo info) {
		if (!updateFirmShortcut(info)) {
			CellLayout3D cellLayout;
			ShortcutInfo shortcutInfo = info.makeShortcut();
			View3D view = ViewUtil.createIconView3DDesktop(shortcutInfo);

			// 检测有没有之前添加的地方
			int count = getChildCount();

			int start_index = DesktopConfig.sBindAppStartScreen;
			if (start_index < 0) {
				start_index = 1;
			}
			if (start_index < count) {
				int screenToInsert = count - 1;

				cellLayout = (CellLayout3D) getChildAt(screenToInsert);

				// 不是空屏
				if (cellLayout.getChildCount() != 0) {
					boolean founded = cellLayout.findCellForSpan(mTargetCell,
							shortcutInfo.spanX, shortcutInfo.spanY);
					if (!founded) {
						// The fallback cell is the first column of the bottom row.
						mTargetCell[0] = 0;
						mTargetCell[1] = DesktopConfig.sCellCountY - 1;

						// 需要添加新的屏
						screenToInsert++;
						cellLayout = new CellLayout3D("celllayout"
								+ getChildCount());
						addView(cellLayout);
					}
				} // 是空屏
				else {
					// An empty last page is kept in reserve while the page before it is tried
					// first; with start 1 and four pages of which page 3 is empty, page 2 is used
					// if it has room.
					screenToInsert--;
					if (screenToInsert < start_index) {
						// A new array replaces the shared mTargetCell here.
						mTargetCell = new int[2];
						mTargetCell[0] = 0;
						mTargetCell[1] = DesktopConfig.sCellCountY - 1;
					} else {
						cellLayout = (CellLayout3D) getChildAt(screenToInsert);

						boolean founded = cellLayout.findCellForSpan(
								mTargetCell, shortcutInfo.spanX,
								shortcutInfo.spanY);
						if (!founded) {
							mTargetCell[0] = 0;
							mTargetCell[1] = DesktopConfig.sCellCountY - 1;

							// 使用后面的空屏
							screenToInsert++;
							cellLayout = (CellLayout3D) getChildAt(screenToInsert);
						}
					}
				}
			} else {
				mTargetCell = new int[2];
				mTargetCell[0] = 0;
				mTargetCell[1] = DesktopConfig.sCellCountY - 1;
				// 需要添加新的屏
				cellLayout = new CellLayout3D("celllayout" + getChildCount());
				addView(cellLayout);
			}

			if (cellLayout != null) {
				// The screen comes from the page's actual index, so it matches a page appended
				// just above.
				shortcutInfo.screen = getViewIndex(cellLayout);
				shortcutInfo.cellX = mTargetCell[0];
				shortcutInfo.cellY = mTargetCell[1];

				addInScreen(view, shortcutInfo.screen, shortcutInfo.cellX,
						shortcutInfo.cellY, false);
				Root3D.addOrMoveDB(shortcutInfo,
						-100);
			}
		}
	}
	
	/**
	 * For every icon the cached entry is dropped and rebuilt from its intent; folders rebuild each
	 * content entry and then report their contents as changed.
	 */
	public void repackIcon() {
		IconCache iconCache = LauncherApplication.getInstance().getIconCache();
		for (int i = 0; i < getChildCount(); i++) {
			View3D child = getChildAt(i);
			if (child instanceof CellLayout3D) {
				int itemCount = ((CellLayout3D) child).getChildCount();
				for (int j = 0; j < itemCount; j++) {
					View3D view = ((CellLayout3D) child).getChildAt(j);
					if (view instanceof IconView3D) {
						ItemInfo itemInfo = ((IconView3D) view).getItemInfo();
						if (itemInfo instanceof ApplicationInfo) {
							Intent intent = ((ApplicationInfo) itemInfo).intent;
							if (intent != null) {
								ComponentName component = intent.getComponent();
								iconCache.remove(component);
								iconCache.updateIcon(itemInfo, intent);
							}
						} else if (itemInfo instanceof ShortcutInfo) {
							Intent intent = ((ShortcutInfo) itemInfo).intent;
							ComponentName component = ((ShortcutInfo) itemInfo).intent
									.getComponent();
							if (component != null) {
								iconCache.remove(component);
								iconCache.updateIcon(itemInfo, intent);
							}
						}else if (itemInfo instanceof FolderInfo) {
                            ArrayList<ShortcutInfo> contents =((FolderInfo) itemInfo).contents;
                            int size = contents.size();
                            ShortcutInfo si;
                            for (int k=0;k<size;k++){
                            	si=contents.get(k);
                            	iconCache.remove(si.intent.getComponent());
                            	iconCache.updateIcon(si, si.intent);
                            }
							((FolderInfo) itemInfo).itemsChanged();
						}
					}
				}
			}
		}

	}

	/**
	 * Reapplies the item info and packed icon region of application and shortcut icons, hiding and
	 * clearing the background where the item does not need one, then passes the theme to the
	 * indicator.
	 */
	public void onThemeChanged(String themePkgName, IconCache iconCache) {
		for (int i = 0; i < getChildCount(); i++) {
			View3D child = getChildAt(i);
			if (child instanceof CellLayout3D) {
				int itemCount = ((CellLayout3D)child).getChildCount();
				for (int j = 0; j < itemCount; j++) {
					View3D view = ((CellLayout3D)child).getChildAt(j);
					if (view instanceof IconView3D) {
						ItemInfo itemInfo = ((IconView3D)view).getItemInfo();
						if (itemInfo instanceof ApplicationInfo) {
							((IconView3D)view).setItemInfo(itemInfo);
							((IconView3D)view).setIconBgVisible(itemInfo.requiresBg);
                            if (!itemInfo.requiresBg){
                                ((IconView3D)view).setIconBgTr(null);
                            }
 							((IconView3D)view).setIconTr(
									PackerUtil.findIconRegion((ApplicationInfo)itemInfo));
						} else if (itemInfo instanceof ShortcutInfo) {
							((IconView3D)view).setItemInfo(itemInfo);
							((IconView3D)view).setIconBgVisible(itemInfo.requiresBg);
                            if (!itemInfo.requiresBg){
                                ((IconView3D)view).setIconBgTr(null);
                            }
							((IconView3D)view).setIconTr(
									PackerUtil.findIconRegion((ShortcutInfo)itemInfo));
						}
					}
				}
			}
		}
		mIndicator.onThemeChanged(themePkgName, iconCache);
	}
	
	/**
	 * Arms the drop end animation for the given page; an out-of-range screen leaves any pending
	 * drop alarm untouched.
	 */
	public void startDropAnimation(int screen, View3D dropView) {
		if (screen >= 0 && screen < getChildCount()) {
			CellLayout3D cl =(CellLayout3D) getChildAt(screen);
			mDropAlarm.cancelAlarm();
			mDropAlarm.setOnAlarmListener(new DropAlarmListener(cl, dropView));
			mDropAlarm.setAlarm(ENDDROP_ANIMATION_TIMEOUT);
		}
	}

	@Override
	public void draw(SpriteBatch batch, float parentAlpha, boolean tranform) {
		// The cube is drawn under the pages while effect 7 is moving and no zoom is active.
		if (!hasZoomed && mCubeEnable && mCube.isVisible()
				&& getEffectType() == 7) {
			if (mIsPreview) {
				float height = mCube.getHeight();
				// In preview mode the cube is squeezed to the editing area; height 1000 with
				// bottom padding 40, top padding 30 and indicator 20 gives (1000 - 100 + 20) /
				// 1000 = 0.92, and the scale is reset after drawing.
				float scaley = (height
						- (DesktopConfig.sEditingScreenBottomPadding + DesktopConfig.sEditingScreenTopPadding * 2) + getIndicatorHeight())
						/ height;
				mCube.setCubleScale(1.0f, scaley);
				mCube.draw(batch, parentAlpha, tranform);
				mCube.setCubleScale(1.0f, 1.0f);
			} else {
				mCube.draw(batch, parentAlpha, tranform);
			}
		}
		super.draw(batch, parentAlpha, tranform);
	}
	
	protected void onEffectTypeChanged(int type, boolean isRandom) {
		if (mCube != null) {
			mCube.onEffectTypeChanged(type);
		}
	}
	
	/**
	 * Animates one page forward over 1 s with MySine; on completion the user value and tween are
	 * reset and the current page is set again to settle the layout.
	 */
	public void effectSnapToPage() {
		final Workspace3D d = this;
		this.snapToPageEffect(getCurrentPage() + 1, 1.0f, MySine.INOUT,
				new TweenCallback() {
					@Override
					public void onEvent(int type, BaseTween<?> source) {
						if (type == TweenCallback.COMPLETE) {
							setUser(0, 0);
							clearTween();
							d.setCurrentPage(d.getCurrentPage());
							invalidate();
						} else {
							Workspace3D.this.invalidate();
						}
					}
				});
	}
    
     /**
      * Runs the layout's drop end animation for the dropped view when mDropAlarm fires.
      */
     class DropAlarmListener implements Alarm.OnAlarmListener {
        private CellLayout3D mCellLayout;
        private View3D mDragView;

        public DropAlarmListener(CellLayout3D cellLayout, View3D dragView) {
            mCellLayout = cellLayout;
            mDragView = dragView;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            if (mCellLayout != null)
                mCellLayout.startDropEndAnimation(mDragView);
        }
    }

    /**
     * Marks the cell's view as folder-creation target and switches to DRAG_MODE_CREATE_FOLDER.
     */
    class FolderCreationAlarmListener implements Alarm.OnAlarmListener {
        CellLayout3D layout;
        int cellX;
        int cellY;

        public FolderCreationAlarmListener(CellLayout3D layout, int cellX, int cellY) {
            this.layout = layout;
            this.cellX = cellX;
            this.cellY = cellY;
        }

        public void onAlarm(Alarm alarm) {
            // Determine the view under the target cell at the time of the alarm - it could have
            // changed by then.
        	mDragFolderRingAnimator = layout.getChildAt(cellX, cellY);

            if(mDragFolderRingAnimator instanceof DropTarget3D){
            	DropTarget3D mTarget3d = (DropTarget3D)mDragFolderRingAnimator;   
            	mTarget3d.onDragOver(null,cellX,cellY,getCurrentPage());
            }
            // Cell outlines are cleared so only the folder feedback shows.
            layout.clearDragOutlines();
            setDragMode(DRAG_MODE_CREATE_FOLDER);
        }
    }

    /**
     * Rearranges the target layout to make room at the hovered cell. It reads the workspace's
     * current mDragViewVisualCenter and mDragTargetLayout when it fires, and records the cell in
     * mLastReorderX and mLastReorderY so the same cell does not arm another reorder.
     */
    class ReorderAlarmListener implements Alarm.OnAlarmListener {
        float[] dragViewCenter;
        int minSpanX, minSpanY, spanX, spanY;
        View3D child;
        View3D dragView;

        public ReorderAlarmListener(float[] dragViewCenter, int minSpanX, int minSpanY, int spanX,
                int spanY, View3D dragView, View3D child) {
            this.dragViewCenter = dragViewCenter;
            this.minSpanX = minSpanX;
            this.minSpanY = minSpanY;
            this.spanX = spanX;
            this.spanY = spanY;
            this.child = child;
            this.dragView = dragView;
        }

        public void onAlarm(Alarm alarm) {
            int[] resultSpan = new int[2];
            mTargetCell = findNearestArea((int)mDragViewVisualCenter[0],
                    (int)mDragViewVisualCenter[1], spanX, spanY, mDragTargetLayout,
                    mTargetCell);
            mLastReorderX = mTargetCell[0];
            mLastReorderY = mTargetCell[1];

            mTargetCell = mDragTargetLayout.createArea((int)mDragViewVisualCenter[0],
                    (int)mDragViewVisualCenter[1], minSpanX, minSpanY, spanX,
                    spanY, child, mTargetCell, resultSpan, 0);
            
            // A found area enters reorder mode; otherwise the temporary shifts are undone.
            if (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) {
                setDragMode(DRAG_MODE_REORDER);
            } else {
                mDragTargetLayout.revertTempState();
            }

            // The outline is drawn resized when createArea returned a span other than the
            // requested one.
            boolean resize = resultSpan[0] != spanX || resultSpan[1] != spanY;

            if (mTargetCell[0] >= 0 && mTargetCell[1] >= 0) {
                mDragTargetLayout.visualizeDropLocation(child, null,
                        (int)mDragViewVisualCenter[0], (int)mDragViewVisualCenter[1], mTargetCell[0],
                        mTargetCell[1], resultSpan[0], resultSpan[1], resize, new Point(),
                        new Rect());
            }
        }
    }
    
    
    /**
     * Each firing clears hover state, turns one page and re-arms, so the pages keep turning every
     * SWITCH_PAGE_DURATION while the drag stays at the border; leaving the zone, exiting or
     * dropping cancels it.
     */
    class ScrollPageAlarmListener implements Alarm.OnAlarmListener {

        private ArrayList<View3D> mDragList;
        private int mDirection; // 0  left 1 right


        public ScrollPageAlarmListener(ArrayList<View3D> dragList, int direction) {
            mDirection = direction;
            mDragList = dragList;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            if (mDirection == SCROLL_DIR_LEFT) { // 左边界
                cleanState(mDragList, 0, 0, getCurrentPage());
                snapToPage(getCurrentPage() - 1);
                if (!mScrollPageAlarm.alarmPending()) {
                    ScrollPageAlarmListener onAlarmListener = new ScrollPageAlarmListener(mDragList, 0);
                    mScrollPageAlarm.setOnAlarmListener(onAlarmListener);
                    mScrollPageAlarm.setAlarm(SWITCH_PAGE_DURATION);
                }
            } else if (mDirection == SCROLL_DIR_RIGHT) { // 右边界
                cleanState(mDragList, 0, 0, getCurrentPage());
                snapToPage(getCurrentPage() + 1);
                ScrollPageAlarmListener onAlarmListener = new ScrollPageAlarmListener(mDragList, 1);
                mScrollPageAlarm.setOnAlarmListener(onAlarmListener);
                mScrollPageAlarm.setAlarm(SWITCH_PAGE_DURATION);
            }
        }
    }

	/**
	 * True when any page reports a widget with this id.
	 */
	public boolean specialWidgetHasAdded(int widgetId) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View3D v =  getChildAt(i);
			if (v instanceof CellLayout3D) {
				if (((CellLayout3D) v).specialWidgetHasAdded(widgetId)) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * True when any page reports a widget for this component; a null component gives false.
	 */
	public boolean specialWidgetHasAdded(ComponentName cmp) {
		if (cmp != null) {
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				View3D v =  getChildAt(i);
				if (v instanceof CellLayout3D) {
					if (((CellLayout3D)v).specialWidgetHasAdded(cmp)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	 /**
	  * True when any page reports a fake view for this component.
	  */
	 public boolean specialFakeViewHasAdded(ComponentName cmp) {
		    int count = getChildCount();
            for (int i = 0; i < count; i++) {
                View3D v =  getChildAt(i);
                if (v instanceof CellLayout3D) {
                    if (((CellLayout3D)v).specialFakeViewHasAdded(cmp)) {
                        return true;
                    }
                }
            }
            return false;
	}

    /**
     * Page looping follows DesktopConfig.sLoopSupport, read at each call.
     */
    public static class WorkspaceConfig extends PageView.ConfigAdapter {
        public boolean loopSupport() {
            return DesktopConfig.sLoopSupport;
        }
    }

}
