/*
 * Turns horizontal drags on a group of child views into paging between them, with pluggable
 * transition effects, an optional page indicator and scroll listeners. Touch events go through
 * onInterceptTouchEvent and onTouchEvent into determineScrollingStart, then pageBeginMoving and
 * pageStartMoving. These add up finger deltas and write them as user value 0, a horizontal page
 * fraction, and user value 1, a clamped vertical fraction. The overridden setUser reruns
 * updateEffect, which shows the current page and its neighbours and hands them to PageEffect. On
 * release a snap tween animates the user values, and onEvent commits mNextPage as the current page
 * when that tween completes. ShrinkMode turns off looping, widens each page by the padding and
 * keeps neighbours visible beside the current page.
 */
package com.mellario.widget.page;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Sine;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Matrix4;
import com.mellario.util.ULog;
import com.mellario.view.TouchEvent;
import com.mellario.view.VelocityTracker;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses hook in through onPageBeginMoving, onPageStartMoving, onPageEndMoving and
 * onEffectTypeChanged, which do nothing here; several methods briefly shift mCurrentPage by
 * calcScreenOffset and restore it, so code they call sees the page actually under the view.
 */
public class PageView extends ViewGroup3D {
    
    private static final String TAG = "PageView3D";
    private static final boolean DEBUG = false;

    /**
     * Value of mNextPage when no snap is pending; onEvent commits a page only when mNextPage
     * differs from it.
     */
    protected static final int INVALID_PAGE = -1;

    /**
     * Value of mActivePointer when no pointer owns the gesture; a down is accepted only in this
     * state or from the pointer that is already active.
     */
    protected static final int INVALID_POINTER = -1;

    /**
     * mTouchState stays REST until determineScrollingStart, or an unfinished tween at a down,
     * makes it SCROLLING; up and cancel put it back to REST.
     */
    protected static final int TOUCH_STATE_REST = 0;
    protected static final int TOUCH_STATE_SCROLLING = 1;
    protected static final int TOUCH_STATE_PREV_PAGE = 2;

    protected static final int TOUCH_STATE_NEXT_PAGE = 3;
    /**
     * Thresholds, durations and looping come from here; setConfig rejects null, and the
     * constructor sets it before anything reads it.
     */
    protected Config mConfig;

    /**
     * Run once when the next snap tween completes, or right away if another snap with a runnable
     * replaces it first.
     */
    private Runnable mDelayedSnapToPageRunnable;
    private IndicatorView mIndicator;
    /**
     * When false, the indicator is drawn with mIndicatorMatrix4, a fresh identity matrix, instead
     * of this view's current batch transform.
     */
    private boolean mIndicatorApplyPageViewMatrix = false;
    private final Matrix4 mIndicatorMatrix4 = new Matrix4();

    private boolean mDrawIndicator = true;

    /**
     * Committed page index; during drags and tweens the visible page is this plus
     * calcScreenOffset.
     */
    protected int mCurrentPage = 0;
    /**
     * Target page of a running snap tween, already wrapped into 0..count-1 by snapToPage.
     */
    protected int mNextPage = INVALID_PAGE;
    protected int mActivePointer = INVALID_POINTER;

    protected int mTouchState = TOUCH_STATE_REST;
    /**
     * True between pageBeginMoving and pageEndMoving; it guards both, so each hook fires once per
     * movement.
     */
    protected boolean mIsPageMoving = false;
    /**
     * When set, changeEffect picks a new effect from PageEffect.mEffectMap at the start of every
     * movement.
     */
    private boolean mIsrandom = false;
    protected int mEffectType = 0;
    /**
     * Finger travel since the last down, summed as last minus current position, so a leftward drag
     * makes it positive and user value 0 negative.
     */
    protected float mDeltaX;
    protected float mLastTouchX;
    protected float mDownTouchX;

    protected float mDeltaY;
    protected float mLastTouchY;
    protected float mDownTouchY;

    /**
     * Page fraction left over from saveOffsetX; it is added to every value written into user value
     * 0 until snapToDestination clears it.
     */
    private float mOldOffsetX = 0.0f;
    /**
     * Gap added to the page width in ShrinkMode and used to place the neighbour pages.
     */
    private int mPagePadding = 0;
    private VelocityTracker mVelocityTracker;

    /**
     * Sum of absolute horizontal moves since the down; onTouchEvent compares it with minFlingLen
     * to tell a fling.
     */
    protected float mTotalTouchX;

    protected float mTotalTouchY;

    private List<PageViewScrollListener> mListener = new ArrayList<PageViewScrollListener>();

    /**
     * Current mode; set only through setPageModeStatus, so pageModeStatusChage always runs on a
     * change.
     */
    private PageViewStatusEnum mStetus = PageViewStatusEnum.NormalMode;

    /**
     * Effect saved on entering ShrinkMode, or TRANS_RANDOM if random choice was on; -1 means
     * nothing is saved.
     */
    private int mBackupEffectType = -1;

    public PageView(String name) {
        this(name, new ConfigAdapter(), null);
    }

    public PageView(String name, Config config) {
        this(name, config, null);
    }

    public PageView(String name, IndicatorView indicator) {
        this(name, new ConfigAdapter(), indicator);
    }

    /**
     * setConfig must come before initPageView3D, because its setCurrentPage reaches
     * getPreNextPageToCenterOfScreen, which reads mConfig. The indicator is attached after that,
     * so the first setCurrentPage does not report to it.
     */
    public PageView(String name, Config config, IndicatorView indicator) {
        super(name);
        setConfig(config);
        initPageView3D();
        setIndicator(indicator);
        PageEffect.initEffectMap();
    }

    protected float getPageWidth() {
        // Distance that one unit of user value 0 stands for: width 480 and padding 20 give 500 in
        // ShrinkMode and 480 otherwise.
        return mStetus == PageViewStatusEnum.ShrinkMode ? getWidth() + mPagePadding : getWidth();
    }

    protected void pageModeStatusChage() {
        // Entering ShrinkMode saves the effect and resets every child to the shrink layout, with
        // neighbours placed beside the current page; EditMode matches neither branch.
        if (mStetus == PageViewStatusEnum.ShrinkMode) {
            if (getIsrandom()) {
                mBackupEffectType = PageEffect.TRANS_RANDOM;
            } else {
                mBackupEffectType = getEffectType();
            }
            resetAllChildViews();
        } else if (mStetus == PageViewStatusEnum.NormalMode && mBackupEffectType > 0) {
            mBackupEffectType = -1;
        }
        // Every mode change forces effect 13 and turns random choice off, after the backup above.
        mEffectType = PageEffect.TRANS_DEFAULT;
        mIsrandom = false;
    }

    public void setPageModeStatus(PageViewStatusEnum pagemode) {
        this.mStetus = pagemode;
        pageModeStatusChage();
    }

