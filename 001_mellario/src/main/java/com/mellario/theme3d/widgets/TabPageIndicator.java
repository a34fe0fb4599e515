/*
 * Builds its tabs from the attached pager's adapter and keeps the selected tab in step with the
 * pager. setViewPager makes this view the pager's page-change listener and builds the tabs through
 * notifyDataSetChanged; taps and page changes both end in setCurrentItem, which moves the pager
 * and marks the selected tab. Every callback is also forwarded to the listener given to
 * setOnPageChangeListener.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mellario.theme3d.R;

/**
 * One tab per pager page, titled by the adapter's getPageTitle; a tap selects the page. Tabs are
 * styled by the theme attribute vpiTabPageIndicatorStyle and marked selected for the current page.
 */
public class TabPageIndicator extends HorizontalScrollView implements PageIndicator {

    private final LinearLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mSelectedTabIndex;

    private final OnClickListener mTabClickListener = new OnClickListener() {
        public void onClick(View view) {
            // A tab's index among the children is its page index, because notifyDataSetChanged
            // adds tabs in page order.
            setCurrentItem(mTabLayout.indexOfChild(view));
        }
    };

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Filling the viewport lets the weighted tabs stretch across the whole width when they
        // fit.
        setFillViewport(true);
        mTabLayout = new LinearLayout(context);
        addView(mTabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        mViewPager.setOnPageChangeListener(this);
        notifyDataSetChanged();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void notifyDataSetChanged() {
        // All tabs are rebuilt from the adapter, so this must run again after pages or titles
        // change.
        mTabLayout.removeAllViews();
        PagerAdapter adapter = mViewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext(), null, R.attr.vpiTabPageIndicatorStyle);
            tab.setGravity(Gravity.CENTER);
            tab.setText(adapter.getPageTitle(i));
            tab.setFocusable(true);
            tab.setOnClickListener(mTabClickListener);
            // Width 0 with weight 1 gives every tab an equal share of the row.
            mTabLayout.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        if (mSelectedTabIndex >= count) {
            // Keeps the selection on an existing page when pages were removed: selected 4 with 3
            // pages becomes 2.
            mSelectedTabIndex = count - 1;
        }
        setCurrentItem(mSelectedTabIndex);
        requestLayout();
    }

    @Override
    public void setCurrentItem(int item) {
        mSelectedTabIndex = item;
        mViewPager.setCurrentItem(item);
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            // The selected state lets the tab style's state list mark the current tab.
            mTabLayout.getChildAt(i).setSelected(i == item);
        }
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Goes through setCurrentItem, so a swipe updates the tabs as a tap does; the pager is
        // asked to move to the page it is already on.
        setCurrentItem(position);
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
