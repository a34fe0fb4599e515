/*
 * Shows the launchers returned by ThemeUtils.getLauncherList and returns the chosen one's package
 * name to the caller. onCreate turns each ResolveInfo into a map of icon, title and package and
 * hands the list to ListViewAdapter. On a tap it puts the package under the extra
 * LauncherPackageName and finishes with RESULT_OK. With no launchers it shows a toast and finishes
 * with RESULT_CANCELED.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.theme3d.R;
import com.mellario.theme3d.common.ThemeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示加载的更换默认桌面列表
 * 
 * 
 */
public class ThemeLauncherListAcitivity extends Activity {

	private ListView mListView;
	/**
	 * Used by getListItems to load each launcher's icon and label, so it must be set before that
	 * call.
	 */
	private PackageManager mPackageManager;
	/** 更换默认桌面列表数据 **/
	private List<Map<String, Object>> mLauncherList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.launcher_list);

		mListView = (ListView) findViewById(R.id.list);

		mPackageManager = this.getPackageManager();

		List<ResolveInfo> launcherList = ThemeUtils.getLauncherList();

		// 加载的桌面列表不为空
		if (launcherList.size() > 0) {
			mLauncherList = getListItems(launcherList);
			mListView.setAdapter(new ListViewAdapter(this, mLauncherList));

			// 列表点击事件
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Reads the package by position from the same list the adapter shows, since
					// the adapter's getItem returns null; appending "" turns the value into a
					// String.
					String packageName = mLauncherList.get(position).get("package") + "";
					// The result reuses the intent that started this activity, with the chosen
					// package added as an extra.
					Intent data = ThemeLauncherListAcitivity.this.getIntent();
					data.putExtra("LauncherPackageName", packageName);
					ThemeLauncherListAcitivity.this.setResult(RESULT_OK, data);
					ThemeLauncherListAcitivity.this.finish();
				}
			});
		} else {
			Toast.makeText(this, R.string.theme_nolauncher, Toast.LENGTH_LONG).show();
			this.setResult(RESULT_CANCELED, this.getIntent());
			this.finish();
		}

	}

	private class ListViewAdapter extends BaseAdapter {
		private List<Map<String, Object>> mListItems;
		private LayoutInflater mLayoutInflater;

		public ListViewAdapter(Context context, List<Map<String, Object>> items) {
			mLayoutInflater = LayoutInflater.from(context);
			mListItems = items;
		}

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			// The click handler reads mLauncherList by position instead of going through getItem
			// or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ListItemView listItemView = null;
			// Inflates a row only when no recycled view is passed in, storing its TextView in the
			// tag so recycled rows skip findViewById.
			if (convertView == null) {
				listItemView = new ListItemView();
				convertView = mLayoutInflater.inflate(R.layout.launcher_list_item, null);
				listItemView.item = (TextView) convertView.findViewById(R.id.item);
				convertView.setTag(listItemView);
			} else {
				listItemView = (ListItemView) convertView.getTag();
			}
			if (listItemView.item != null) {
				listItemView.item.setText((String) mListItems.get(position).get("title"));
				Drawable drawable = (Drawable) mListItems.get(position).get("icon");
				// setCompoundDrawables draws nothing without explicit bounds; the icon keeps its
				// intrinsic size and sits left of the title.
				drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
				listItemView.item.setCompoundDrawables(drawable, null, null, null);
			}

			return convertView;
		}

		private final class ListItemView {
			public TextView item;
		}
	}

	private List<Map<String, Object>> getListItems(List<ResolveInfo> resolveInfos) {
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < resolveInfos.size(); i++) {
			ActivityInfo info = resolveInfos.get(i).activityInfo;
			Map<String, Object> map = new HashMap<String, Object>();
			// One map per ResolveInfo, in input order, keyed icon, title and package; the adapter
			// and the click handler read these exact keys.
			map.put("icon", info.loadIcon(mPackageManager));
			map.put("title", info.loadLabel(mPackageManager).toString());
			map.put("package", info.applicationInfo.packageName);

			listItems.add(map);
		}
		return listItems;
	}
}