    public PageViewStatusEnum getPageModeStatus() {
        return mStetus;
    }

    /**
     * Only matters in ShrinkMode, for the page width and for where neighbours are placed.
     */
    public void setPagePading(int padding) {
        mPagePadding = padding;
    }

    public int getPagePading() {
        return mPagePadding;
    }

    private void initPageView3D() {
        setCurrentPage(0);
        mNextPage = INVALID_PAGE;
        mActivePointer = INVALID_POINTER;
    }

    public void setConfig(Config config) {
        if (config == null) { throw new NullPointerException("config can't be null!!"); }
        mConfig = config;
    }

    public void setIndicatorApplyPageViewMatrix(boolean apply) {
        mIndicatorApplyPageViewMatrix = apply;
    }

    /**
     * Only stops drawing; setUser still passes offsets to the indicator.
     */
    public void setIndicatorDrawFlag(boolean draw) {
        mDrawIndicator = draw;
    }

    public void setIndicator(IndicatorView indicator) {
        // Pushes no page info to the new indicator; it gets that on the next page change or
        // children change.
        mIndicator = indicator;
    }
    
    public IndicatorView getIndicator() {
        return mIndicator;
    }

    protected float getIndicatorHeight() {
        // Falls back to 40 when no indicator is set.
        return (mIndicator != null) ? mIndicator.getHeight() : 40;
    }
    
    

    /**
     * 获取当前页
     *
     * @return
     */
    public int getCurrentPage() {
        return mCurrentPage;
    }

    public void setCurrentPage(int currentPage) {
        // Full jump: clears any pending snap target, resets all child transforms and visibility
        // around the new page, then notifies listeners and the indicator.
        mCurrentPage = currentPage;
        mNextPage = INVALID_PAGE;
        resetAllChildViews();
        for (PageViewScrollListener l : mListener) {
            l.onCurrentPageChanged(mCurrentPage);
        }
        if (mIndicator != null) {
            mIndicator.setPageInfo(getCurrentPage(), getChildCount());
        }
        invalidate();
    }

    private void updateCurrentPage(int currentPage) {
        // Used while a drag or tween crosses a page; it notifies listeners and the indicator
        // through updatePageInfo but leaves mNextPage and the child transforms alone.
        mCurrentPage = (currentPage);
        for (PageViewScrollListener l : mListener) {
            l.onCurrentPageChanged(mCurrentPage);
        }
        if (mIndicator != null) {
            mIndicator.updatePageInfo(getCurrentPage(), getChildCount());
        }
        invalidate();
    }

    public void setCurrentPageWithoutReset(int currentPage) {
        // Same as setCurrentPage, but keeps each child's current position and visibility.
        mCurrentPage = currentPage;
        mNextPage = INVALID_PAGE;
        for (PageViewScrollListener l : mListener) {
            l.onCurrentPageChanged(mCurrentPage);
        }
        if (mIndicator != null) {
            mIndicator.setPageInfo(getCurrentPage(), getChildCount());
        }
        invalidate();
    }

    /**
     * 获取pageview 的页数
     *
     * @return
     */
    public int getPageCount() {
        return getChildCount();
    }

    /**
     * 根据子view的index获取页view
     *
     * @param index
     * @return
     */
    public View3D getPageAt(int index) {
        return getChildAt(index);
    }

    /**
     * 结合 getPageAt 使用
     * <pre>
     *   View3D v = getPageAt(i);
     *   int index = indexToPage(i);
     * </pre>
     *
     * @return
     */
    public int indexToPage(int index) {
        // Returns the index unchanged, so page numbers and child indices coincide.
        return index;
    }

    protected void pageBeginMoving() {
        // Only the first call after pageEndMoving picks the effect and fires onPageBeginMoving;
        // later calls do nothing.
        if (!mIsPageMoving) {
            mIsPageMoving = true;
            changeEffect();
            onPageBeginMoving();

        }
    }

    protected void pageStartMoving(float deltaX, float deltaY) {
        // Deltas are dropped unless a movement has begun. Each accepted delta is added to the
        // running totals, turned into user values and pushed through updateEffect.
        if (mIsPageMoving) {
            this.mDeltaX += deltaX;
            this.mDeltaY += deltaY;
            updateUserData();
            updateEffect();
            onPageStartMoving();
            invalidate();
        }
    }

    private void updateUserData() {
        // Vertical fraction is -mDeltaY over the height, clamped to -0.5..0.5: height 800 and
        // mDeltaY -500 give 0.625, clamped to 0.5.
        float deltaYt = -mDeltaY / getHeight();
        if (deltaYt < -0.5f) {
            deltaYt = -0.5f;
        } else if (deltaYt > 0.5f) {
            deltaYt = 0.5f;
        }
        // Horizontal fraction: width 480, mOldOffsetX 0 and a 120 px leftward drag (mDeltaX 120)
        // give -0.25. The overridden setUser runs updateEffect on this write.
        setUser(0, mOldOffsetX + (-mDeltaX / getPageWidth()));
        setUser(1, deltaYt);
    }

    protected int calcScreenOffset() {
        // Counts the whole pages the offset has passed, with the sign flipped so it can be added
        // to mCurrentPage. floor(-1.3) is -2, raised to -1, so the result is 1; 1.3 gives -1. Any
        // value strictly inside -1..1 gives 0, and so does exactly -1 or 1; exactly 2 gives -2.
        int screenOffset = 0;
        double inc = Math.floor(getUser(0));
        if (inc != getUser(0) || Math.abs(inc) != 1) {
            if (inc < 0) {
                inc++;
            }
            screenOffset = -(int) (inc);
        }
        return screenOffset;
    }

    protected void changeEffect() {
        // Without random choice the effect stays mEffectType. With it, an index in 0..size-1 is
        // drawn, moved up by one if it equals TRANS_RANDOM, and mapped to an effect. A different
        // result resets all children, so no transform from the old effect remains, and calls
        // onEffectTypeChanged.
        int type = mEffectType;
        if (mIsrandom) {
            type = MathUtils.random(0, PageEffect.mEffectMap.size() - 1);
            if (type == PageEffect.TRANS_RANDOM) {
                type++;
            }
            type = PageEffect.mEffectMap.get(type).intValue();
            if (type != mEffectType) {
                resetAllChildViews();
                onEffectTypeChanged(type, mIsrandom);
            }
        }
        mEffectType = type;

    }
    
