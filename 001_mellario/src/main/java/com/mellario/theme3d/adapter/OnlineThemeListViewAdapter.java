/*
 * Shows online themes as a list whose rows each hold up to ITEM_PER_ROW entries. setThemes
 * supplies the flat list and refreshes the list. getCount turns the list into a row count, getItem
 * cuts out one row's entries, and getView reuses one MultiLinearLayout per row, giving it those
 * entries through setContents and then calling addContents.
 */
package com.mellario.theme3d.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.mellario.theme3d.response.ThemeInfoResponse;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.widgets.MultiLinearLayout;

import java.util.ArrayList;

public class OnlineThemeListViewAdapter extends BaseAdapter {

    /** The themes in one row, for both getRowNumber and getItem. */
    private static final int ITEM_PER_ROW = 3;
    /**
     * Flat list that rows are cut from; getCount uses it directly, so setThemes must run before
     * the list asks for its count.
     */
    private ArrayList<ThemeInfoResponse> mOnlineThemes;
    private Context mContext;

    public OnlineThemeListViewAdapter(Context context) {
        this.mContext = context;
    }

    /**
     * 设置在线列表
     * 
     * @param themes
     */
    public void setThemes(ArrayList<ThemeInfoResponse> themes) {
        // The list is assigned before notifyDataSetChanged, so the refresh reads the new themes.
        mOnlineThemes = themes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return getRowNumber();
    }

    public int getRowNumber() {
        int rowNumber = 0;
        // Rounds up to whole rows: 10 themes give 10 % 3 = 1, so 3 + 1 = 4 rows; 9 themes give 3,
        // and an empty list gives 0.
        if (mOnlineThemes.size() % ITEM_PER_ROW == 0) {
            rowNumber = mOnlineThemes.size() / ITEM_PER_ROW;
        } else {
            rowNumber = mOnlineThemes.size() / ITEM_PER_ROW + 1;
        }
        return rowNumber;
    }

    public boolean isLastRow(int i) {
        boolean isLastRow = false;
        if ((i + 1) == getRowNumber()) {
            isLastRow = true;
        }
        return isLastRow;
    }

    @Override
    public ArrayList<ThemeInfoResponse> getItem(int position) {
        ArrayList<ThemeInfoResponse> themeInfos = new ArrayList<ThemeInfoResponse>();
        // Full rows take ITEM_PER_ROW entries from position*ITEM_PER_ROW; the last row stops at
        // the list end, so row 3 of 10 themes holds only index 9.
        if (!isLastRow(position)) {
            for (int i = 0 + position * ITEM_PER_ROW; i < ITEM_PER_ROW + position * ITEM_PER_ROW; i++) {
                themeInfos.add(mOnlineThemes.get(i));
            }
        } else {
            for (int i = 0 + position * ITEM_PER_ROW; i < mOnlineThemes.size(); i++) {
                themeInfos.add(mOnlineThemes.get(i));
            }
        }
        return themeInfos;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        LogUtil.log("online theme adapter getview position " + position);
        // A row layout is created only when there is no recycled view; the layout stored in the
        // holder is refilled with this position's entries every time.
        if (convertView == null) {
            MultiLinearLayout multiLinearLayout = new MultiLinearLayout(mContext, null);
            viewHolder = new ViewHolder();
            viewHolder.viewHodlerLinearLayout = multiLinearLayout;
            convertView = multiLinearLayout;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.viewHodlerLinearLayout.setContents(getItem(position));
        viewHolder.viewHodlerLinearLayout.addContents();
        LogUtil.log(viewHolder.viewHodlerLinearLayout.toString());
        return convertView;
    }

    class ViewHolder {
        MultiLinearLayout viewHodlerLinearLayout;
    }

}
