/*
 * Holds a row of three local theme tiles inflated in the constructor and positions them itself.
 * onLayout keeps each tile's measured size but spreads the tiles evenly. The width left after
 * three columns is split into four equal gaps: one before each tile and one after the last.
 * setContents only sets horizontal orientation.
 */
package com.mellario.theme3d.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellario.theme3d.R;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.util.LogUtil;

import java.util.ArrayList;

public class LocalMultiLinearLayout extends LinearLayout
{

    private LayoutInflater mLayoutInflater;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    public LocalMultiLinearLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        this.mLayoutInflater = LayoutInflater.from(context);
        LogUtil.log(" chuang jian ");
        // Exactly three tiles are created, matching the factor 3 in the spacing formula in
        // onLayout.
        for(int i = 0; i < 3; i ++)
        {
            LocalThemeItemView view = (LocalThemeItemView)mLayoutInflater.inflate(
                   R.layout.theme_local_item, null);
            addView(view);
        }
    }

    public void setContents(ArrayList<ThemeInfo> contents)
    {
        setOrientation(HORIZONTAL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        int count = this.getChildCount();
        if (count == 0)
        {
            return;
        }
        else
        {
            int width = r - l;
            // Every tile is taken to be as wide as the first one.
            int columnWidth = this.getChildAt(0).getMeasuredWidth();
            // Example: width 720 and column 200 give remain 120 and padding 30. The tiles start at
            // 30, 260 and 490, leaving 30 px on the right. If the columns are wider than the
            // row, padding goes negative and the tiles overlap.
            int remain = width - 3 * columnWidth;
            int padding = remain / 4;

            /**
             * HorozontalPading = (width - 3 * column_item_width) / 4
             */
            for (int i = 0; i < count; i++)
            {
                // Tile i starts after i columns and i+1 gaps. Every tile is pinned to the top of
                // the row at its measured height.
                this.getChildAt(i).layout(
                        i * columnWidth + (i + 1) * padding,
                        0,
                        i * columnWidth + columnWidth + (i + 1) * padding,
                        this.getChildAt(i).getMeasuredHeight());

            }
        }
    }

}