    protected void updateEffect(){
        // Nothing is laid out when there are no pages or the committed page is out of range.
        if (getChildCount() == 0 || getChildCount() <= mCurrentPage) {
            return;
        }
        // The visible page is the committed page plus the offset, clamped to 0..count-1, so
        // curPage is the page actually under the view; listeners hear of the change through
        // updateCurrentPage.
        int screenOffset = calcScreenOffset();
        int oldCurrentPage = mCurrentPage;
        mCurrentPage += screenOffset;
        if (mCurrentPage < 0) {
            mCurrentPage = 0;
        } else if (mCurrentPage >= getChildCount()) {
            mCurrentPage = getChildCount() - 1;
        }
        if (oldCurrentPage != mCurrentPage) {
            updateCurrentPage(mCurrentPage);
        }
        View3D curPage = getChildAt(mCurrentPage);

        // Neighbours are taken around the shifted page. mCurrentPage is restored right after, so
        // the committed page stays the one set by setCurrentPage or onEvent.
        int preIdx = getPreNextPageToCenterOfScreen(true);
        int nexIdx = getPreNextPageToCenterOfScreen(false);

        mCurrentPage = oldCurrentPage;
        View3D prePage = getChildAt(preIdx);
        View3D nextPage = getChildAt(nexIdx);

       
        // Fraction within the visible page: user value -1.3 with offset 1 gives -0.3.
        float offsetXRatio = getUser(0) + screenOffset;
        float offsetYRatio = getUser(1);
        for (PageViewScrollListener l : mListener) {
            l.pageViewScroll(offsetXRatio, getUser(1), mCurrentPage, getPageCount());
        }

        // Only the fade-in and time-cross effects use getChildDrawingOrder to change which of two
        // pages is drawn over the other.
        if (mEffectType != PageEffect.TRANS_FADEIN && mEffectType != PageEffect.TRANS_TIME_CROSS) {
            setChildrenDrawingOrderEnabled(false);
        } else {
            setChildrenDrawingOrderEnabled(true);

        }
        // All children are hidden first, so pages not handed to PageEffect or placed below stay
        // hidden this frame.
        hideAllChildViewsVisibility();
        // Zero or negative offset means a drag toward later pages. The next page goes to
        // PageEffect, plus up to two pages beyond it as back and left pages, and the previous page
        // is hidden.
        if (getUser(0) <= 0) {
            View3D backPage = null;
            View3D leftPage = null;
            // A result of -1 or 0 from the stepping helper leaves backPage, and then leftPage,
            // null.
            nexIdx = getPreNextPageToCenterOfScreen(nexIdx, 1, false);
            if (nexIdx > 0) {
                backPage = getChildAt(nexIdx);
                nexIdx = getPreNextPageToCenterOfScreen(nexIdx, 1, false);
                if (nexIdx > 0) {
                    leftPage = getChildAt(nexIdx);
                }
            }

            prePage.hide();
            PageEffect.updateEffect(offsetXRatio, offsetYRatio, mEffectType, mConfig.isRoateX(mEffectType), mConfig.pageSpacing(), getPageWidth(), curPage, nextPage, backPage, leftPage);
            // In ShrinkMode with the default effect, the previous page trails one page width left
            // of the current page until the current page passes -2 * padding (-40 for padding 20).
            // After that the page after next is placed one width right of nextPage.
            if (mStetus == PageViewStatusEnum.ShrinkMode
                    && (prePage != curPage || mCurrentPage == 0) && mEffectType == PageEffect.TRANS_DEFAULT) {
                if (curPage.getX() > -mPagePadding * 2) {
                    if (prePage != curPage) {

                        prePage.setPosition(curPage.getX() - getPageWidth(), curPage.getY());
                        prePage.setVisible(true);
                        prePage.setRotationX(curPage.getRotationX());
                    }
                } else {
                    if (prePage != curPage) {
                        prePage.hide();
                    }
                    int nex = getPreNextPageToCenterOfScreen(false);
                    int index = getPreNextPage(false, nex);
                    if (nex != index) {
                        View3D view = getChildAt(index);
                        view.setPosition(nextPage.getX() + getPageWidth(), nextPage.getY());
                        view.setRotationX(nextPage.getRotationX());
                        view.setVisible(true);
                    }
                }
            }
        } else {
            // Positive offset means a drag toward earlier pages. This mirrors the branch above
            // with the previous page and up to two pages before it, and the next page is hidden.
            preIdx = getPreNextPageToCenterOfScreen(preIdx, 1, true);
            View3D backPage = null;
            View3D leftPage = null;
            if (preIdx > 0) {
                backPage = getChildAt(preIdx);
                preIdx = getPreNextPageToCenterOfScreen(preIdx, 1, true);
                if (preIdx > 0) {
                    leftPage = getChildAt(preIdx);
                }
            }
            nextPage.hide();

            PageEffect.updateEffect(offsetXRatio, offsetYRatio, mEffectType, mConfig.isRoateX(mEffectType), mConfig.pageSpacing(), getPageWidth(), curPage, prePage, backPage, leftPage);

            // Mirror of the ShrinkMode case above: the next page trails one width right of the
            // current page until the current page passes 2 * padding. After that the page before
            // the previous one is shown one width left of prePage.
            if (mStetus == PageViewStatusEnum.ShrinkMode
                    && (nextPage != curPage || mCurrentPage == this.getChildCount() - 1) && mEffectType == PageEffect.TRANS_DEFAULT) {
                if (curPage.getX() < mPagePadding * 2) {
                    if (nextPage != curPage) {
                        nextPage.setPosition(curPage.getX() + getPageWidth(), curPage.getY());
                        nextPage.setVisible(true);
                        nextPage.setRotationX(curPage.getRotationX());
                    }
                } else {
                    if (nextPage != curPage) {
                        nextPage.setVisible(false);
                    }
                    int pre = getPreNextPageToCenterOfScreen(true);
                    int index = getPreNextPage(true, pre);
                    if (pre != index) {
                        View3D view = getChildAt(index);
                        view.setPosition(prePage.getX() - getPageWidth(), prePage.getY());
                        view.setVisible(true);
                        view.setRotationX(prePage.getRotationX());
                    }
                }
            }
        }
        invalidate();
    }
    
    protected void pageEndMoving() {
        // Ends the movement once and fires onPageEndMoving, so the next pageBeginMoving can pick a
        // new random effect.
        if (mIsPageMoving) {
            mIsPageMoving = false;
            onPageEndMoving();
        }

    }

    protected boolean isPageMoving() {
        return mIsPageMoving;
    }

    protected void onPageBeginMoving() {

    }

    protected void onPageStartMoving() {
    }

    protected void onPageEndMoving() {
    }

