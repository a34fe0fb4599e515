/*
 * Gives ApplicationInterface a default in which nearly every hook is inert. The lifecycle and
 * install-message hooks do nothing, and loadFavorites and findVacantCell return false without
 * touching their arguments. The icon mask is null, the install-shortcut error text is an empty
 * string, and shortcut install and icon backgrounds report enabled.
 */
package com.mellario.launcher3d.pbc.adapter;

import android.app.Application;
import android.content.ComponentName;
import android.graphics.Bitmap;
import android.util.Log;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.LauncherProvider;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;

public class ApplicationAdapter implements ApplicationInterface {

	@Override
	public void onCreate(Application app) {

	}

	@Override
	public void onTerminate(Application app) {

	}

	@Override
	public void sendInstallShortcutMsg(ShortcutInfo info) {

	}

	@Override
	public boolean loadFavorites(LauncherProvider lp, LauncherProvider.FavoritesContext fc) {
		return false;
	}

	@Override
	public boolean installShortcutIsEnable() {
		return true;
	}

	@Override
	public boolean findVacantCell(int[] vacant, int spanX, int spanY, int xCount, int yCount, boolean[][] occupied) {
		return false;
	}

	@Override
	public Bitmap getIconMask() {
		return null;
	}

	@Override
	public boolean iconBgIsEnable() {
		return true;
	}

	@Override
	public boolean isForceDisplay(ComponentName cn) {
		// Logs each query at error level, then defers to the application's model helper for the
		// actual answer.
		Log.e("ApplicationAdapter", "isForceDisplay cn = " + cn);
		return LauncherApplication.getInstance().getModelHelper().forceDisplay(cn);
	}

	@Override
	public String getInstallShortcutErr(int errorcode, String name) {
		return "";
	}
}
