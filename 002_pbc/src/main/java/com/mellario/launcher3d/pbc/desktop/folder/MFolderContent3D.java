/*
 * Shows a folder's items in a vertically scrolling grid and acts as the drop target for reordering
 * them. setFolderItemSize sizes the view around the grid and decides whether a scroll bar is
 * needed; when it is, dispatchDraw clips the grid to the padded area, and the touch handlers turn
 * vertical drags into setScrollY calls. Drag callbacks schedule Alarm listeners for delayed icon
 * swaps, edge auto-scroll and re-adding a dropped icon. After a drag exits or a drop,
 * updateFoldreItemIndex rewrites the FolderInfo contents order to match the grid.
 */
package com.mellario.launcher3d.pbc.desktop.folder;

import android.graphics.Bitmap;
import android.util.Log;

import aurelienribon.tweenengine.TweenCallback;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Pools;
import com.mellario.launcher3d.pbc.desktop.Alarm;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.style.miui.R;
import com.mellario.launcher3d.pbc.util.TextureRegionUtil;
import com.mellario.util.ULog;
import com.mellario.view.TouchEvent;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;
import com.mellario.widget.drag.DropTarget3D;

import java.util.ArrayList;

/**
 * Folder content view holding the vertically scrollable folder item grid.
 */
public class MFolderContent3D extends ViewGroup3D implements DropTarget3D {
    public static final String TAG = "MFolderContent3D";
    public static final boolean DEBUG = false;

    /**
     * Delay handed to mReorderAlarm, so a swap fires only after the drag has rested over one cell
     * for this long.
     */
    public static final int REORDER_TIME = 100;
    /**
     * Delay between auto-scroll steps while a dragged icon sits near the top or bottom edge.
     */
    public static final int SCROLL_MOVE_TIME = 5;

    private MFolderItemSlideGridView mFolderItem = null;

    /**
     * Set only when the grid has more rows than fit, and then it enables clipping, scroll-by-touch
     * and edge auto-scroll; mDisplayScrollBar only controls whether the bar is drawn right now.
     */
    private boolean mShowScrollBar = false;
    private boolean mDisplayScrollBar = false;
    private TextureRegion mScrollBar = null;
    private boolean mContentEditMOde = false;
    /**
     * Cell the dragged icon occupied at the last onDragOver; FolderItemAlarm reads it when it
     * fires, so it always swaps against the latest value.
     */
    private int[] mDropCell = new int[2];
    private Alarm mReorderAlarm = new Alarm();
    private FolderItemAlarm mFolderItemAlarm = new FolderItemAlarm();
    private NinePatch mSelectBackground;
    /**
     * Set by setFolderItemSize when the full maximum height is requested, which makes onDraw draw
     * the nine-patch background even outside edit mode.
     */
    private boolean isALLDisplaySelectBg = false;
    private Alarm mScrollAlarm = new Alarm();
    /**
     * Per-step scroll amount for edge auto-scroll: +3 near the top edge, -3 near the bottom, set
     * in checkScrollToNextPage.
     */
    private int mScrollDistance = 0;
    private Alarm.OnAlarmListener mAlarmListener = new Alarm.OnAlarmListener() {
        @Override
        public void onAlarm(Alarm alarm) {
            // setScrollY returns false while no bound was hit, so the alarm re-arms itself and
            // keeps scrolling until the content reaches an end or the alarm is cancelled.
            if (!setScrollY(mScrollDistance)) {
                mDisplayScrollBar = true;
                mScrollAlarm.cancelAlarm();
                mScrollAlarm.setOnAlarmListener(mAlarmListener);
                mScrollAlarm.setAlarm(SCROLL_MOVE_TIME);
            }
        }
    };
    private FolderInfo mFolderInfo;
    private Alarm mReAddAlarm = new Alarm();
    private RaddViewListener mRaddViewListener = new RaddViewListener();

