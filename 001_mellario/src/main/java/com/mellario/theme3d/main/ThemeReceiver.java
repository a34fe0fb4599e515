/*
 * A broadcast receiver that handles two actions. A launcher-resume broadcast records the sending
 * launcher's package name. A theme-switch broadcast creates a shortcut on the first switch, reads
 * the current theme and launcher into fields, and starts InfoRegistryService. When the launcher is
 * usable, it then runs LoadLocalThemeTask. That task gathers themes from the default, preset,
 * internal and external-storage sources, applies the theme after the current one, and removes
 * download records for it. If the task does not succeed, it shows a toast and broadcasts a
 * change-failed intent.
 */
package com.mellario.theme3d.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.util.Log;

import com.mellario.downloadmanager.DownloadManager;
import com.mellario.theme3d.R;
import com.mellario.theme3d.activities.ThemeSwitchActivity;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeOperator;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.updater.InfoRegistryService;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.SharedPreferencesUtil;
import com.mellario.theme3d.util.Toaster;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeReceiver extends BroadcastReceiver {
	
	public static final String TAG = "Theme-ThemeReceiver";
	
	private Context mContext;
	private String mCurrentTheme;
	private String mCurrentLauncher;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		Log.d(TAG, "action  = " + action);
		// mContext is the static context from ThemeApplication rather than the receiver's own
		// context parameter, so it depends on ThemeApplication.onCreate having run.
		mContext = ThemeApplication.getInstance();
		if ("com.android.launcher3d.resume".equals(action)) {
			String pkgName = intent.getStringExtra("packageName");
			if (pkgName != null) {
				Log.d(TAG, "pkgName = " + pkgName);
				ThemeUtils.setLauncherPackageName(pkgName);
			}
		} else if ("com.mellario.theme3d.ThemeSwitch".equals(action)) {
			// The Runnable is run directly with run() below, on the receiver's thread, so
			// mCurrentTheme and mCurrentLauncher are set before LoadLocalThemeTask reads them.
			Runnable themeSwitch = new Runnable() {

				@Override
				public void run() {
					if (SharedPreferencesUtil.getFirstSwitch(mContext)) {
						createShortCut();
						SharedPreferencesUtil.saveFirstSwitch(mContext);
					}
					mCurrentTheme = ThemeUtils.getCurrentTheme();
					mCurrentLauncher = ThemeUtils.getDefaultLauncherPackageName();
					Log.d(TAG, "current theme:" + mCurrentTheme);
					Log.d(TAG, "current launcher:" + mCurrentLauncher);
					// The service is started on every switch, before the launcher check.
					mContext.startService(new Intent(mContext, InfoRegistryService.class));
					if (mCurrentLauncher != null) {
						// A launcher value of "Launcher.Default" ends the switch silently, with no
						// task and no toast.
						if (!mCurrentLauncher.equals("Launcher.Default")) {
							ThemeUtils.setLauncherPackageName(mCurrentLauncher);
							new LoadLocalThemeTask().execute();
						}
					} else {
						Toaster.getInstance(mContext).showToast(
								R.string.theme_nolauncher);
					}
				}

			};
			
			themeSwitch.run();
		}
	}
	
	/**
	 * Builds an install-shortcut broadcast for ThemeSwitchActivity; the "duplicate" extra set to
	 * false asks the launcher not to add a second copy.
	 */
	private void createShortCut() {
		Intent shortcutIntent = new Intent(mContext, ThemeSwitchActivity.class);
		shortcutIntent.setAction(Intent.ACTION_MAIN);
		shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		Intent addIntent = new Intent();
		addIntent.putExtra("duplicate", false);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, mContext.getString(R.string.theme_switch));
		
		Parcelable icon = Intent.ShortcutIconResource.fromContext(mContext, R.drawable.theme_switch);
		addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
			
		addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		
		mContext.sendBroadcast(addIntent); 
	}
	
	private void notifyThemeChangeFailed() {
		Intent intent = new Intent("com.mellario.theme3d.ChangedFailed");
		mContext.sendBroadcast(intent);
	}

	/**
	 * Collects the available themes off the main thread, applies the next one in the background,
	 * and reports any failure in onPostExecute.
	 */
	class LoadLocalThemeTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Written in doInBackground and read in onPostExecute to choose between the apply-failed
		 * message and the no-more-themes message.
		 */
		private int mThemeNum;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Stays false when fewer than two themes are found, because nothing is applied then.
			boolean ret = false;

			ArrayList<ThemeInfo> themeInfos = new ArrayList<ThemeInfo>();

			// The default theme goes first, so it sits at index 0, which is also the fallback
			// choice below.
			ThemeInfo defaultInfo = ExternalStorageUtil
					.loadDefaultThemeInfo(mCurrentLauncher);
			if (defaultInfo != null) {
				themeInfos.add(defaultInfo);
			}

			String[] presetThemes = ThemeUtils.getPresetThemes();
			if (presetThemes != null && presetThemes.length > 0) {
				Log.d(TAG, "preset theme count:" + presetThemes.length);
				for (String theme : presetThemes) {
					ThemeInfo themeInfo = ExternalStorageUtil.loadPresetThemeInfo(theme);
					// Entries that equal one already collected are skipped, so with the order
					// default, preset, internal, external storage, the first source to supply a
					// theme wins.
					if (themeInfo != null && !themeInfos.contains(themeInfo)) {
						themeInfo.setFileName(theme);
						themeInfos.add(themeInfo);
					}
				}
			}
			
			String[] internalThemes = ThemeUtils.getInternalThemes();
			if (internalThemes != null && internalThemes.length > 0) {
				Log.d(TAG, "internal theme count:" + internalThemes.length);
				for (String theme : internalThemes) {
					ThemeInfo themeInfo = ExternalStorageUtil.loadInternalThemeInfo(theme);
					if (themeInfo != null && !themeInfos.contains(themeInfo)) {
						themeInfo.setFileName(theme);
						themeInfos.add(themeInfo);
					}
				}
			}

			if (ExternalStorageUtil.isExternalStorageAvaliable()) {
				File file = ExternalStorageUtil.getThemeDirectory();
				if (file != null) {
					// File.list returns null when the path is not a directory or cannot be read,
					// so it is treated as empty.
					String[] fileNames = file.list();
					if (fileNames == null) {
						fileNames = new String[0];
					}

					for (String fileName : fileNames) {
						// 1: show, 0: hide, 2: delete
						int flag = ExternalStorageUtil.themeFolderState(fileName);

						if (flag == 1) {
							ThemeInfo themeInfo = ExternalStorageUtil
									.loadThemeInfo(fileName);

							if (themeInfo != null
									&& !themeInfos.contains(themeInfo)) {
								themeInfo.setFileName(fileName);
								themeInfos.add(themeInfo);
							}
						} else if (flag == 0) {
							LogUtil.log("do not show");
						} else if (flag == 2) {
							LogUtil.log("do delete");
							// Folders flagged for deletion are removed from storage during loading
							// and never enter the list.
							ExternalStorageUtil.deleteTheme(fileName);
						}
					}
				}
			}
			Log.d(TAG, "load complete total theme count:" + themeInfos.size());

			mThemeNum = themeInfos.size();
			if (mThemeNum > 1) {
				ThemeInfo info = themeInfos.get(0);
				// If the current theme's id matches no entry, index 0 is applied. With three
				// themes and the current one at index 2, (2 + 1) % 3 = 0 wraps back to the first.
				ThemeInfo nextThemeInfo = themeInfos.get(0);
				// Pick the theme following the current one, wrapping around
				for (int i = 0; i < themeInfos.size(); i++) {
					ThemeInfo curThemeInfo = themeInfos.get(i);
					if (mCurrentTheme.equals(curThemeInfo.getId())) {
						nextThemeInfo = themeInfos.get((i + 1) % themeInfos.size());
						break;
					}
				}
				Log.d(TAG, "next theme:" + nextThemeInfo.getId());
				ThemeOperator themeOperator = ThemeOperator
						.getInstance(mContext);
				ret = themeOperator.applyTheme(mCurrentLauncher,
						nextThemeInfo.getId(), nextThemeInfo.getType(), false);
				// After a successful apply, every download record whose url matches the applied
				// theme is deleted from the DownloadManager.
				if(ret) {
					DownloadManager dm = DownloadManager.getInstance(mContext);
					List<DownloadManager.Info> infos = dm.getInfosByUrl(nextThemeInfo.getUrl());
					for(DownloadManager.Info info2 : infos) {
						dm.delete(info2.mId);
					}
				}
			}

			return ret;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Both failure cases, an apply that did not succeed and too few themes, also send the
			// ChangedFailed broadcast.
			if (!result) {
				if (mThemeNum > 1) {
					Toaster.getInstance(mContext).showToast(R.string.theme_apply_failed);
				} else {
					Toaster.getInstance(mContext).showToast(R.string.theme_apply_nomore);
				}
				notifyThemeChangeFailed();
			}
		}

	}

}