    @Override
    protected void dispatchDraw(SpriteBatch batch, float parentAlpha, boolean t) {
        // The shift lasts only for super.dispatchDraw; the committed page is restored before the
        // indicator draws.
        int screenOffset = calcScreenOffset();
        int oldCurrentPage = mCurrentPage;
        mCurrentPage += screenOffset;
        super.dispatchDraw(batch, parentAlpha, t);
        mCurrentPage = oldCurrentPage;
        
     // indicator
        if (mDrawIndicator) {
            // The batch transform is copied so it can be restored after the indicator may have
            // swapped in mIndicatorMatrix4; the restore also runs when there is no indicator.
            Matrix4 tmp = batch.getTransformMatrix().cpy();
            if (mIndicator != null) {
                if (!mIndicatorApplyPageViewMatrix) {
                    batch.setTransformMatrix(mIndicatorMatrix4);
                }
                mIndicator.draw(batch, parentAlpha, t);
            }
            batch.setTransformMatrix(tmp);
        }
        
    }

    @Override
    public View3D hit(float x, float y) {
        // Hits are tested against this view's own bounds, right and top edges excluded, and return
        // this view itself rather than a child.
        boolean b = (x >= getX()) && (x < getX() + getWidth()) && (y >= getY()) && (y < getY() + getHeight());
        return b ? this : null;
    }

    /**
     * 根据拖动距离返回松手后应停靠的页, 超过半个宽度时切到相邻页.
     */
    int getPageNearestToCenterOfScreen() {
        // Picks the rest page by distance alone. With width 480, mDeltaX 300 (past 240, leftward)
        // gives the next page. On the last page that becomes page 0 only when looping is on
        // outside ShrinkMode; otherwise the page stays.
        int nextPage = mCurrentPage;
        if (mDeltaX > getWidth() / 2.0f) {
            if (mCurrentPage < getPageCount() - 1) {
                nextPage = mCurrentPage + 1;
            } else if (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode) {
                nextPage = 0;
            }
        } else if (mDeltaX < -getWidth() / 2.0f) {
            if (mCurrentPage > 0) {
                nextPage = mCurrentPage - 1;
            } else if (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode) {
                nextPage = getPageCount() - 1;
            }
        }
        return nextPage;
    }

    private int getPreNextPage(boolean pre, int indexpage) {
        // Neighbour of any index, with the same edge rules as getPreNextPageToCenterOfScreen. At a
        // non-looping edge it returns the index itself, which updateEffect detects by comparing
        // the two.
        int nextPage = indexpage;
        if (pre) {
            if (indexpage > 0) {
                nextPage = indexpage - 1;
            } else if (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode) {
                nextPage = getPageCount() - 1;
            }
        } else {
            if (indexpage < getPageCount() - 1) {
                nextPage = indexpage + 1;
            } else if (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode) {
                nextPage = 0;
            }
        }
        return nextPage;
    }

    protected int getPreNextPageToCenterOfScreen(boolean pre) {
        // Neighbour of the committed page. With no neighbour (an edge with looping off or
        // ShrinkMode) it returns mCurrentPage, so updateEffect compares pages with curPage to tell
        // that no neighbour exists.
        int nextPage = mCurrentPage;

        if (pre) {
            if (mCurrentPage > 0) {
                nextPage = mCurrentPage - 1;
            } else if (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode) {
                nextPage = getPageCount() - 1;
            }
        } else {
            if (mCurrentPage < getPageCount() - 1) {
                nextPage = mCurrentPage + 1;
            } else if (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode) {
                nextPage = 0;
            }
        }

        return nextPage;
    }

    // 返回当前页之前或之后第inc页的索引, 循环时找不到则返回-1
    protected int getPreNextPageToCenterOfScreen(int currentPage,int inc, boolean pre){
        // Without looping, a step past an edge returns the input unchanged. With looping it counts
        // from the opposite end: with 5 pages, index 1 stepping 2 backwards gives 4 - 2 = 2, and
        // index 4 stepping 1 forwards gives 0 + 1 = 1.
        int nextPage = currentPage;

        if (pre) {
            if (currentPage >= inc) {
                nextPage = currentPage - inc;
            } else if (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode) {
                nextPage = getPageCount() - 1;
                if (nextPage >= inc) {
                    nextPage -= inc;
                } else {
                    nextPage = -1;
                }

            }
        } else {
            if (currentPage + inc <= getPageCount() - 1) {
                nextPage = currentPage + inc;
            } else if (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode) {
                nextPage = 0;
                if (nextPage + inc <= getPageCount() - 1) {
                    nextPage += inc;
                } else {
                    nextPage = -1;
                }
            }
        }
        
        return nextPage;
    }

    protected void snapToDestination() {
        // The leftover from saveOffsetX is dropped first, so the snap starts from -mDeltaX /
        // pageWidth alone.
        mOldOffsetX = 0.0f;
        snapToPage(getPageNearestToCenterOfScreen(), mConfig.pageDuration());
    }

    protected void snapToPageWithVelocity(int whichPage, int velocity) {
        mNextPage = whichPage;
        snapToPage(whichPage);
    }

    protected void snapToPage(int whichPage, Runnable r, float duration) {
        // A runnable still waiting from an earlier snap is run now, before it is replaced, so it
        // is not lost.
        if (mDelayedSnapToPageRunnable != null) {
            mDelayedSnapToPageRunnable.run();
            mDelayedSnapToPageRunnable = null;
        }
        mDelayedSnapToPageRunnable = r;
        snapToPage(whichPage, duration);
    }

    protected void snapToPage(int whichPage) {
        snapToPage(whichPage, mConfig.pageDuration());
    }

    protected void snapToPageEffect(int whichPage, float mTime, TweenEquation tq, TweenCallback callback) {
        snapToPage(whichPage, mTime, tq, callback);
    }

    protected void snapToPage(int whichPage, float duration, TweenEquation tq, TweenCallback callback) {
        // Same steps as snapToPage(int, float), but with a caller-chosen easing and completion
        // callback passed on to startScroll.
        View3D focusedChild = getFocusedChild();
        if (focusedChild != null && whichPage != mCurrentPage && focusedChild == getPageAt(mCurrentPage)) {
            focusedChild.clearFocus();
        }

        pageBeginMoving();
        stopScroll();
        float offsetX;
        mNextPage = whichPage;
        if (mNextPage == mCurrentPage) {
            offsetX = 0;
        } else if (mNextPage > mCurrentPage) {
            offsetX = -1.f * Math.abs(mNextPage - mCurrentPage);
            if (mCurrentPage == 0 && mNextPage >= getChildCount()) {
                offsetX = -1.0f;
            }
        } else {
            offsetX = 1.f * Math.abs(mNextPage - mCurrentPage);
            if (mCurrentPage == getChildCount() - 1 && mNextPage < 0) {
                offsetX = 1.0f;
            }
        }

        if (mNextPage < 0) {
            mNextPage = getPageCount() - 1;
            offsetX = 1.0f;
        } else if (mNextPage > getPageCount() - 1) {
            mNextPage = 0;
            offsetX = -1.0f;
        }

        startScroll(-mDeltaX / getPageWidth(), offsetX, -mDeltaY / getPageWidth(), 0, duration, tq, callback);
        invalidate();
    }