    public MFolderContent3D(String name) {
        super(name);
        // The grid is the only child this view adds itself; all item views go into it.
        mFolderItem = new MFolderItemSlideGridView("folder item");
        mFolderItem.setScroolOrientation(MFolderItemSlideGridView.SCROLL_VERTICAL);
        addView(mFolderItem);
    }

    /**
     * Takes its available height from the view's current height, so the caller must set the bounds
     * before calling; the result then replaces the bounds.
     */
    public void setFolderItemSize(int size, boolean isMaxHight) {
        mSelectBackground = TextureRegionUtil.createNinePatchFromRes(R.drawable.folder_content_bg);
        // The bottom pad is added to whatever bottom padding is already set, while left, right and
        // top are replaced by the nine-patch pads.
        mPaddingBottom = (int) mSelectBackground.getPadBottom() + mPaddingBottom;
        mPaddingLeft = (int) mSelectBackground.getPadLeft();
        mPaddingRight = (int) mSelectBackground.getPadRight();
        mPaddingTop = (int) mSelectBackground.getPadTop();

        mFolderItem.setFolderItemSize(size);

        int maxdisplayhight = (int) (getHeight() - (mPaddingTop + mPaddingBottom));
        int mMaxFolderVisibleRows = mFolderItem.getDisplayMaxRows(maxdisplayhight);
        // Visible rows are capped at what fits; for example 3 fitting rows and a 5-row grid give
        // 3, a 2-row grid gives 2.
        int colSize = Math.min(mMaxFolderVisibleRows, mFolderItem.getCountY());

        // Asking for the maximum height forces the full row count even when the grid has fewer
        // rows, and turns on the background.
        if (isMaxHight) {
            colSize = mMaxFolderVisibleRows;
            isALLDisplaySelectBg = true;
        } else {
            isALLDisplaySelectBg = false;
        }

        int hight = mFolderItem.getDesiredHeightForRows(colSize) + mPaddingTop + mPaddingBottom;
        int wight = mFolderItem.getDesiredWidthForColumns(mFolderItem.getDisplayMaxCols())
                + mPaddingLeft + mPaddingRight;

        // More rows than fit means scrolling; the view widens by the scroll bar background width
        // so the bar sits to the right of the grid.
        if (mFolderItem.getCountY() > mMaxFolderVisibleRows) {
            mShowScrollBar = true;
            mScrollBarBgWidth = Config.FolderConfig.sFolderScrollBarBGWidth;
            wight += mScrollBarBgWidth;
        } else {
            mScrollBarBgWidth = 0;
            mShowScrollBar = false;
        }
        // Bounds must be set before the grid is positioned, because both position lines read
        // getWidth and getHeight.
        setBounds(0, 0, wight, hight);

        // Centres the grid horizontally inside the width left after padding and the scroll bar
        // area.
        float startx = (getWidth() - mFolderItem.getWidth() - mPaddingLeft - mPaddingRight - mScrollBarBgWidth) / 2f
                + mPaddingLeft;
        // Places the grid's top edge just below the top padding; y grows upward, so any extra grid
        // height hangs below the visible area.
        float starty = getHeight() - mFolderItem.getHeight() - mPaddingTop;

        mFolderItem.setPosition(startx, starty);
        initScrollBar();
    }

    /**
     * set FolderInfo
     *
     * @param folderInfo
     */
    public void setFolderInfo(FolderInfo folderInfo) {
        mFolderInfo = folderInfo;
    }

    /**
     * Add View to Mate Grid View by position;
     *
     * @param view
     * @param cellX
     * @param cellY
     * @return
     */
    public boolean addFolderItemView(View3D view, int cellX, int cellY) {
        return mFolderItem.addFolderItemView(view, cellX, cellY);
    }

    /**
     * Add View to MFolder Item Grid View in pos.
     *
     * @param view
     * @param index
     * @return
     */
    public boolean addFolderItemView(View3D view, int index) {
        return mFolderItem.addFolderItemView(view, index);
    }

    public void setContentEditMode(boolean editmode) {
        mContentEditMOde = editmode;
        invalidate();
    }

