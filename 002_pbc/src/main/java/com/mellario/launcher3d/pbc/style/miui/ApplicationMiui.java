/*
 * Adapts the launcher to this style by overriding base-adapter hooks: it sets up layout
 * configuration on create, points favorites loading at an external XML file and a bundled
 * workspace resource, and maps shortcut-install result codes to localized text. It also hands
 * vacant-cell searches and install messages to shared launcher code. The icon mask bitmap is
 * cached in mIconMask together with mThemeName, the theme it was loaded for, and getIconMask
 * reloads it whenever that pair no longer matches the current settings.
 */
package com.mellario.launcher3d.pbc.style.miui;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mellario.launcher3d.pbc.InstallShortcutReceiver;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.LauncherProvider;
import com.mellario.launcher3d.pbc.adapter.ApplicationAdapter;
import com.mellario.launcher3d.pbc.desktop.CellLayout3D;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.util.XmlUtil;

public class ApplicationMiui extends ApplicationAdapter{

	private Bitmap mIconMask;
	private String mThemeName;

	/**
	 * When the active theme is the style itself, the mask comes from the style's own drawable;
	 * otherwise it is looked up by name in the theme, and an id of 0 or below leaves the mask
	 * null.
	 */
	private void loadIconMask() {
		// Recorded before decoding so getIconMask can tell later that the cache belongs to this
		// theme, even when no mask was found.
		mThemeName = Settings.getThemeName();
		if (Settings.getThemeName().equals(Settings.getStyleName())) {
			mIconMask = BitmapFactory.decodeResource(LauncherApplication.getInstance().getStyleResources(), R.drawable.icon_mask);
		} else {		
			Resources themeRes = LauncherApplication.getInstance().getThemeResources();
			int rId = ThemeHelper.getId(Settings.getThemeName(), "icon_mask");
			if (rId > 0) {
				mIconMask = BitmapFactory.decodeResource(themeRes, rId);
			} else {
				mIconMask = null;
			}
		}
	}
	
	@Override
	public void onCreate(Application app) {
		ConfigMiui.init((LauncherApplication)app);
	}
	
	@Override
	public boolean loadFavorites(LauncherProvider lp,	LauncherProvider.FavoritesContext fc) {
		// Fills the favorites context with an external parser, the style resources and the bundled
		// workspace id before the base implementation runs.
		fc.mParser = XmlUtil.getXMLParserFile("/system/launcher/miui_default_workspace.xml");
		fc.mApkResource = LauncherApplication.getInstance().getStyleResources();
		fc.mWorkspcaeId = R.xml.default_workspace;
		return super.loadFavorites(lp, fc);
	}

	@Override
	public Bitmap getIconMask() {
		// A null mask makes every call retry the lookup, so a theme without a mask repeats
		// loadIconMask on each request.
		if (mIconMask == null
				|| mIconMask.isRecycled()
				|| !Settings.getThemeName().equals(mThemeName)) {
			loadIconMask();
		}
		return mIconMask;
	}
	
	@Override
	public boolean installShortcutIsEnable() {
		return false;
	}

	@Override
	public String getInstallShortcutErr(int errorcode, String data) {
		// Any code not listed below falls through the switch and yields this empty string.
		String err = "";
		
		Resources res = LauncherApplication.getInstance().getStyleResources();
		
		switch (errorcode) {
		case InstallShortcutReceiver.INSTALL_SHORTCUTARRAY_IS_DUPLICATE:
			err = res.getString(R.string.shortcut_array_duplicate);
			break;
		case InstallShortcutReceiver.INSTALL_SHORTCUTARRAY_ADD_FAIL:
			err = res.getString(R.string.shortcut_array_install_failed);
			break;
		case InstallShortcutReceiver.INSTALL_SHORTCUTARRAY_SUCCESSFUL:
			err = res.getString(R.string.shortcut_array_installed);
			break;
		case InstallShortcutReceiver.INSTALL_SHORTCUT_ADD_FAIL:
			err = res.getString(R.string.shortcut_install_failed);
			break;
		case InstallShortcutReceiver.INSTALL_SHORTCUT_NO_SPACE:
			err = res.getString(R.string.completely_out_of_space);
			break;
		case InstallShortcutReceiver.INSTALL_SHORTCUT_IS_DUPLICATE:
			// Only the single-shortcut duplicate and success messages are formatted with data; the
			// other messages ignore it.
			err = res.getString(R.string.shortcut_duplicate, data);
			break;

		case InstallShortcutReceiver.INSTALL_SHORTCUT_SUCCESSFUL:
			err = res.getString(R.string.shortcut_installed, data);
			break;
		}
		
		return err;
	}

	@Override
	public boolean findVacantCell(int[] vacant, int spanX, int spanY,
			int col, int row, boolean[][] occupied) {
		
		return CellLayout3D.findVacantCell(vacant, spanX, spanY, col, row, occupied);
	}

	@Override
	public void sendInstallShortcutMsg(ShortcutInfo info) {
		SendMsgToAndroid.sendInstallShortcutMsg(info);
	}
	public boolean iconBgIsEnable(){
		return true;
	}

}
