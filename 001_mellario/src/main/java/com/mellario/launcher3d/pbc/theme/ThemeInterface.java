/*
 * Callback for code that reacts when the theme package changes.
 */
package com.mellario.launcher3d.pbc.theme;

import com.mellario.launcher3d.pbc.IconCache;

public interface ThemeInterface {
	
	public void onThemeChanged(String themePkgName, IconCache iconCache);

}
