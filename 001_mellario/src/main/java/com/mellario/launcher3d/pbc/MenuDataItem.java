/*
 * Holds one menu entry: an icon and a label loaded from resource ids, a caller-chosen id, and an
 * optional corner icon that is loaded only when its resource id is positive.
 */
package com.mellario.launcher3d.pbc;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class MenuDataItem {
	public int id;
	public String mString;
	public Drawable mIcon;
	public Drawable mRightTopIcon;
	
	public MenuDataItem(Resources mRes,int icon,int string,int id,int righttopitem) {
		mIcon = mRes.getDrawable(icon);
		mString = mRes.getString(string);
		this.id = id;
		if(righttopitem > 0){
			mRightTopIcon = mRes.getDrawable(righttopitem);
		}
	}
}