    protected void snapToPage(int whichPage, float duration) {
        // Focus is cleared only when the focused child is the page being left.
        View3D focusedChild = getFocusedChild();
        if (focusedChild != null && whichPage != mCurrentPage && focusedChild == getPageAt(mCurrentPage)) {
            focusedChild.clearFocus();
        }
        // Begins the movement, picking a random effect if enabled, and cancels any running tween
        // before the new one starts.
        pageBeginMoving();
        
        stopScroll();
        float offsetX;
        mNextPage = whichPage;
        // Tween target in page units, negative toward later pages: from page 2, target 3 gives -1
        // and target 0 gives 2.
        if (mNextPage == mCurrentPage) {
            offsetX = 0;
        } else if (mNextPage > mCurrentPage) {
            offsetX = -1.f * Math.abs(mNextPage - mCurrentPage);
            if (mCurrentPage == 0 && mNextPage >= getChildCount()) {
                offsetX = -1.0f;
            }
        } else {
            offsetX = 1.f * Math.abs(mNextPage - mCurrentPage);
            if (mCurrentPage == getChildCount() - 1 && mNextPage < 0) {
                offsetX = 1.0f;
            }
        }

        // Targets past either end wrap, as looping releases need: -1 becomes the last page with
        // target +1, and count becomes page 0 with target -1.
        if (mNextPage < 0) {
            mNextPage = getPageCount() - 1;
            offsetX = 1.0f;
        } else if (mNextPage > getPageCount() - 1) {
            mNextPage = 0;
            offsetX = -1.0f;
        }

        // Animates the user values from the current drag position to (offsetX, 0); onEvent commits
        // mNextPage when the tween completes.
        startScroll(-mDeltaX / getPageWidth(), offsetX, -mDeltaY / getPageWidth(), 0, duration);
        invalidate();
    }

    private void stopScroll() {
        clearTween();
    }

    private void startScroll(float startX, float endX, float startY, float endY, float duration) {
        // mOldOffsetX is added to the start value so the animation begins where the pages
        // currently sit after saveOffsetX.
        setUser(0, mOldOffsetX + startX);
        setUser(1, startY);
        Tween t = obtainTween(View3D.TA.USER, Sine.OUT, duration, endX, endY);
        startTween(t);
    }

    private void startScroll(float startX, float endX, float startY, float endY, float duration, TweenEquation tq, TweenCallback callback) {
        setUser(0, mOldOffsetX + startX);
        setUser(1, startY);
        // Falls back to Sine.OUT when no equation is given; the callback is attached only when
        // non-null.
        Tween t = obtainTween(View3D.TA.USER, tq != null ? tq : Sine.OUT, duration, endX, endY);
        if (callback != null) {
            t.setCallback(callback);
        }
        startTween(t);
    }

    private void acquireVelocityTrackerAndAdd(TouchEvent ev, boolean isDown) {
        // The tracker is pooled through obtain and recycle; a down restarts it and other events
        // add samples.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (isDown) {
            mVelocityTracker.start(ev.getX(), ev.getY(), ev.getEventTime());
        } else {
            mVelocityTracker.update(ev.getX(), ev.getY(), ev.getEventTime());
        }
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    @Override
    public void setUser(int index, float value) {
        // Every write to user value 0, whether from a drag or a snap start, lays out the pages
        // again before listeners hear of it.
        super.setUser(index, value);
        if (index == 0) {
            updateEffect();
           
        }
        // Listeners and the indicator get the fraction within the visible page. When an indicator
        // is set and the offset is nonzero, updateCurrentPage also reports the shifted page, and
        // mCurrentPage is restored afterwards.
        int screenOffset = calcScreenOffset();
        for (PageViewScrollListener l : mListener) {
            l.pageViewScroll(getUser(0) + screenOffset, getUser(1), mCurrentPage, getPageCount());
        }
        if (mIndicator != null) {
            int oldCurrentPage = mCurrentPage;
            mCurrentPage += screenOffset;
            if (screenOffset != 0) {
                updateCurrentPage(mCurrentPage);
            }
            mIndicator.setDeltaXY(getUser(0) + screenOffset, getUser(1));
            mCurrentPage = oldCurrentPage;
        }
    }

    private boolean onSecondaryPointerUp(TouchEvent ev) {
        // Only pointers 0 and 1 are considered. If the active one lifts while the other still
        // touches, the other takes over with fresh down coordinates, and the caller skips the
        // release.
        if (ev.getPointer() == mActivePointer) {

            final int newPointerIndex = mActivePointer == 0 ? 1 : 0;
            if (Gdx.input.isTouched(newPointerIndex)) {
                recordTouchDownEvent(ev);
                mActivePointer = newPointerIndex;
                return true;
            }
        }
        return false;
    }

    private void recordTouchDownEvent(TouchEvent ev) {
        // Resets the drag baseline: totals and deltas go to zero, and the event's pointer becomes
        // the active one.
        mDownTouchX = mLastTouchX = ev.getX();
        mDownTouchY = mLastTouchY = ev.getY();
        mTotalTouchX = 0.f;
        mTotalTouchY = 0.f;
        mDeltaX = 0.0f;
        mDeltaY = 0.0f;
        mActivePointer = ev.getPointer();
    }

    /**
     * Called on a new down in onInterceptTouchEvent to rebase the offset before the drag restarts.
     */
    private void saveOffsetX() {
        // When a touch lands past half a page, the neighbour becomes the current page and the
        // remainder is kept in mOldOffsetX for the next drag. User value 0.7 makes the previous
        // page current and leaves mOldOffsetX at -0.3. User value -0.7 makes the next page current
        // and leaves 0.3.
        if (getUser(0) > 0.5) {
            mCurrentPage = getPreNextPageToCenterOfScreen(true);
            updateCurrentPage(mCurrentPage);
            mOldOffsetX = getUser(0) - 1;

        } else if (getUser(0) < -0.5) {
            mCurrentPage = getPreNextPageToCenterOfScreen(false);
            updateCurrentPage(mCurrentPage);
            mOldOffsetX = getUser(0) + 1;
        }

        // User value 0 is zeroed only after the page switch. The write reruns updateEffect, and
        // the reset below puts the children back at the origin around the new current page.
        if (getUser(0) > 0.5) {
            setUser(0, 0);

        } else if (getUser(0) < -0.5) {
            setUser(0, 0);
        }
        resetAllChildViewsVisibility();
    }

