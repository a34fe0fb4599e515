/*
 * Feeds a list of menu entries to a ListView, one row per entry showing its icon, its title and an
 * optional top-right marker, and reuses rows the list hands back.
 */
package com.mellario.launcher3d.pbc.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellario.launcher3d.pbc.MenuDataItem;
import com.mellario.mopolauncher.R;

import java.util.ArrayList;

/**
 * Rows of the vertical menu. The item id is the menu id, which the click listener passes on.
 */
public class MenuListViewAdapter extends BaseAdapter {
	private final ArrayList<MenuDataItem> mItems;

	public MenuListViewAdapter(ArrayList<MenuDataItem> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the entry's own id field rather than its position, so a click handler receives
		// the menu id.
		return mItems.get(position).id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A row is inflated only when the list has none to recycle; a recycled row keeps its old
		// contents until each field below is set again.
		if (view == null) {
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_list_item, parent, false);
		}
		MenuDataItem item = mItems.get(position);
		((ImageView) view.findViewById(R.id.menuitemimage)).setImageDrawable(item.mIcon);
		((TextView) view.findViewById(R.id.menuitemtitle)).setText(item.mString);
		ImageView rightTop = (ImageView) view.findViewById(R.id.righttop);
		rightTop.setImageDrawable(item.mRightTopIcon);
		// INVISIBLE rather than GONE keeps the marker's space, so rows with and without a marker
		// keep the same layout.
		rightTop.setVisibility(item.mRightTopIcon != null ? View.VISIBLE : View.INVISIBLE);
		return view;
	}
}
