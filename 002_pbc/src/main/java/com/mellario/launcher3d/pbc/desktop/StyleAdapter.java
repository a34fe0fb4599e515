/*
 * List adapter that offers every available launcher style as an entry with its preview image. The
 * constructor loads each preview from assets and wraps it in a ListItem holding the StyleModel as
 * actionTag. getView then shows each item as a TextView built from the style resources.
 */
package com.mellario.launcher3d.pbc.desktop;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mellario.launcher3d.pbc.Launcher;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.style.StyleContext;
import com.mellario.launcher3d.pbc.style.StyleManager;
import com.mellario.launcher3d.pbc.style.StyleModel;
import com.mellario.launcher3d.pbc.style.miui.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StyleAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;

	private final ArrayList<ListItem> mItems = new ArrayList<ListItem>();

	/**
	 * One row: display text, optional left-hand image, and the StyleModel the row stands for.
	 */
	public class ListItem {
		public final CharSequence text;
		public final Drawable image;
		public final Object actionTag;

		public ListItem(CharSequence text, Drawable image, Object actionTag) {
			this.text = text;
			this.image = image;
			this.actionTag = actionTag;
		}
	}

	/**
	 * 在构造函数中，初始化所有item(样式项)
	 * 
	 * @param launcher
	 */
	public StyleAdapter(Launcher launcher) {
		mInflater = (LayoutInflater) launcher
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		StyleContext sc = new StyleContext(launcher, true);
		StyleManager sm = sc.getStyleManager();

		List<StyleModel> lsm = sm.getStyleModels();
		String styleName = Settings.getStyleName();
		Resources res = launcher.getResources();

		for (StyleModel sml : lsm) {
			BitmapDrawable d = null;
			try {
				// Preview path comes from the model and is opened from assets. If opening or
				// reading throws IOException, d stays null and the row is still added without an
				// image.
				InputStream is = res.getAssets().open(sml.getImageFileName());
				Bitmap b = BitmapFactory.decodeStream(is);
				d = new BitmapDrawable(res, b);
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The style that is currently applied gets a marker suffix on its display name.
			if (TextUtils.equals(styleName, sml.getStyleName())) {// 当前应用的样式，特增加提示
				mItems.add(new ListItem(sml.getStyleDisplayName()
						+ "(当前应用)", d, sml));
			} else {
				mItems.add(new ListItem(sml.getStyleDisplayName(), d, sml));
			}
		}
	}

	/**
	 * 
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 *      android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItem item = (ListItem) getItem(position);

		// Rows are recycled, so only a missing convertView is inflated, from the style resources
		// layout.
		if (convertView == null) {
			XmlResourceParser layoutParser = LauncherApplication.getInstance()
					.getStyleResources().getLayout(R.layout.add_list_item);
			convertView = mInflater.inflate(layoutParser, parent, false);
		}

		// The layout root must be a TextView. The ListItem is stored as its tag so a click handler
		// can reach actionTag.
		TextView textView = (TextView) convertView;
		textView.setTag(item);
		textView.setText(item.text);
		textView.setCompoundDrawablesWithIntrinsicBounds(item.image, null, null, null);

		return convertView;
	}

	/**
	 * 
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return mItems.size();
	}

	/**
	 * 
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return mItems.get(position);
	}

	/**
	 * 
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		// Position doubles as the id, since rows are built once in the constructor.
		return position;
	}
}