    /**
     * init ScrollBar Image.
     */
    private void initScrollBar() {
        // The thumb bitmap is built only once; later calls keep the existing texture even if sizes
        // change.
        if (mShowScrollBar && mScrollBar == null) {
            int height = (int) (getHeight() - mPaddingTop - mPaddingBottom);
            // Thumb length is the visible height scaled by the visible-to-content ratio: a 300
            // visible height over a 600 grid gives a 150 thumb.
            float h = (height / mFolderItem.getHeight()) * height;
            mScrollBar = TextureRegionUtil.createTextureRegionWithColor(mScrollBarWidth,
                    (int) h, Config.FolderConfig.sFolderScrollBarColor, Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Draw Scroll Bar
     *
     * @param batch
     * @param parentAlpha
     * @param t
     */
    private void drawScrollBar(SpriteBatch batch, float parentAlpha, boolean t) {
        float height = getHeight() - mPaddingTop - mPaddingBottom;
        // Scroll offset mapped onto the track with the same ratio, so a scroll of 100 in a 600
        // grid moves the thumb 50 down a 300 track.
        float scollh = (mFolderItem.getScrollY() / mFolderItem.getHeight()) * height;
        // Places the thumb in the strip right of the content, centred within the scroll bar
        // background width.
        float sx = getX() + getWidth() - mPaddingRight - mPaddingLeft
                + (mScrollBarBgWidth - mScrollBarWidth) / 2;
        // Measured from the top: the thumb starts below the top padding and moves down as the
        // scroll offset grows.
        float sy = getY() + getHeight() - mPaddingTop - mScrollBar.getTexture().getHeight()
                - scollh;
        batch.draw(mScrollBar, sx, sy);
    }

    /**
     * draw mFolder background;
     *
     * @param batch
     * @param parentAlpha
     * @param t
     */
    private void drawMFolderContentBackGround(SpriteBatch batch, float parentAlpha, boolean t) {
        if (mSelectBackground != null) {
            float x = getX();
            float y = getY();
            // The nine-patch reaches 10 below the bottom padding and, with 20 extra height, 10
            // above the top padding.
            mSelectBackground.draw(batch, mPaddingLeft + x, mPaddingBottom - 10 + y,
                    getWidth() - mPaddingLeft - mPaddingRight,
                    20 + (getHeight() - mPaddingBottom - mPaddingTop));
        }
    }

    /**
     * |----------------------|<br>
     * | |<br>
     * | mFolderViewContain |<br>
     * | Draw Scroll Bar |<br>
     * |----------------------|<br>
     *
     * @param batch
     * @param parentAlpha
     */
    @Override
    protected void onDraw(SpriteBatch batch, float parentAlpha, boolean t) {
        // Draw order is scroll bar, then background, then the children drawn by the superclass.
        if (mShowScrollBar) {
            if (mDisplayScrollBar) {
                drawScrollBar(batch, parentAlpha, t);
            }
        }
        // The background shows while editing or when the maximum height was requested in
        // setFolderItemSize.
        if (mContentEditMOde || isALLDisplaySelectBg) {
            drawMFolderContentBackGround(batch, parentAlpha, t);
        }
        super.onDraw(batch, parentAlpha, t);
    }


    /**
     * ----------------------------------------<br>
     * touch move scroll.<br>
     * -----------------------------------------
     **/
    protected int mTouchState = TOUCH_STATE_REST;
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    protected float mLastTouchX;
    protected float mLastTouchY;
    protected float mTotalTouchX;
    protected float mTotalTouchY;
    protected float mDeltaX;
    protected float mDeltaY;
    protected float mDownTouchX;
    protected float mDownTouchY;
    /**
     * Pointer id recorded on touch down; only moves from this pointer can start a scroll.
     */
    protected int mActivePointer;
    // different ScrollBar image width.
    private int mScrollBarWidth = Config.FolderConfig.sFolderScrollBarWidth;
    private int mScrollBarBgWidth = Config.FolderConfig.sFolderScrollBarBGWidth;
    /**
     * Base slop in density-independent units; touchSlop scales it by screen density.
     */
    private static final int TOUCH_SLOP = 8;

    /**
     * Resets the drag baseline and accumulated totals; also called on up and cancel so the next
     * gesture starts from zero.
     */
    private void recordTouchDownEvent(TouchEvent ev) {
        mDownTouchX = mLastTouchX = ev.getX();
        mDownTouchY = mLastTouchY = ev.getY();
        mTotalTouchX = 0.0f;
        mTotalTouchY = 0.0f;
        mDeltaX = 0;
        mDeltaY = 0;
        mActivePointer = ev.getPointer();
    }

    /**
     * Starts scrolling once the vertical movement exceeds the touch slop.
     */
    protected void determineScrollingStart(TouchEvent ev) {
        determineScrollingStart(ev, 1.0f);
    }

    /**
     * touch slop distance.
     */
    public int touchSlop() {
        // With density 2.0 the slop is 16 pixels.
        return (int) (TOUCH_SLOP * Gdx.graphics.getDensity());
    }

    /**
     * Only vertical movement can start a scroll; horizontal distance is recorded but never tested.
     * With a 16 pixel slop, a 20 pixel vertical move switches to scrolling and moves the baseline
     * to the current point.
     */
    protected void determineScrollingStart(TouchEvent ev, float touchSlopScale) {
        if (mActivePointer == ev.getPointer()) {
            final float x = ev.getX();
            final float y = ev.getY();
            final int xDiff = (int) Math.abs(x - mLastTouchX);
            final int yDiff = (int) Math.abs(y - mLastTouchY);
            final int touchSlop = Math.round(touchSlop() * touchSlopScale);
            boolean yPaged = yDiff > touchSlop;

            if (yPaged) {
                mTouchState = TOUCH_STATE_SCROLLING;
                mTotalTouchX += Math.abs(mLastTouchX - x);
                mTotalTouchY += Math.abs(mLastTouchY - y);
                mLastTouchX = x;
                mLastTouchY = y;
                mDeltaX = xDiff;
                mDeltaY = yDiff;
            }
        }
    }

    /**
     * Begin a manual scissor test. Call glScissor and start a scissor test.
     *
     * @param x
     * @param y
     * @param width
     * @param height
     * @return
     */
    public boolean clipBegin(float x, float y, float width, float height) {
        // The rectangle comes from a pool; on success it stays on the scissor stack until clipEnd
        // pops and frees it.
        Rectangle scissorBounds = Pools.obtain(Rectangle.class);
        scissorBounds.set(x, y, width, height);
        if (ScissorStack.pushScissors(scissorBounds))
            return true;

        // A failed push, such as for an empty area, returns the rectangle to the pool at once, and
        // the caller must then not call clipEnd.
        Pools.free(scissorBounds);
        return false;
    }

    public boolean clipBegin(float x, float y, float width, float height,
            boolean tramfrom) {
        Rectangle scissorBounds = Pools.obtain(Rectangle.class);
        // When transformed, the local rectangle is projected to screen coordinates through the
        // window camera and batch transform; Rectangle.tmp is a shared static scratch object, so
        // its contents do not outlive this call.
        if (tramfrom) {
            Rectangle tableBounds = Rectangle.tmp;
            tableBounds.x = x;
            tableBounds.y = y;
            tableBounds.width = width;
            tableBounds.height = height;
            ScissorStack.calculateScissors(getWindow().getCamera(), getWindow()
                    .getSpriteBatch().getTransformMatrix(), tableBounds,
                    scissorBounds);
        } else {
            scissorBounds.set(x, y, width, height);
        }
        if (ScissorStack.pushScissors(scissorBounds))
            return true;

        Pools.free(scissorBounds);
        return false;
    }

    /**
     * End and flush the scissor stack.
     */
    public void clipEnd() {
        // Must pair only with a clipBegin that returned true.
        Pools.free(ScissorStack.popScissors());
    }

    @Override
    protected void dispatchDraw(SpriteBatch batch, float parentAlpha, boolean t) {
        Vector2 inout;
        // Flushes what was batched before the scissor is pushed, so earlier drawing is not clipped
        // by it.
        batch.flush();
        if (mShowScrollBar) {
            inout = new Vector2();
            // inout starts at the origin; without a transform it is mapped into parent
            // coordinates, giving the view's origin in the space the batch draws in.
            if (!isTransformEnable() && !t) {
                toParentCoordinates(inout);
            }
            // The clip covers the area inside the left, bottom and top padding, hiding grid rows
            // scrolled outside the visible window.
            if (clipBegin(inout.x + mPaddingLeft, inout.y + mPaddingBottom,
                    getWidth() - mPaddingLeft, getHeight() - mPaddingBottom - mPaddingTop,
                    isTransformEnable() || t)) {
                super.dispatchDraw(batch, parentAlpha, t);
                // Flushes the children's sprites while the scissor is still active, before popping
                // it.
                batch.flush();
                clipEnd();
            } else {
                super.dispatchDraw(batch, parentAlpha, t);
            }
        } else {
            super.dispatchDraw(batch, parentAlpha, t);
        }
    }

    /**
     * ----------------------------------------<br>
     * touch move scroll.<br>
     * -----------------------------------------
     **/
    @Override
    public boolean onInterceptTouchEvent(TouchEvent event) {
        // Deal Folder View MOve ,Out of Folder Do not deal event
        boolean ret = false;
        Vector2 inout;
        // Builds the padded content rectangle in parent space and maps the event there the same
        // way.
        if (mShowScrollBar) {
            inout = new Vector2();
            if(!isTransformEnable()) {
                toParentCoordinates(inout);
            }
            float left = inout.x + mPaddingLeft;
            float bottom = inout.y + mPaddingBottom;
            float right = getWidth() + left;
            float top = getHeight() + bottom;

            inout.set(event.getX(), event.getY());
            if(!isTransformEnable()) {
                toParentCoordinates(inout);
            }
            float eX = inout.x ;
            float eY = inout.y ;
            // A touch outside that rectangle is intercepted, so it does not reach the grid's
            // items.
            if (eX < left || eX > right || eY > top || eY < bottom) {
                ULog.d("fm123", "onInterceptTouchEvent not trans event");
                ret = true;
            }
        }

        // Without scrolling, interception is left to the superclass, plus the outside-area result
        // above.
        if (!mShowScrollBar) {
            ret = (super.onInterceptTouchEvent(event) || ret);
        } else {
            final int action = event.getAction();
            // 0: down, 1: up, 2: move, 3: cancel
            if (action == TouchEvent.ACTION_MOVE) {
                mDisplayScrollBar = true;
                invalidate();
            } else if ((action == TouchEvent.ACTION_UP || action == TouchEvent.ACTION_CANCEL) &&
                    !mContentEditMOde) {
                mDisplayScrollBar = false;
                invalidate();
            }

            // Once scrolling has started, every later move is taken from the children so the grid
            // items do not also react to the drag.
            if (action == TouchEvent.ACTION_MOVE && mTouchState == TOUCH_STATE_SCROLLING) {
                return true;
            } else {
                switch (event.getAction()) {
                    case TouchEvent.ACTION_DOWN: {
                        recordTouchDownEvent(event);
                        break;
                    }
                    case TouchEvent.ACTION_MOVE: {
                        if (mShowScrollBar) {
                            determineScrollingStart(event);
                        }
                        break;
                    }
                }
                // Intercepts as soon as determineScrollingStart has moved the state away from
                // rest.
                return mTouchState != TOUCH_STATE_REST || ret;
            }
        }

        return ret;
    }

    public void addReflectView(View3D view3d) {
        mFolderItem.addReflectView(view3d);
    }

    /**
     * @return whether the scroll was clamped at a bound
     */
    public boolean setScrollY(float scrolly) {
        boolean ret = false;
        // Largest scroll offset: for a 600 grid, pads 10 and 20 and a view height of 330, it is
        // 300.
        final float scrollymax = mFolderItem.getHeight() + mPaddingTop - getHeight()
                + mPaddingBottom;
        // clamp at min.
        if (mFolderItem.getScrollY() + scrolly < 0) {
            mFolderItem.setScrollY(-mFolderItem.getScrollY());
            ret = true;
            // clamp at max
        } else if (mFolderItem.getScrollY() + scrolly > scrollymax) {
            mFolderItem.setScrollY(scrollymax - mFolderItem.getScrollY());
            ret = true;
        } else {
            mFolderItem.setScrollY(scrolly);
        }
        return ret;
    }

    @Override
    public boolean onTouchEvent(TouchEvent event) {
        // 0: down, 1: up, 2: move, 3: cancel
        switch (event.getAction()) {
            case TouchEvent.ACTION_DOWN: {
                recordTouchDownEvent(event);
                break;
            }
            // Up and cancel reset the baseline, return to rest and hide the bar.
            case TouchEvent.ACTION_CANCEL:
            case TouchEvent.ACTION_UP: {
                recordTouchDownEvent(event);
                mTouchState = TOUCH_STATE_REST;
                mDisplayScrollBar = false;
                invalidate();
                break;
            }
            case TouchEvent.ACTION_MOVE: {
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    float x = event.getX();
                    float y = event.getY();
                    // Delta is last minus current, and setScrollY gets its negation, so the
                    // content follows the finger.
                    final float deltaX = mLastTouchX - x;
                    final float deltaY = mLastTouchY - y;
                    mTotalTouchX += Math.abs(deltaX);
                    mTotalTouchY += Math.abs(deltaY);
                    setScrollY(-deltaY);
                    mLastTouchX = x;
                    mLastTouchY = y;
                    mDisplayScrollBar = true;
                } else {
                    if (mShowScrollBar) {
                        determineScrollingStart(event);
                    }
                }
                break;
            }
        }
        // Always consumes the event, so touches inside this view never fall through to views
        // behind it.
        return true;
    }

    @Override
    public boolean onDrop(ArrayList<View3D> dragList, float x, float y, int screen) {
        Log.i(TAG, "onDrop");
        // Pending swaps and auto-scroll are cancelled first so neither runs after the drop.
        mReorderAlarm.cancelAlarm();
        mScrollAlarm.cancelAlarm();
        View3D iconView = dragList.get(0);
        iconView.setScale(1.0f, 1.0f);
        mReAddAlarm.cancelAlarm();
        mRaddViewListener.setViewPost(iconView);
        mReAddAlarm.setOnAlarmListener(mRaddViewListener);
        // The re-add runs through an alarm with zero delay instead of inline inside the drop
        // callback.
        mReAddAlarm.setAlarm(0);
        mDisplayScrollBar = false;
        invalidate();
        return true;
    }

    public boolean getScrollBarState() {
        return mShowScrollBar;
    }

    /**
     * Edge zones are one dragged-icon height tall, measured from getY; y is compared in the same
     * space as getY.
     */
    private boolean checkScrollToNextPage(ArrayList<View3D> dragList, float x, float y, int screen) {
        View3D iconView3d = dragList.get(0);
        if (mShowScrollBar && mFolderItem.getScroolOrientation() ==
                MFolderItemSlideGridView.SCROLL_VERTICAL) {
            if (iconView3d != null) {
                float checkh = iconView3d.getHeight();
                // Near the top edge the step is +3, near the bottom -3; the self-rearming listener
                // keeps scrolling until a bound is hit.
                if (y <= (getY() + checkh)) {
                    mDisplayScrollBar = true;
                    mScrollDistance = 3;
                    mScrollAlarm.cancelAlarm();
                    mScrollAlarm.setOnAlarmListener(mAlarmListener);
                    mScrollAlarm.setAlarm(SCROLL_MOVE_TIME);
                    return true;
                } else if (y >= (getY() + getHeight() - checkh)) {
                    mDisplayScrollBar = true;
                    mScrollDistance = -3;
                    mScrollAlarm.cancelAlarm();
                    mScrollAlarm.setOnAlarmListener(mAlarmListener);
                    mScrollAlarm.setAlarm(SCROLL_MOVE_TIME);
                    return true;
                }
            }
        }
        // Outside both zones any running auto-scroll is stopped.
        mScrollAlarm.cancelAlarm();
        return false;
    }

    @Override
    public boolean onDragOver(ArrayList<View3D> dragList, float x, float y, int screen) {
        Log.i(TAG, "onDragOver");
        if (dragList != null && dragList.size() > 0) {
            if (mShowScrollBar) {
                invalidate();
            }

            // When scrolling, temp used.
            checkScrollToNextPage(dragList, x, y, screen);

            View3D iconView3d = dragList.get(0);
            // The dragged view's ItemInfo gives the cell it occupies now, which becomes mDropCell
            // for a later swap.
            ItemInfo info = (ItemInfo) iconView3d.getTag(0);
            mDropCell[0] = info.cellX;
            mDropCell[1] = info.cellY;
            int[] cellXY = {
                    -1, -1
            };
            // find exchange view .
            View3D exchangeView = mFolderItem.findExchangePosition(x, y, cellXY, null);
            // The view named addbutton never takes part in a swap.
            if (exchangeView != null && exchangeView.getName().equals("addbutton")) {
            } else {
                // A target equal to the dragged item's own cell needs no swap.
                if (exchangeView != null && mDropCell[0] == cellXY[0] && mDropCell[1] == cellXY[1]) {
                    // equals view's cellXY: nothing to reorder.
                } else if (exchangeView != null && exchangeView != iconView3d) {
                    // Start Exchange Alarm.
                    mReorderAlarm.cancelAlarm();
                    mFolderItemAlarm.setViewPost(iconView3d, cellXY[0], cellXY[1]);
                    mReorderAlarm.setOnAlarmListener(mFolderItemAlarm);
                    mReorderAlarm.setAlarm(REORDER_TIME);
                } else {
                    // do nothing.
                }
            }
        }
        return true;
    }

    @Override
    public void onDragEnter(ArrayList<View3D> dragList, float x, float y, int screen) {
        if (mShowScrollBar) {
            invalidate();
        }
    }

    @Override
    public void onDragExit(ArrayList<View3D> dragList, float x, float y, int screen) {
        // Leaving the folder stops swaps and auto-scroll and removes the placeholder before the
        // order is synced.
        mReorderAlarm.cancelAlarm();
        mFolderItem.removeReflectView();
        mScrollAlarm.cancelAlarm();
        if (mShowScrollBar) {
            mDisplayScrollBar = false;
            invalidate();
        }
        updateFoldreItemIndex();
    }

    /**
     * Update Last Index Tag to FolderInfo ShortCutIcon Info;
     */
    public void updateFoldreItemIndex() {
        ArrayList<ShortcutInfo> arrayList = mFolderInfo.contents;
        int index = 0;
        if (arrayList.size() != 0) {
            // Example: contents [A,B,C] with grid order C,A,B. At index 0, C moves to the front
            // and A to the end, giving [C,B,A]; at index 1, A goes to slot 1 and B to the end,
            // giving [C,A,B]; at index 2, B is already in place.
            for (int y = 0; y < mFolderItem.getCountY(); y++) {
                for (int x = 0; x < mFolderItem.getCountX(); x++) {
                    View3D vv = mFolderItem.getChildView3d(x, y);
                    if (vv != null) {
                        ItemInfo info = (ItemInfo) vv
                                .getTag(0);
                        if (info != null) {
                            int tempindex = -1;
                            tempindex = arrayList.indexOf(info);
                            // The item at the target index is moved to the end rather than to the
                            // other item's old slot; later steps fix its final position.
                            if (tempindex >= 0 && tempindex != index) {
                                ItemInfo tempInfo = arrayList.get(index);
                                arrayList.remove(tempInfo);
                                arrayList.remove(info);
                                if (index < arrayList.size()) {
                                    arrayList.add(index, (ShortcutInfo)info);
                                } else {
                                    arrayList.add((ShortcutInfo)info);
                                }
                                arrayList.add((ShortcutInfo)tempInfo);
                            }  else if (tempindex < 0) {
                                continue;
                            }
                        }
                        index++;
                    }
                }
            }

            // Each item's screen field then stores its position in the contents list.
            for (int i = 0; i < arrayList.size(); i++) {
                ItemInfo tempInfo = arrayList.get(i);
                tempInfo.screen = i;
            }
            mFolderInfo.itemsChanged();
        }
    }

    /**
     * No open tween is applied to the folder content.
     *
     * @param posX
     * @param posY
     */
    public void setOpenFolderTween(float posX, float posY, TweenCallback cb) {

    }

    public void setTweenPostion(float posX, float posY, TweenCallback cb) {
        float f = posY;
        // With scrolling, the close target's y is shifted by the hidden grid height below the view
        // and by the current scroll, so the tween starts from what is on screen.
        if (mShowScrollBar) {
            f = posY + mFolderItem.getHeight() - getHeight() - mFolderItem.getScrollY();
        }
        mFolderItem.setCloseFolderTween(posX, f, cb);
    }

    /**
     * update ItemInfo to cell db.
     */
    private void updateItemInfoToDB() {
        Root3D.updateFolderItemInDataBase(mFolderInfo);
    }

    public void updateIconNewPos() {
        mFolderItem.updateIconNewPos();
    }

    /**
     * class FolderItemAlarm.
     */
    public class FolderItemAlarm implements Alarm.OnAlarmListener {
        /**
         * Dragged view and target cell captured at scheduling time; mDropCell is read from the
         * outer class when the alarm fires.
         */
        private View3D mView3d;
        private int[] cellXY = {
                -1, -1
        };

        public void setViewPost(View3D iconView3d, int x, int y) {
            mView3d = iconView3d;
            cellXY[0] = x;
            cellXY[1] = y;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            //add reflect view
            mFolderItem.resetReflectView(mView3d, cellXY[0], cellXY[1]);

            // reorder icons
            mFolderItem.exchangeIconByTween(cellXY, mDropCell);
        }
    }

    /**
     * add view to GridFolder View Alarm Listener class.
     */
    public class RaddViewListener implements Alarm.OnAlarmListener {
        private View3D mView3d;

        public void setViewPost(View3D iconView3d) {
            mView3d = iconView3d;
        }

        @Override
        public void onAlarm(Alarm alarm) {
            // Puts the dropped view back at the cell in its ItemInfo, removes the placeholder and
            // syncs the contents order.
            if (mView3d != null) {
                ItemInfo info = (ItemInfo) mView3d.getTag(0);
                mFolderItem.reAddViewToGridView(mView3d, info.cellX, info.cellY);
                mFolderItem.removeReflectView();
                updateFoldreItemIndex();
            }
        }
    }

    @Override
    public void dispose() {
        super.dispose();
        // Alarms are cancelled before the grid is nulled so no pending callback reaches a disposed
        // grid.
        mReorderAlarm.cancelAlarm();
        mScrollAlarm.cancelAlarm();
        mReAddAlarm.cancelAlarm();

        // The folder's items are written to the database before the views are torn down.
        updateItemInfoToDB();
        setBackground(null);

        // Frees the textures created in initScrollBar and setFolderItemSize.
        if (mScrollBar != null) {
            if (mScrollBar.getTexture() != null) {
                mScrollBar.getTexture().dispose();
            }
            mScrollBar = null;
        }
        if (mFolderItem != null) {
            mFolderItem.removeFromParent();
            mFolderItem.dispose();
            mFolderItem = null;
        }
        if (mSelectBackground != null) {
            mSelectBackground.getTexture().dispose();
            mSelectBackground = null;
        }
    }
}