    @Override
    public boolean onTouchEvent(TouchEvent ev) {
        // With no pages the event goes to the superclass.
        if (getChildCount() <= 0) {
            return super.onTouchEvent(ev);
        }

        final int action = ev.getAction();

        switch (action) {
            case TouchEvent.ACTION_DOWN:
                // 按下时停止正在进行的滚动
                if (mActivePointer == INVALID_POINTER || mActivePointer == ev.getPointer()) {
                    // A down from the active pointer, or with none active, restarts tracking and
                    // stops any snap. If a scroll was already under way, the movement begins again
                    // at once so later moves keep updating.
                    recordTouchDownEvent(ev);
                    acquireVelocityTrackerAndAdd(ev, true);
                    stopScroll();
                    pageEndMoving();
                    if (mTouchState == TOUCH_STATE_SCROLLING) {
                        pageBeginMoving();
                    }
                } else {
                    ULog.d(TAG, "onTouchDown ap = " + mActivePointer + ", new tp = " + ev.getPointer());
                }
                break;

            case TouchEvent.ACTION_MOVE:
                // Moves from other pointers are logged and ignored.
                if (mActivePointer != ev.getPointer()) {
                    ULog.d(TAG, "onTouchDragged ap = " + mActivePointer + ", new tp = " + ev.getPointer());
                    break;

                }
                acquireVelocityTrackerAndAdd(ev, false);
                // While scrolling, each move adds last minus current position to the deltas;
                // before that, determineScrollingStart decides whether the slop was crossed.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    final float x = ev.getX();
                    final float y = ev.getY();
                    final float deltaX = mLastTouchX - x;
                    final float deltaY = mLastTouchY - y;
                    mTotalTouchX += Math.abs(deltaX);
                    mTotalTouchY += Math.abs(deltaY);
                    pageStartMoving(deltaX, deltaY);
                    mLastTouchX = x;
                    mLastTouchY = y;
                } else {
                    determineScrollingStart(ev);
                }

                break;

            case TouchEvent.ACTION_UP:
                if (mActivePointer != ev.getPointer()) {
                    ULog.d(TAG, "onTouchUp ap = " + mActivePointer + ", new tp = " + ev.getPointer());
                    break;
                }

                acquireVelocityTrackerAndAdd(ev, false);

                if (onSecondaryPointerUp(ev)) {
                    ULog.d(TAG, "onTouchUp other pointer is down!");
                    break;
                }

                if (mTouchState == TOUCH_STATE_SCROLLING) {

                    final float x = ev.getX();
                    // deltaX is signed from the down position, positive for a rightward drag. With
                    // width 480, more than 192 px (0.4) is a significant move. More than about 158
                    // px (0.33) in a fling against its own velocity returns to the original page.
                    final int deltaX = (int) (x - mDownTouchX);
                    final int pageWidth = (int) getPageWidth();
                    final int velocityX = (int) mVelocityTracker.getVelocityX();
                    final float flingTime = mVelocityTracker.getFlingTime();
                    boolean isSignificantMove = Math.abs(deltaX) > pageWidth * mConfig.significantMoveThreshold();
                    mTotalTouchX += Math.abs(mLastTouchX - x);
                    // A fling needs more than minFlingLen of total travel and a fling time under
                    // minFlingTime; the adapter at density 2 gives 80 px and 250.
                    boolean isFling = mTotalTouchX > mConfig.minFlingLen() && (int) flingTime < mConfig.minFlingTime();
                    boolean returnToOriginalPage = false;
                    // A single page always returns to itself.
                    if (Math.abs(deltaX) > pageWidth * mConfig.returnToOriginalThreshold() && Math.signum(velocityX) != Math.signum(deltaX) && isFling || getChildCount() == 1) {
                        returnToOriginalPage = true;
                    }

                    // A rightward significant move or rightward fling goes to the previous page,
                    // allowed when looping outside ShrinkMode or when not on page 0. From page 0
                    // with looping, target -1 wraps to the last page in snapToPage. Leftward
                    // mirrors this, and anything else snaps by distance.
                    if ((isSignificantMove && deltaX > 0 && !isFling || isFling && velocityX > 0) && (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode || (mCurrentPage > 0))) {
                        final int finalPage = returnToOriginalPage ? mCurrentPage : mCurrentPage - 1;
                        snapToPageWithVelocity(finalPage, velocityX);
                    } else if ((isSignificantMove && deltaX < 0 && !isFling || isFling && velocityX < 0) && (mConfig.loopSupport() && mStetus != PageViewStatusEnum.ShrinkMode || (mCurrentPage < getChildCount() - 1))) {
                        final int finalPage = returnToOriginalPage ? mCurrentPage : mCurrentPage + 1;
                        snapToPageWithVelocity(finalPage, velocityX);
                    } else {
                        snapToDestination();
                    }
                } else if (mDeltaX != 0) {
                    snapToDestination();
                }
                // Up always ends the gesture and frees the tracker.
                mTouchState = TOUCH_STATE_REST;
                mActivePointer = INVALID_POINTER;
                releaseVelocityTracker();
                break;

            case TouchEvent.ACTION_CANCEL:
                // A cancel settles on the nearest page by distance.
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    snapToDestination();
                }
                mTouchState = TOUCH_STATE_REST;
                mActivePointer = INVALID_POINTER;
                releaseVelocityTracker();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(TouchEvent ev) {
        // ShrinkMode forces the default effect with no random choice on every intercepted event.
        if (mStetus == PageViewStatusEnum.ShrinkMode) {
            mEffectType = PageEffect.TRANS_DEFAULT;
            mIsrandom = false;
        } 
        
        if (getChildCount() <= 0) {
            return super.onInterceptTouchEvent(ev);
        }
        
        final int action = ev.getAction();
        // Once scrolling, every move is claimed without further checks.
        if ((action == TouchEvent.ACTION_MOVE) && (mTouchState == TOUCH_STATE_SCROLLING)) { return true; }

        switch (action) {
            case TouchEvent.ACTION_MOVE:
                // A move with no active pointer falls through and is handled like a down.
                if (mActivePointer != INVALID_POINTER) {
                    determineScrollingStart(ev);
                    break;
                }
                // 没有有效触点时, 按按下事件处理
            case TouchEvent.ACTION_DOWN:
                // no incoming pageSnapping when page is currently finishing.
                if (mNextPage != INVALID_PAGE) {
                    // A pending snap target is dropped, so the tween's completion does not commit
                    // it while the finger is down.
                    mNextPage = INVALID_PAGE;
                }

                mTouchState = TOUCH_STATE_REST;
                mDeltaX = 0.0f;

                // A running tween is stopped and the movement ended, leaving the offset where the
                // animation was.
                if (getTween() != null) {
                    pageEndMoving();
                    stopScroll();
                }
                if (mActivePointer == INVALID_POINTER || mActivePointer == ev.getPointer()) {
                    // saveOffsetX runs before the baseline is recorded, so a mid-animation offset
                    // past half a page becomes a page change plus a leftover.
                    saveOffsetX();
                    recordTouchDownEvent(ev);
                    acquireVelocityTrackerAndAdd(ev, true);
                    // Scrolling state is taken over only if a tween is still unfinished here;
                    // otherwise the state stays REST until the slop is crossed.
                    BaseTween<?> t = getTween();
                    boolean fs = t == null || t.isFinished();
                    mTouchState = fs ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                } else {
                    ULog.d(TAG, "TouchDown ap = " + mActivePointer + ", new tp = " + ev.getPointer());
                }
                break;

            case TouchEvent.ACTION_UP:
                if (mActivePointer != ev.getPointer()) {
                    ULog.d(TAG, "onTouchUp ap = " + mActivePointer + ", new tp = " + ev.getPointer());
                    break;
                }
                releaseVelocityTracker();
                // If the other pointer took over, the gesture goes on; otherwise control falls
                // into the cancel handling.
                if (onSecondaryPointerUp(ev)) {
                    break;
                }
                // fall through
            case TouchEvent.ACTION_CANCEL:
                // Snaps only when there are children and the finger moved.
                final View3D firstChild = getChildAt(0);

                if (firstChild != null) {
                    if (mDeltaX != 0) {
                        snapToDestination();
                    }
                }
                mTouchState = TOUCH_STATE_REST;
                mActivePointer = INVALID_POINTER;
                releaseVelocityTracker();
                break;

            default:
                break;
        }
        // Reports true exactly while the touch state is not REST.
        return mTouchState != TOUCH_STATE_REST;
    }

