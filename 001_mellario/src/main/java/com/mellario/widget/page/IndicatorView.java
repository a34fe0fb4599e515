/*
 * Tracks which page indicator should look focused during a drag, using a horizontal drag fraction
 * and the current page. Callers set page info with setPageInfo or updatePageInfo and feed drag
 * amounts through setDeltaXY. When the computed focus page changes, the previous focus is recorded
 * and the subclass is notified through onStartEffect.
 */
package com.mellario.widget.page;

import com.mellario.view.View3D;

/**
 * <p>
 * 页面指示图标
 * <p>
 * 需要自己支持滚动切換动画
 *
 */
public abstract class IndicatorView extends View3D {

    private float mDeltaX;
    private float mDeltaY;

    private int mFocusPage = 0;
    private int mOldFocusPage = 0;

    private int mCurPage = 0;
    // 默认无页面
    private int mPageCount = 0;
    /**
     * Drag fraction beyond which focus moves to the neighbouring page; setMoveThreshold keeps it
     * within [0.1, 0.9].
     */
    private float mMoveThreshold = 0.5f;

    public IndicatorView(String name) {
        super(name);
        initIndicatorView();
    }

    private void initIndicatorView() {

    }

    public float getDeltaX() {
        return mDeltaX;
    }

    public float getDeltaY() {
        return mDeltaY;
    }

    /**
     * 滑动屏幕到指示图标的畅达
     * @param deltaX
     * @param deltaY
     */
    void setDeltaXY(float deltaX, float deltaY) {
        mDeltaX = deltaX;
        mDeltaY = deltaY;
        checkFocusPage();
    }

    /**
     * Neighbours are counted from mCurPage, not from the focus page, so a longer drag past the
     * threshold never moves focus more than one page. Example with threshold 0.5 on page 2: deltaX
     * 0.6 focuses page 1, -0.6 focuses page 3, and 0.3 returns focus to page 2.
     */
    private void checkFocusPage() {
        int oldFocusPage = mFocusPage;
        if (mDeltaX > mMoveThreshold) {
            mFocusPage = prePage();
        } else if (mDeltaX < 0 - mMoveThreshold) {
            mFocusPage = nextPage();
        } else if (mFocusPage != mCurPage) {
            mFocusPage = mCurPage;
        }
        // onStartEffect fires only when focus actually changes, so repeated deltas on the same
        // side start just one animation.
        if (oldFocusPage != mFocusPage) {
            mOldFocusPage = oldFocusPage;
            onStartEffect();
        }
    }

    /**
     * 惯性移动阈值，有效值[0.1-0.9]
     * 
     * @param moveThreshold
     */
    void setMoveThreshold(float moveThreshold) {
        // Clamps the value, so 1.5 becomes 0.9 and 0 becomes 0.1.
        mMoveThreshold = moveThreshold;
        mMoveThreshold = Math.min(mMoveThreshold, 0.9f);
        mMoveThreshold = Math.max(mMoveThreshold, 0.1f);
    }

    public int getFocusPage() {
        return mFocusPage;
    }

    public int getOldFocusPage() {
        return mOldFocusPage;
    }
    
    public int getCurPage() {
        return mCurPage;
    }
    
    public int getPageCount() {
        return mPageCount;
    }

    /**
     * 设置页面信息，并把焦点页重置为当前页
     * 
     * @param curPage
     * @param pageCount
     */
    void setPageInfo(int curPage, int pageCount) {
        // Resetting both focus values means no switch appears to be in progress; updatePageInfo
        // leaves them unchanged.
        mCurPage = curPage;
        mPageCount = pageCount;
        mFocusPage = mCurPage;
        mOldFocusPage = mCurPage;
    }

    void updatePageInfo(int curPage, int pageCount) {
        mCurPage = curPage;
        mPageCount = pageCount;
    }

    private int nextPage() {
        // 跳转事件
        int nPage = mCurPage + 1;

        // With looping, the page after the last is 0; without looping, focus stays on the last
        // page.
        if (nPage >= mPageCount) {
            if (loopSupport()) {
                nPage = 0;
            } else {
                nPage = mPageCount - 1;
            }
        }
        return nPage;
    }

    private int prePage() {
        int pPage = mCurPage - 1;

        if (pPage < 0) {
            if (loopSupport()) {
                pPage = mPageCount - 1;
            } else {
                pPage = 0;
            }
        }
        return pPage;
    }

    /**
     * 是否支持 旋转切换
     * 
     * @return 是否支持
     */
    public boolean loopSupport() {
        return true;
    }

    /**
     * 发生页面切動画时，会触发本函数
     */
    protected abstract void onStartEffect();
}
