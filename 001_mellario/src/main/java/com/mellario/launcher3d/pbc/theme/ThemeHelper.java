/*
 * Resolves theme images and the wallpaper, falling back from the theme package to the current
 * style package, and builds the list of installed themes. Lookups compare the requested package
 * with Settings.getStyleName and, when they differ, search the resources from
 * LauncherApplication.getThemeResources by name; the drawable and bitmap getters then retry in the
 * style resources. getThemeList gathers the default, preset, internal and downloaded themes, marks
 * the one whose id matches the current theme as applied, and stores the result in a static list
 * shared with every caller.
 */
package com.mellario.launcher3d.pbc.theme;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.util.LogUtil;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class ThemeHelper {

    private static final String TAG = "ThemeHelper";
    
    /**
     * Shared cache filled only by getThemeList; its contents are replaced on each call, and the
     * same list object is handed out every time.
     */
    private static ArrayList<ThemeInfo> mAllLocalThemes = new ArrayList<ThemeInfo>();

    /**
     * Returns 0 when themePkgName is the current style, when no theme resources are loaded, or
     * when the name is not a drawable in that package; it never consults the style resources.
     */
    public static int getId(String themePkgName, String resName) {
        ULog.t("ThemeHelper getId themePkgName=" + themePkgName);
        int resId = 0;
        if (!Settings.getStyleName().equals(themePkgName)) {
            Resources mRes = LauncherApplication.getInstance().getThemeResources();
            if (mRes != null) {
                resId = mRes.getIdentifier(resName, "drawable", themePkgName);
                ULog.t("getDrawable resName=" + resName);
                ULog.t("getDrawable resId=" + resId);
            }
        }
        return resId;
    }

    /**
     * Tries the theme package first, accepting only a positive id, and otherwise falls through to
     * the style package.
     */
    public static Drawable getDrawable(String themePkgName, String resName) {
        ULog.t("ThemeHelper getDrawable themePkgName=" + themePkgName);
        if (!Settings.getStyleName().equals(themePkgName)) {
            Resources mRes = LauncherApplication.getInstance().getThemeResources();
            if (mRes != null) {
                int resId = mRes.getIdentifier(resName, "drawable", themePkgName);
                ULog.t("getDrawable resName=" + resName);
                ULog.t("getDrawable resId=" + resId);
                if (resId > 0) {
                    return mRes.getDrawable(resId);
                }
            }
        }
        // The fallback does not check the id, so the name must exist as a drawable in the style
        // package.
        Resources mRes = LauncherApplication.getInstance().getStyleResources();
        int resId = mRes.getIdentifier(resName, "drawable", Settings.getStyleName());
        return mRes.getDrawable(resId);
    }

    /**
     * Same lookup order as getDrawable, but decodes a Bitmap from the resource instead;
     * BitmapFactory.decodeResource returns null if the resource cannot be decoded.
     */
    public static Bitmap getBitmap(String themePkgName, String resName) {
        ULog.t("ThemeHelper getBitmap themePkgName=" + themePkgName);
        if (!Settings.getStyleName().equals(themePkgName)) {
            Resources mRes = LauncherApplication.getInstance().getThemeResources();
            if (mRes != null) {
                int resId = mRes.getIdentifier(resName, "drawable", themePkgName);
                ULog.t("getBitmap resName=" + resName);
                ULog.t("getBitmap resId=" + resId);
                if (resId > 0) {
                    return BitmapFactory.decodeResource(mRes, resId);
                }
            }
        }
        Resources mRes = LauncherApplication.getInstance().getStyleResources();
        int resId = mRes.getIdentifier(resName, "drawable", Settings.getStyleName());
        return BitmapFactory.decodeResource(mRes, resId);
    }

    /**
     * Opens the wallpaper asset from the theme package when the saved theme differs from the
     * style, else from the style package; any exception is printed and yields null, and the caller
     * must close the returned stream.
     */
    public static InputStream getLauncherWallpaperStream() {
        InputStream wpis = null;
        try {
            if (!Settings.getThemeName().equals(Settings.getStyleName())) {
                Resources mRes = LauncherApplication.getInstance().getThemeResources();
                if (mRes != null) {
                    AssetManager assetManager = mRes.getAssets();
                    try {
                        // A theme without the asset throws here; the exception is swallowed so the
                        // style wallpaper is tried next.
                        wpis = assetManager.open(ThemeConstants.WALLPAPER);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (wpis != null) {
                        return wpis;
                    }
                }
            }
            Resources mRes = LauncherApplication.getInstance().getStyleResources();
            AssetManager assetManager = mRes.getAssets();
            wpis = assetManager.open(ThemeConstants.WALLPAPER);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return wpis;
    }

    // Collects icon_background1, icon_background2, ... from the theme until one is missing
    public static int[] getIconBackgroundIds(String themePkgName) {
        ArrayList<Integer> iconIdList = new ArrayList<Integer>();
        if (!Settings.getStyleName().equals(themePkgName)) {
            Resources mRes = LauncherApplication.getInstance().getThemeResources();
            if (mRes != null) {
                int i = 0;
                while (true) {
                    // Names are searched in the package from Settings.getThemeName, not in
                    // themePkgName, which only decides whether to search at all.
                    int resId = mRes.getIdentifier("icon_background" + (i + 1), "drawable",
                            Settings.getThemeName());
                    ULog.t("resName=icon_background" + (i + 1));
                    ULog.t("resId=" + resId);
                    // Stops at the first gap: with icon_background1, 2 and 4 present, only the
                    // first two ids are returned.
                    if (resId > 0) {
                        iconIdList.add(resId);
                        i++;
                    } else {
                        break;
                    }
                }
            }
        }
        ULog.t("ThemeHelper getIconBackgroundIds total=" + iconIdList.size());

        int iconIds[];
        if (iconIdList.size() > 0) {
            int i = 0;
            iconIds = new int[iconIdList.size()];
            for (int id : iconIdList) {
                iconIds[i++] = id;
            }
            return iconIds;
        } else {
            // Callers always get a non-empty array; here it holds ICON_BACKGROUND_NUM zeros,
            // meaning no theme image.
            return new int[ThemeConstants.ICON_BACKGROUND_NUM];
        }
    }

    /**
     * Looks up delete_zone_t0 through delete_zone_t5 and packs the found ids to the front, leaving
     * zeros after them: if only t0 and t3 exist, the result is [id0, id3, 0, 0, 0, 0].
     */
    public static int[] getDeleteZoneIds(String themePkgName) {
        int deleteZonesNum = ThemeConstants.DELETE_ZONE_NUM;
        int[] deleteZoneIds = new int[deleteZonesNum];
        ULog.t("ThemeHelper getDeleteZoneIds total=" + deleteZoneIds.length);
        if (!Settings.getStyleName().equals(themePkgName)) {
            Resources mRes = LauncherApplication.getInstance().getThemeResources();
            if (mRes != null) {
                int i = 0;
                int j = 0;
                for (i = 0; i < deleteZoneIds.length; i++) {
                    int resId = mRes.getIdentifier("delete_zone_t" + i, "drawable", themePkgName);
                    ULog.t("resName=delete_zone_t" + i);
                    ULog.t("resId=" + resId);
                    if (resId > 0) {
                        // j advances only on a hit, so a missing name leaves no hole in the middle
                        // of the array.
                        deleteZoneIds[j++] = resId;
                    }
                }
            }
        }
        return deleteZoneIds;
    }
    
    /**
     * Same packing as getDeleteZoneIds, but the names run dismiss_folder_01 through
     * dismiss_folder_06.
     */
    public static int[] getDismisFolderIds(String themePkgName) {
        int dismisFolderNum = ThemeConstants.DISMIS_FOLDER_NUM;
        int[] dismisFolderIds = new int[dismisFolderNum];
        ULog.t("ThemeHelper getDismisFolderIds total=" + dismisFolderIds.length);
        if (!Settings.getStyleName().equals(themePkgName)) {
            Resources mRes = LauncherApplication.getInstance().getThemeResources();
            if (mRes != null) {
                int i = 0;
                int j = 0;
                for (i = 0; i < dismisFolderIds.length; i++) {
                    int resId = mRes.getIdentifier("dismiss_folder_0" + (i + 1), "drawable", themePkgName);
                    ULog.t("resName=dismiss_folder_0" + (i + 1));
                    ULog.t("resId=" + resId);
                    if (resId > 0) {
                        dismisFolderIds[j++] = resId;
                    }
                }
            }
        }
        return dismisFolderIds;
    }

	/**
	 * Builds the list in a fixed order: default theme, preset themes, internal themes, then themes
	 * in the download directory.
	 */
	public static ArrayList<ThemeInfo> getThemeList() {  
		
		  ArrayList<ThemeInfo> themes = new ArrayList<ThemeInfo>();
			
			//刷新应用的主题状态
			String currentThemeId = ThemeUtils.getCurrentTheme();
			
			LogUtil.d(TAG, "start load local themes --" + System.currentTimeMillis()+"--");
			
			String launcherPkg = ThemeUtils.getLauncherPackageName();
			LogUtil.d(TAG, "LoadLocalThemeTask launcherPkg=" + launcherPkg);
			ThemeInfo defaultInfo = ExternalStorageUtil.loadDefaultThemeInfo(launcherPkg);
			if (defaultInfo != null) {
				// A theme is marked APPLIED when its id equals the current theme id read at the
				// start of the call.
				if (currentThemeId.equals(defaultInfo.getId())) {
					defaultInfo.setState(ThemeInfo.State.APPLIED);
				}
				themes.add(defaultInfo);
			}
			
			LogUtil.d(TAG, "load default theme finish --" + System.currentTimeMillis()+"--");
			//加载预置的内部主题
			String[] configTheme = ThemeUtils.getPresetThemes();
			if(configTheme != null && configTheme.length > 0) {
				Log.d(TAG, "preset theme count:" + configTheme.length);
				for (String str : configTheme) {
					ThemeInfo presetThemeInfo = ExternalStorageUtil.loadPresetThemeInfo(str);
					// Preset and internal entries are skipped when an equal ThemeInfo is already
					// listed, as judged by ThemeInfo.equals; downloaded themes are added without
					// this check.
					if(presetThemeInfo != null && !themes.contains(presetThemeInfo)){
						//判断是当前主题
						if(currentThemeId.equals(presetThemeInfo.getId())){
							presetThemeInfo.setState(ThemeInfo.State.APPLIED);
						}
						themes.add(presetThemeInfo);
					}
				}
			}
			LogUtil.d(TAG, "load preset theme finish --" + System.currentTimeMillis()+"--");
			//加载内部预制的主题
			String[] internalTheme = ThemeUtils.getInternalThemes();
			if(internalTheme != null && internalTheme.length > 0) {
				Log.d(TAG, "internal theme count:" + internalTheme.length);
				for (String str : internalTheme) {
					ThemeInfo internalThemeInfo = ExternalStorageUtil.loadInternalThemeInfo(str);
					if(internalThemeInfo != null && !themes.contains(internalThemeInfo)){
						//判断是当前主题
						if(currentThemeId.equals(internalThemeInfo.getId())){
							internalThemeInfo.setState(ThemeInfo.State.APPLIED);
						}
						themes.add(internalThemeInfo);
					}
				}
			}
			LogUtil.d(TAG, "load internal theme finish --" + System.currentTimeMillis()+"--");
			//加载下载目录的主题
			int state;
			if(ExternalStorageUtil.isExternalStorageAvaliable()){
				File dir = ExternalStorageUtil.getThemeDirectory();
				if(dir != null){
					String[] localFiles = dir.list();
					for(String file : localFiles){
						// Folder state 1 loads and shows the theme, 0 hides it, 2 deletes the
						// folder from storage; other values are ignored.
						state = ExternalStorageUtil.themeFolderState(file);
						if(state == 1){
							// add theme
							ThemeInfo localThemeInfo = ExternalStorageUtil.loadThemeInfo(file);
							if(localThemeInfo != null){
								localThemeInfo.setFileName(file);
								// DOWNLOADED is set first and overwritten by APPLIED for the
								// current theme.
								localThemeInfo.setState(ThemeInfo.State.DOWNLOADED);
								//判断是当前主题
								if(currentThemeId.equals(localThemeInfo.getId())){
									localThemeInfo.setState(ThemeInfo.State.APPLIED);
								}
								themes.add(localThemeInfo);
							}
						} else if(state == 0){
							// do nothing
							LogUtil.log("do not show");
						} else if (state == 2){
							// do delete theme
							LogUtil.log("do delete");
							ExternalStorageUtil.deleteTheme(file);
						}
					}
				}
				LogUtil.d(TAG, "load download theme finish --" + System.currentTimeMillis()+"--");
			}
			// Replaces the shared cache rather than returning the local list, so earlier results
			// held by callers change too.
			mAllLocalThemes.clear();
			mAllLocalThemes.addAll(themes);
			return mAllLocalThemes;
	}
	
	/**
	 * Refreshes the shared cache and discards the returned list.
	 */
	public static void upDateThemeList() {
		getThemeList();
	}
	
	public static String getCurrentTheme(){
		return ThemeUtils.getCurrentTheme();
	}

	/**
	 * Reads the package name recorded in THEMEFILE_NAME inside the app's own files directory,
	 * through ThemeUtils.getPkgName; returns an empty string if the package context cannot be
	 * created.
	 */
	public static String getDefaultTheme(){
		Context context = null;
		context = LauncherApplication.getInstance();
		Context remoteContext;
		try {
			remoteContext = context.createPackageContext(context.getApplicationInfo().packageName, Context.CONTEXT_IGNORE_SECURITY);

			String dstPath = remoteContext.getFilesDir().toString() + File.separator + ThemeConstants.THEMEFILE_NAME;
			return ThemeUtils.getPkgName(dstPath);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
	

}