    protected void determineScrollingStart(TouchEvent ev) {
        determineScrollingStart(ev, 1.0f);
    }

    /**
     * Horizontal movement starts a scroll when it crosses touchSlop and exceeds the vertical
     * movement. Vertical movement needs ten times the slop and counts only when verticalEffect is
     * on: with the adapter at density 2 the slop is 16 px, so the vertical bar is 160 px.
     */
    protected void determineScrollingStart(TouchEvent ev, float touchSlopScale) {
        // Events from other pointers are ignored.
        if (mActivePointer != ev.getPointer()) {
            return;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        final int xDiff = (int) Math.abs(x - mLastTouchX);
        final int yDiff = (int) Math.abs(y - mLastTouchY);
        final int touchSlop = Math.round(touchSlopScale * mConfig.touchSlop());
        boolean xPaged = xDiff > touchSlop;
        boolean yPaged = yDiff > touchSlop * 10;

        if (xPaged || yPaged) {
            if (xDiff > yDiff || (mConfig.verticalEffect() && yPaged)) {
                mTouchState = TOUCH_STATE_SCROLLING;
                mTotalTouchX += Math.abs(mLastTouchX - x);
                mTotalTouchY += Math.abs(mLastTouchY - y);
                mLastTouchX = x;
                mLastTouchY = y;

                mDeltaX = mLastTouchX - x;
                mDeltaY = mLastTouchY - y;
                pageBeginMoving();
            }
            // Long press is cancelled as soon as either threshold is crossed, even when no scroll
            // starts.
            cancelCurrentPageLongPress();
        }
    }

    protected void cancelCurrentPageLongPress() {
        cancelLongPress();
    }

    private void resetAllChildViews() {
        // Restores every child to position 0, no rotation, unit scale, opaque white color and a
        // centred origin. Only the current page stays visible, plus its neighbours in ShrinkMode
        // at one width plus padding either side: width 480 and padding 20 put them at -500 and
        // 500.
        int preIdx = getPreNextPageToCenterOfScreen(true);
        int nexIdx = getPreNextPageToCenterOfScreen(false);
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View3D view = getChildAt(i);
            view.setPosition(0, 0, 0);
            view.setRotationX(0);
            view.setRotationY(0);
            view.setRotationZ(0);
            view.setScale(1.0f, 1.0f);
            view.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            view.setOrigin(view.getWidth() / 2, view.getHeight() / 2, 0);
            if (i == mCurrentPage) {
                view.setVisible(true);
            } else if (mStetus == PageViewStatusEnum.ShrinkMode && i == preIdx) {
                view.setVisible(true);
                view.setPosition(-(view.getWidth() + mPagePadding), 0);
            } else if (mStetus == PageViewStatusEnum.ShrinkMode && i == nexIdx) {
                view.setVisible(true);
                view.setPosition(view.getWidth() + mPagePadding, 0);
            } else {
                view.setVisible(false);
            }
        }
    }

