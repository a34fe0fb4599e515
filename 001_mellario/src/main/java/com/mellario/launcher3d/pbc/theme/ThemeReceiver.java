/*
 * Applies a theme change announced by broadcast: it saves the new theme name, calls initTheme on
 * the application, sets the wallpaper from the theme, then restarts or notifies the launcher and
 * broadcasts success. A failure broadcast only closes the loading dialog. The path taken depends
 * on whether the application instance and its Launcher already exist.
 */
package com.mellario.launcher3d.pbc.theme;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.mellario.launcher3d.pbc.Launcher;
import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.util.ULog;

import java.io.IOException;
import java.io.InputStream;

public class ThemeReceiver extends BroadcastReceiver {
    
    private String action = null;
    private final static String TAG = "Theme-Launcher-ThemeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        action = intent.getAction();
        ULog.t("action = " + action);
        if (ThemeConstants.ACTION_THEME_CHANGED.equals(action)) {
            String launcherPkgName = intent.getStringExtra("LauncherPackageName");
            ULog.t("launcherPkgName = " + launcherPkgName);
            // Only broadcasts addressed to this app's own package are handled; others are ignored.
            if (launcherPkgName != null && launcherPkgName.equals(context.getPackageName())) {
                // StartLauncher defaults to true when the extra is absent.
                boolean needStart = intent.getBooleanExtra("StartLauncher", true);
                String themePkgName = intent.getStringExtra("ThemePackageName");
                ULog.t("themePkgName = " + themePkgName);
                if (themePkgName != null) {
                    String lastTheme = Settings.getThemeName();
                    ULog.t("lastTheme = " + lastTheme);
                    // The new name is saved before initTheme and the wallpaper lookup so both read
                    // the new theme.
                    Settings.setThemeName(themePkgName);
                    ULog.t("currTheme = " + themePkgName);
                    LauncherApplication ctx = LauncherApplication.getInstance();
                    ULog.t("ctx = " + ctx);
                    // No application instance yet: the theme is only recorded, a first start is
                    // flagged, and the launcher is started.
                    if (ctx == null) {
                        Settings.setFirstStart(true);
                        startLauncher(context, launcherPkgName);
                        sendThemeChangedBroadcast(context);
                    } else {
                        ctx.initTheme();
                        try {
                            InputStream is = ThemeHelper.getLauncherWallpaperStream();
                            if (is != null) {
                                WallpaperManager wpm = (WallpaperManager) context
                                        .getSystemService(Context.WALLPAPER_SERVICE);
                                int width = context.getResources().getDisplayMetrics().widthPixels;
                                int height = context.getResources().getDisplayMetrics().heightPixels;
                                // Suggests a wallpaper size equal to the screen before writing the
                                // stream.
                                wpm.suggestDesiredDimensions(width, height);
                                wpm.setStream(is);
                                is.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Launcher launcher = ctx.getLauncher();
                        ULog.t("launcher = " + launcher);
                        // Without a running Launcher the activity is started; the theme message is
                        // sent only when one exists.
                        if (launcher == null) {
                            startLauncher(context, launcherPkgName);
                            sendThemeChangedBroadcast(context);
                        } else {
                            if (needStart) {
                                startLauncher(context, launcherPkgName);
                                SendMsgToAndroid.sendChangeThemeMsg(Settings.getThemeName());
                                sendThemeChangedBroadcast(context);
                            } else {
                                // The runnable is run directly on the receiver's thread, so this
                                // branch behaves like calling the two lines inline, without
                                // restarting the launcher.
                                Runnable updatePackageRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        SendMsgToAndroid.sendChangeThemeMsg(Settings.getThemeName());
                                        sendThemeChangedBroadcast(ctx);
                                    }
                                };
                                updatePackageRunnable.run();
                            }
                        }
                    }
                }
            }
        } else if (ThemeConstants.ACTION_CHANGED_FAILED.equals(action)) {
            // A failed change leaves settings untouched and just dismisses the loading dialog.
            SendMsgToAndroid.closeLoadingDialog();
        }
    }

    /**
     * Starts the Launcher activity in the given package; FLAG_ACTIVITY_NEW_TASK is needed because
     * a receiver context has no task of its own.
     */
    private void startLauncher(Context context, String launcherPkgName) {
        Intent i = new Intent();
        i.setComponent(new ComponentName(launcherPkgName, Launcher.class.getName()));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }
    
    private void sendThemeChangedBroadcast(Context context) {
        Intent intent=new Intent(ThemeConstants.ACTION_CHANGED_SUCCESS);
        // FLAG_INCLUDE_STOPPED_PACKAGES lets apps in the stopped state receive the success
        // broadcast too.
        intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        context.sendBroadcast(intent);
        Log.d(TAG, "send com.mellario.theme3d.ChangedSuccess broadcast");
    }

}
