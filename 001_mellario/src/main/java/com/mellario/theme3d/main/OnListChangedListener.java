/*
 * Callback interface for adding, deleting, updating and online-updating a theme entry;
 * ThemeApplication stores a single instance.
 */
package com.mellario.theme3d.main;

import com.mellario.theme3d.bean.ThemeInfo;

public interface OnListChangedListener {
	void onDeleteListener(ThemeInfo themeInfo, boolean deleteSdcard);

	void onUpdateListener(ThemeInfo themeInfo);

	void onAddListener(ThemeInfo themeInfo);
	
	void onOnlineUpdateListener(ThemeInfo themeInfo);
}