    /**
     * Like resetAllChildViews, but keeps each child's scale and origin; saveOffsetX uses it after
     * changing the current page.
     */
    private void resetAllChildViewsVisibility() {
        int preIdx = getPreNextPageToCenterOfScreen(true);
        int nexIdx = getPreNextPageToCenterOfScreen(false);
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View3D view = getChildAt(i);
            view.setPosition(0, 0, 0);
            view.setRotationX(0);
            view.setRotationY(0);
            view.setRotationZ(0);
            view.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            if (i == mCurrentPage) {
                view.setVisible(true);
            } else if (mStetus == PageViewStatusEnum.ShrinkMode && i == preIdx) {
                view.setVisible(true);
                view.setPosition(-(view.getWidth() + mPagePadding), 0);
            } else if (mStetus == PageViewStatusEnum.ShrinkMode && i == nexIdx) {
                view.setVisible(true);
                view.setPosition(view.getWidth() + mPagePadding, 0);
            } else {
                view.setVisible(false);
            }
        }
    }

    private void hideAllChildViewsVisibility() {
        // Used by updateEffect before each layout, so only pages placed that frame show.
        int n = getChildCount();
        for (int i = 0; i < n; i++) {
            View3D view = getChildAt(i);
            view.setVisible(false);
        }
    }

    @Override
    public void addView(View3D child) {
        // A new child starts visible only if its index is the current page, so added pages do not
        // show over it.
        super.addView(child);
        child.setVisible(getViewIndex(child) == mCurrentPage);
    }

    @Override
    public void addViewAt(int position, View3D child) {
        super.addViewAt(position, child);
        child.setVisible(mCurrentPage == position);
    }

    @Override
    protected void childrenChanged() {
        super.childrenChanged();
        // The indicator is refreshed on each children change, so its page count follows the
        // children.
        if (mIndicator != null) {
            mIndicator.setPageInfo(getCurrentPage(), getChildCount());
        }
    }

    @Override
    public void onEvent(int type, BaseTween<?> tween) {
        // When a snap tween with a target completes, the target is clamped to 0..count-1 and
        // committed through setCurrentPage. The deltas are then zeroed and user value 0 reset,
        // which lays out the pages again through setUser.
        if (type == TweenCallback.COMPLETE && mNextPage != PageView.INVALID_PAGE) {
            setCurrentPage(Math.max(0, Math.min(mNextPage, getPageCount() - 1)));
            mNextPage = INVALID_PAGE;
            mDeltaX = 0.0f;
            mDeltaY = 0.0f;
            setUser(0, 0.0f);
            // The layout reset and pageEndMoving happen only if no finger is scrolling, so a drag
            // that caught the tween keeps its movement.
            if (mTouchState == TOUCH_STATE_REST) {
                resetAllChildViews();
                pageEndMoving();
            }

            // The delayed runnable runs once, after the new page is in place.
            if (mDelayedSnapToPageRunnable != null) {
                mDelayedSnapToPageRunnable.run();
                mDelayedSnapToPageRunnable = null;
            }
        }
        // The superclass still gets every event, including ones not handled above.
        super.onEvent(type, tween);
    }

    public void addPageViewScrollListener(PageViewScrollListener l) {
        // The same listener may be added more than once; removal drops one occurrence.
        mListener.add(l);
    }

    public void removeScrollListener(PageViewScrollListener l) {
        if (mListener.contains(l)) {
            mListener.remove(l);
        }
    }

    public void setEffectType(int type) {
        // Any type clears random mode. TRANS_RANDOM sets it and replaces mEffectType right away
        // with a pick from the map, and changeEffect picks again on later movements.
        mEffectType = type;
        mIsrandom = false;
        if (mEffectType == PageEffect.TRANS_RANDOM) {
            mIsrandom = true;
            changeEffect();
        }
    }
    
    public int getEffectType(){
        return mEffectType;
    }
    
    public boolean getIsrandom(){
        return mIsrandom;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // For fade-in and time-cross, the slots of the current and next page are swapped while
        // moving toward later pages, only when next lies after current. For fade-in alone, current
        // and previous are swapped otherwise. All other slots come from the superclass, and
        // mCurrentPage is restored on every path.
        int screenOffset = calcScreenOffset();
        int oldCurrentPage = mCurrentPage;
        mCurrentPage += screenOffset;
        if (mEffectType == PageEffect.TRANS_FADEIN || mEffectType == PageEffect.TRANS_TIME_CROSS) {
            int preIdx = getPreNextPageToCenterOfScreen(true);
            int nexIdx = getPreNextPageToCenterOfScreen(false);
            int curIdx = mCurrentPage;
            mCurrentPage = oldCurrentPage;
            if (getUser(0) < 0) {
                if (nexIdx > curIdx) {
                    if (i == curIdx) {
                        return nexIdx;
                    } else if (i == nexIdx) { return curIdx; }
                }
            } else if (mEffectType == PageEffect.TRANS_FADEIN && preIdx < curIdx) {
                if (i == curIdx) {
                    return preIdx;
                } else if (i == preIdx) { return curIdx; }
            }
        }
        mCurrentPage = oldCurrentPage;
        return super.getChildDrawingOrder(childCount, i);
    }
    
    /**
     * Called from changeEffect when a random pick differs from the current effect; it does nothing
     * here.
     */
    protected void onEffectTypeChanged(int type, boolean isRandom) {
        
    }
    
    /**
     * pageViewScroll gets the horizontal fraction within the visible page, the vertical fraction,
     * the committed page and the count; onCurrentPageChanged gets every committed or visible page
     * change.
     */
    public static interface PageViewScrollListener {
        public void pageViewScroll(float offsetXRatio, float offsetYRatio, int curPage, int pagecount);

        public void onCurrentPageChanged(int pageIndex);
    }

    /**
     * Values are read each time they are used rather than cached.
     */
    public static interface Config {
        /** 速度 */
        int minFlingVelocity();

        /** 速度时间 */
        int minFlingTime();

        /** 最小拖动距离 */
        int minFlingLen();

        /** 翻页动画时长 */
        float pageDuration();

        /** 最小滑动阀值 */
        int touchSlop();

        /** 回到原页的阀值 */
        float returnToOriginalThreshold();

        /** 有效滑动阀值 */
        float significantMoveThreshold();

        /** 间距 */
        int pageSpacing();

        /** 是否绕x轴旋转 */
        boolean isRoateX(int effect);

        /** 竖直方向翻页 */
        boolean verticalEffect();
        /** 是否循环翻页, ShrinkMode下不循环 */
        boolean loopSupport();

    }

    /**
     * Defaults: looping and the vertical effect are on, and rotation about x is on for every
     * effect; touch slop and fling length scale with density, spacing does not.
     */
    public static class ConfigAdapter implements Config {

        @Override
        public boolean verticalEffect() {
            return true;
        }
        @Override
        public boolean loopSupport() {
            return true;
        }
        
        /** 页间距大小dp */
        private static final int PAGE_SPACING = 20;
        /** 滑动距离大小dp */
        private static final int TOUCH_SLOP = 8;

        /** 触发Fling事件的lend */
        private static final int MIN_LENGTH_FOR_FLING = 40;

        /** 触发Fling事件的速度 */
        private static final int MIN_FLING_VELOCITY = 150;

        /** 触发Fling事件的时间间隔 */
        private static final int MIN_FLING_TIME = 250;

        private static final float PAGE_SNAP_ANIMATION_DURATION = 0.25f;
        private static final float RETURN_TO_ORIGINAL_PAGE_THRESHOLD = 0.33f;
        private static final float SIGNIFICANT_MOVE_THRESHOLD = 0.4f;

        public ConfigAdapter() {
        }

        @Override
        public int pageSpacing() {
            return PAGE_SPACING;
        }

        @Override
        public int touchSlop() {
            // 8 at density 2.0 gives 16.
            return (int) (TOUCH_SLOP * Gdx.graphics.getDensity());
        }

        @Override
        public int minFlingLen() {
            // 40 at density 2.0 gives 80.
            return (int) (MIN_LENGTH_FOR_FLING * Gdx.graphics.getDensity());
        }

        @Override
        public int minFlingVelocity() {
            return MIN_FLING_VELOCITY;
        }

        @Override
        public int minFlingTime() {
            return MIN_FLING_TIME;
        }

        @Override
        public float pageDuration() {
            return PAGE_SNAP_ANIMATION_DURATION;
        }

        @Override
        public float returnToOriginalThreshold() {
            return RETURN_TO_ORIGINAL_PAGE_THRESHOLD;
        }

        @Override
        public float significantMoveThreshold() {
            return SIGNIFICANT_MOVE_THRESHOLD;
        }

        @Override
        public boolean isRoateX(int effect) {
            return true;
        }

    }

    /**
     * PageView tests only NormalMode and ShrinkMode. EditMode behaves like NormalMode there,
     * except that pageModeStatusChage leaves mBackupEffectType as it was.
     */
    public static enum PageViewStatusEnum {
        NormalMode,
        ShrinkMode,
        EditMode
    }
}
