/*
 * Switches the launcher to the next available theme. onCreate records the current theme and
 * launcher, registers for the ChangedSuccess broadcast and starts InfoRegistryService. If the
 * default launcher is "Launcher.Default" it first asks the user to pick one; otherwise it goes
 * straight to applying. Applying shows a progress dialog and runs LoadLocalThemeTask, which
 * gathers default, preset, internal and SD-card themes, picks the one after the current theme and
 * applies it. The activity finishes when the completion broadcast arrives or when the task reports
 * failure.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;

import com.mellario.downloadmanager.DownloadManager;
import com.mellario.theme3d.R;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeConstants;
import com.mellario.theme3d.common.ThemeOperator;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.updater.InfoRegistryService;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.Toaster;
import com.mellario.theme3d.widgets.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeSwitchActivity extends Activity {
    
    private static final String TAG = "Theme-ThemeSwitchActivity";
    private String mCurrentTheme;
    /**
     * Replaced by the picker's result in onActivityResult, and read on the background thread by
     * LoadLocalThemeTask.
     */
    private String mCurrentLauncher;
    private CustomProgressDialog mCustomProgressDialog;
    
    /**
     * Registered in onCreate before any branch that can finish, so the unconditional unregister in
     * onDestroy always has a match.
     */
    private final BroadcastReceiver mThemeChangedReceiver = new ThemeApplyCompleteReceiver();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mCurrentTheme = ThemeUtils.getCurrentTheme();
        mCurrentLauncher = ThemeUtils.getDefaultLauncherPackageName();
        Log.d(TAG, "current theme:" + mCurrentTheme);
        Log.d(TAG, "current launcher:" + mCurrentLauncher);
        
        IntentFilter filter = new IntentFilter("com.mellario.theme3d.ChangedSuccess");
        registerReceiver(mThemeChangedReceiver, filter);
        
        Intent service = new Intent(ThemeSwitchActivity.this, InfoRegistryService.class);
        startService(service);
        
        // With no launcher found, the activity shows a toast and finishes without applying
        // anything.
        if (mCurrentLauncher != null) {
            if (mCurrentLauncher.equals("Launcher.Default")) {
                Intent intent1 = new Intent(this, ThemeLauncherListAcitivity.class);
                startActivityForResult(intent1, ThemeConstants.THEME_SELECT_LAUNCHER_REQUEST);
            } else {
                startApplying();
            }
        } else {
            Toaster.getInstance(this).showToast(R.string.theme_nolauncher);
            finish();
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or any non-OK result, finishes without applying. On OK the chosen
        // package arrives in the "LauncherPackageName" extra.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }
        mCurrentLauncher = data.getStringExtra("LauncherPackageName");
        startApplying();
    }

    /** Applies the next theme to mCurrentLauncher behind the progress dialog. */
    private void startApplying() {
        // Saves the launcher through ThemeUtils before the background task reads mCurrentLauncher.
        ThemeUtils.setLauncherPackageName(mCurrentLauncher);
        mCustomProgressDialog = CustomProgressDialog.createDialog(this);
        mCustomProgressDialog.setText(R.string.now_applying);
        mCustomProgressDialog.show();
        new LoadLocalThemeTask().execute();     
    }

    /**
     * Uses a live wallpaper's thumbnail, or else the static wallpaper drawable, and returns null
     * when there is none or its size is unknown. It crops a screen-wide slice centred horizontally
     * and starting at the top, then scales it onto a screen-sized RGB_565 bitmap, which has no
     * alpha.
     */
    private Bitmap getWallPaper(Context context) {
        WallpaperManager wallpaperManager = (WallpaperManager) context
                .getSystemService(Context.WALLPAPER_SERVICE);

        WallpaperInfo wallpaperInfo = wallpaperManager.getWallpaperInfo();

        Drawable wallpaperDrawable = (wallpaperInfo != null) ? wallpaperInfo
                .loadThumbnail(context.getPackageManager()) : wallpaperManager
                .getDrawable();

        if (wallpaperDrawable == null
                || wallpaperDrawable.getIntrinsicWidth() < 0
                || wallpaperDrawable.getIntrinsicHeight() < 0) {
            return null;
        }
        // 获取wallpaper
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int physicalWidth = dm.widthPixels;
        int physicalHeight = dm.heightPixels;
        Bitmap wallpaper = Bitmap.createBitmap(physicalWidth, physicalHeight,
                Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(wallpaper);
        // Example: a 1440x1280 wallpaper on a 720x1280 screen gives leftSrc 360, rightSrc 1080 and
        // bottomSrc 1280. A 600-wide wallpaper gives -60, clamped to 0, and rightSrc is clamped to
        // 600, so the image is stretched across the full width.
        int leftSrc = (wallpaperDrawable.getIntrinsicWidth() - physicalWidth) / 2;
        if (leftSrc < 0){
            leftSrc = 0;
        }
        int rightSrc = leftSrc + physicalWidth;
        if (rightSrc > wallpaperDrawable.getIntrinsicWidth()){
            rightSrc = wallpaperDrawable.getIntrinsicWidth();
        }
        int bottomSrc = physicalHeight;
        if (bottomSrc > wallpaperDrawable.getIntrinsicHeight()){
            bottomSrc = wallpaperDrawable.getIntrinsicHeight();
        }
        Rect dst = null;
        Rect src = null;

        Bitmap singleWallpaper = ((BitmapDrawable) wallpaperDrawable)
                .getBitmap();
        src = new Rect(leftSrc, 0, rightSrc, bottomSrc);
        dst = new Rect(0, 0, physicalWidth, physicalHeight);
        canvas.drawBitmap(singleWallpaper, src, dst, null);
        return wallpaper;
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        unregisterReceiver(mThemeChangedReceiver);
    }

    /**
     * Asks the launcher, via the INSTALL_SHORTCUT broadcast, to add an icon that opens this
     * activity. The "duplicate" extra set to false asks it not to add a second copy.
     */
    private void createShortCut() {
        Intent shortcutIntent = new Intent(getApplicationContext(),
                ThemeSwitchActivity.class);
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        Intent intent = new Intent();
        intent.putExtra("duplicate", false);
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.theme_switch));
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, 
                Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.drawable.theme_switch));
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        sendBroadcast(intent);
    }

    
    class LoadLocalThemeTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Kept so onPostExecute can tell an apply failure, with two or more themes, from having
         * nothing else to switch to.
         */
        private int mThemeNum;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        
        @Override
        protected Boolean doInBackground(Void... params) {
            boolean rlt = false;
            
            ArrayList<ThemeInfo> themeInfos = new ArrayList<ThemeInfo>();
            // The list order is default, presets, internal themes, then SD-card folders. The
            // contains checks use ThemeInfo.equals to skip a theme already listed from an earlier
            // source.
            ThemeInfo defaultInfo = ExternalStorageUtil.loadDefaultThemeInfo(mCurrentLauncher);
            if (defaultInfo != null) {
                themeInfos.add(defaultInfo);
            }
            
            String[] presetThemes = ThemeUtils.getPresetThemes();
            if (presetThemes != null && presetThemes.length > 0) {
                Log.d(TAG, "preset theme count:" + presetThemes.length);
                for (String theme : presetThemes) {
                    ThemeInfo temp = ExternalStorageUtil.loadPresetThemeInfo(theme);
                    if (temp != null && !themeInfos.contains(temp)) {
                        temp.setFileName(theme);
                        themeInfos.add(temp);
                    }
                }
            }
            
            String[] internalThemes = ThemeUtils.getInternalThemes();
            if (internalThemes != null && internalThemes.length > 0) {
                Log.d(TAG, "internal theme count:" + internalThemes.length);
                for (String theme : internalThemes) {
                    ThemeInfo temp = ExternalStorageUtil.loadInternalThemeInfo(theme);
                    if (temp != null && !themeInfos.contains(temp)) {
                        temp.setFileName(theme);
                        themeInfos.add(temp);
                    }
                }
            }
            
            if (ExternalStorageUtil.isExternalStorageAvaliable()) {
                File themeDir = ExternalStorageUtil.getThemeDirectory();
                if (themeDir != null) {
                    String[] themeInSD = themeDir.list();
                    // File.list returns null when the directory cannot be read, so null is treated
                    // as empty.
                    if (themeInSD == null) {
                        themeInSD = new String[0];
                    }
                    int flag = 0;
                    for(String s : themeInSD) {
                        // State 1 lists the folder, 0 hides it, and 2 deletes it from storage; any
                        // other value is ignored.
                        flag = ExternalStorageUtil.themeFolderState(s);
                        if (flag == 1) {
                            ThemeInfo sd = ExternalStorageUtil.loadThemeInfo(s);
                            if (sd != null && !themeInfos.contains(sd)) {
                                sd.setFileName(s);
                                themeInfos.add(sd);
                            }
                        }else if (flag == 0) {
                            LogUtil.log("do not show");
                        }else if (flag == 2) {
                            LogUtil.log("do delete");
                            ExternalStorageUtil.deleteTheme(s);
                        }
                    }
                }
            }
            
            Log.d(TAG, "load complete total theme count:" + themeInfos.size());
            mThemeNum = themeInfos.size();
            // At least two themes are needed to switch. The next theme is the entry after the one
            // whose id matches the current theme, wrapping around. Example: three themes with the
            // current one at index 2 gives index (2+1)%3 = 0. If no id matches, index 0 is used.
            if (mThemeNum > 1 ) {
                ThemeInfo nextInfo = themeInfos.get(0);
                for (int i = 0; i < themeInfos.size(); i++) {
                    ThemeInfo temp = themeInfos.get(i);
                    if (mCurrentTheme.equals(temp.getId())) {
                        nextInfo = themeInfos.get((i + 1) % themeInfos.size());
                        break;
                    }
                }
                Log.d(TAG, "next theme:" + nextInfo.getId());
                
                ThemeOperator themeOperator =ThemeOperator.getInstance(ThemeSwitchActivity.this);
                rlt = themeOperator.applyTheme(mCurrentLauncher, 
                        nextInfo.getId(), nextInfo.getType(), true);
                // After a successful apply, removes every download record for the new theme's URL.
                if (rlt) {
                    DownloadManager downloadManager = DownloadManager.getInstance(ThemeSwitchActivity.this);
                    List<DownloadManager.Info> infos = downloadManager.getInfosByUrl(nextInfo.getUrl());
                    
                    for(DownloadManager.Info info : infos) {
                        downloadManager.delete(info.mId);
                    }
                }
            }
            
            return rlt;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Success does nothing here; the progress dialog stays up until
            // ThemeApplyCompleteReceiver dismisses it and finishes. Failure dismisses it at once
            // and shows "failed" when there were two or more themes, or "no more" otherwise.
            if (!result) {
                if (mCustomProgressDialog != null) {
                    mCustomProgressDialog.dismiss();
                }
                ThemeSwitchActivity.this.finish();
                if(mThemeNum > 1 ) {
                    Toaster.getInstance(ThemeSwitchActivity.this).showToast(R.string.theme_apply_failed);
                }else {
                    Toaster.getInstance(ThemeSwitchActivity.this).showToast(R.string.theme_apply_nomore);
                }
            }
        }
        
    }
    
    /**
     * Handles the ChangedSuccess broadcast registered in onCreate. Dismissing is wrapped in a
     * catch so that finish still runs if the dismiss throws.
     */
    private class ThemeApplyCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "ThemeApplyCompleteReceiver:" + intent.getAction());
            if (mCustomProgressDialog != null) {
                try {
                    mCustomProgressDialog.dismiss();
                    mCustomProgressDialog = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            ThemeSwitchActivity.this.finish();
        }
    }
    
}
