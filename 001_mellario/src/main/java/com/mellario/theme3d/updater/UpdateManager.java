/*
 * Hands a downloaded update APK to the system package installer. In silent update mode it only
 * sets a need-install preference instead. It also reports whether the download for the saved
 * update URL is still in progress. A single instance is created lazily by getUpdateManager.
 */
package com.mellario.theme3d.updater;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mellario.downloadmanager.DownloadManager;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.SharedPreferencesUtil;

import java.io.File;
import java.util.List;

public class UpdateManager {

    private static final String TAG = "UpdateManager";
    private static UpdateManager updateManager;

    public static UpdateManager getUpdateManager() {
        if (updateManager == null) {
            updateManager = new UpdateManager();

        }
        return updateManager;
    }

    private static void installApk(File apkfile) {
        ULog.d(TAG, "installApk");

        if (!apkfile.exists()) {
            ULog.d(TAG, "installApk file not exist");
            return;
        }

        ULog.d(TAG, "installApk install");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        Context context = ThemeApplication.getInstance();
        context.startActivity(intent);

    }

    /**
     * A null path or a missing file returns after only a log line, and nothing is installed or
     * flagged.
     */
    public void installApk(String apkPath) {
        ULog.d(TAG, "installApk");
        if (apkPath == null) {
            ULog.d(TAG, "apkPath invalid");
            return;
        }
        File apkfile = new File(apkPath);
        if (!apkfile.exists()) {
            ULog.d(TAG, "apk file not exist");
            return;
        }

        // In update mode 2 installation is deferred by setting a flag
        if (AppUpdater.getUpdateMode() == AppUpdater.UPDATE_MODE_SILENT) {
            SharedPreferencesUtil.setNeedInstall(ThemeApplication.getInstance(), true);
        } else {
            installApk(apkfile);
        }
    }

    /**
     * The platform's silent installPackage is hidden from apps, so the APK goes to the user-facing
     * installer; the observer has nothing to observe.
     */
    public static void backgroundInstall(Context context, String pkgName, String apkPath,
            Object observer) {
        // pkgName and observer play no part here. The call goes straight to the same installer
        // path that installApk uses.
        installApk(new File(apkPath));
    }

    /**
     * Returns true only when the saved URL is non-empty, at least one download entry matches it,
     * and the first entry's status is neither the platform's STATUS_FAILED nor STATUS_SUCCESSFUL.
     * A pending, running or paused download therefore counts as downloading. Every other case
     * returns false.
     */
    public static boolean getIsDownloading() {
        Context context = ThemeApplication.getInstance();
        String url = SharedPreferencesUtil.getUpdateAppUrl(context);
        if (url != null && url.length() > 0) {
            DownloadManager dm = DownloadManager.getInstance(context);
            List<DownloadManager.Info> infos = dm.getInfosByUrl(url);
            if (infos.size() > 0) {
                DownloadManager.Info info = infos.get(0);
                return info.mStatus != android.app.DownloadManager.STATUS_FAILED && info.mStatus != android.app.DownloadManager.STATUS_SUCCESSFUL;
            }
        }

        return false;
    }
}
