/*
 * Declares application-level hooks, with defaults in ApplicationAdapter: lifecycle, favorites
 * loading, shortcut install messages and their error text, a vacant-cell search, icon mask and
 * background switches, and a per-component force-display check.
 */
package com.mellario.launcher3d.pbc.adapter;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;

import com.mellario.launcher3d.pbc.LauncherProvider;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;

public interface ApplicationInterface {
	void onCreate(Application app);

	void onTerminate(Application app);
	
	boolean loadFavorites(LauncherProvider lp, LauncherProvider.FavoritesContext fc);
	
	void sendInstallShortcutMsg(ShortcutInfo info);
	
	String getInstallShortcutErr(int errorcode, String name);
	
	boolean installShortcutIsEnable();
	
	boolean findVacantCell(int[] vacant, int spanX, int spanY, int xCount,
			int yCount, boolean[][] occupied);
	
	Bitmap getIconMask();
	
	boolean iconBgIsEnable();
	
	boolean isForceDisplay(ComponentName cn);
}
