/*
 * Draws the bars for the attached pager and keeps them in step with it. setViewPager makes this
 * view the pager's page-change listener; onPageSelected and setCurrentItem store the page and
 * redraw. The pager holds one listener, so every callback is also forwarded to the listener given
 * to setOnPageChangeListener. setCurrentItem goes through the pager, so setViewPager must come
 * first.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.mellario.theme3d.R;

/**
 * A row of short bars, one per page of the pager: theme_indicator_selected for the current page,
 * theme_indicator_normal for the others, line width and gap from the default_line_indicator dimens.
 */
public class LinePageIndicator extends View implements PageIndicator {

    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private final Drawable mSelected;
    private final Drawable mNormal;
    private final float mLineWidth;
    private final float mGapWidth;
    /**
     * Whether the row of bars is centred in the width between the paddings or starts at the left
     * padding.
     */
    private final boolean mCentered;

    public LinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        Resources res = getResources();
        mSelected = res.getDrawable(R.drawable.theme_indicator_selected);
        mNormal = res.getDrawable(R.drawable.theme_indicator_normal);
        mLineWidth = res.getDimension(R.dimen.default_line_indicator_line_width);
        mGapWidth = res.getDimension(R.dimen.default_line_indicator_gap_width);
        mCentered = res.getBoolean(R.bool.default_line_indicator_centered);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a pager with an adapter is attached, and nothing for an empty
        // adapter.
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        int count = mViewPager.getAdapter().getCount();
        if (count == 0) {
            return;
        }
        float step = mLineWidth + mGapWidth;
        float left = getPaddingLeft();
        if (mCentered) {
            // The row is count * step minus one gap, since no gap follows the last bar; width 300,
            // no padding, 3 bars of 40 with gap 10 give a row of 140, left 80, bars at 80, 130 and
            // 180.
            left += (getWidth() - getPaddingLeft() - getPaddingRight() - (count * step - mGapWidth)) / 2f;
        }
        // Every bar takes the selected drawable's height and is centred vertically in the view.
        int height = mSelected.getIntrinsicHeight();
        int top = (getHeight() - height) / 2;
        for (int i = 0; i < count; i++) {
            Drawable d = i == mCurrentPage ? mSelected : mNormal;
            int x = (int) (left + i * step);
            d.setBounds(x, top, (int) (x + mLineWidth), top + height);
            d.draw(canvas);
        }
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // The old pager loses this listener; setting it on the new pager replaces any listener
            // that pager had.
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        mViewPager.setCurrentItem(item);
        // Stored here as well, so the redraw shows the page without waiting for the pager's
        // callback.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored before the forward, so a listener that reads this indicator sees the new page.
        mCurrentPage = position;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
