/*
 * Applies a theme to a launcher app by writing a theme.sky file into that launcher's private files
 * directory, or deleting it for the default theme, then recording the current theme id and
 * broadcasting ACTION_THEME_CHANGED. The broadcast carries the launcher package, the theme
 * package, the theme id and whether to start the launcher. applyTheme picks one of four private
 * methods by theme type; each resolves the launcher's files directory through
 * createPackageContext, so an unknown launcher package makes the call return false. One instance
 * is shared, created on the first getInstance call.
 */
package com.mellario.theme3d.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 主题操作类
 */
public class ThemeOperator {
    private static final String TAG = "Theme-ThemeOperator";

    private static ThemeOperator mSelf = null;
    private Context mContext = null;

    /**
     * Private so instances come only from getInstance.
     */
    private ThemeOperator(Context context) {
        mContext = context;
    }

    /**
     * The application context is stored, so the singleton does not hold an Activity; the context
     * passed on later calls is ignored.
     */
    public static ThemeOperator getInstance(Context context) {
        if (mSelf == null) {
            mSelf = new ThemeOperator(context.getApplicationContext());
        }
        return mSelf;
    }

    /**
     * Types follow ThemeConstants: 0 downloaded, 1 default, 2 internal, 3 preset. Any other value
     * logs an error and returns false without touching files or sending a broadcast.
     */
    public boolean applyTheme(String strPackageName, String strThemeId, int nType, boolean needStart) {
        switch (nType) {
        case ThemeConstants.THEME_TYPE_DOWNLOAD:
            return applyDownloadTheme(strPackageName, strThemeId, needStart);
        case ThemeConstants.THEME_TYPE_DEFAULT:
            return applyDefaultTheme(strPackageName, strThemeId, needStart);
        case ThemeConstants.THEME_TYPE_INTERNAL:
            return applyInternalTheme(strPackageName, strThemeId, needStart);
        case ThemeConstants.THEME_TYPE_PRESET:
            return applyPresetTheme(strPackageName, strThemeId, needStart);
        default:
            Log.e(TAG, "applyTheme invalid theme type");
            break;
        }

        return false;
    }

    /**
     * Source is <theme dir>/<id>/theme.sky; for id "42" that is the theme directory, then
     * 42/theme.sky. The file is copied over the launcher's theme.sky and the broadcast is sent
     * only if the copy reports success.
     */
    private boolean applyDownloadTheme(String strPackageName, String strThemeId, boolean needStart) {
        String srcFileName = ThemeUtils.getThemeDir() + File.separator + strThemeId + File.separator
                + ThemeConstants.THEMEFILE_NAME;
        boolean ret = false;
        Log.d(TAG, "Theme enter applyDownloadTheme id=" + strThemeId);
        try {
            // CONTEXT_IGNORE_SECURITY lets a context for another package be created so its files
            // directory path can be built; NameNotFoundException here means the launcher is not
            // installed.
            Context packageContext = mContext.createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY);
            String themePackageName = ThemeUtils.getPkgName(srcFileName);
            String dstFileName = packageContext.getFilesDir().toString() + File.separator
                    + ThemeConstants.THEMEFILE_NAME;
            ret = ThemeUtils.copyFile(srcFileName, dstFileName);
            Log.d(TAG, "applyDownloadTheme ret=" + ret);
            if (ret) {
                ThemeUtils.setCurrentTheme(strThemeId);
                Intent i = new Intent(ThemeConstants.ACTION_THEME_CHANGED);
                i.putExtra(ThemeConstants.LAUNCHER_PACKAGE_NAME, strPackageName);
                i.putExtra("ThemePackageName", themePackageName);
                i.putExtra("ThemeId", strThemeId);
                i.putExtra("StartLauncher", needStart);
                // Includes receivers in apps that are in the stopped state, so a launcher that has
                // not run yet still gets the change.
                i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(i);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Theme exit applyDownloadTheme ret=" + ret);
        if (ret) {
            ThemeUtils.setCurrentTheme(strThemeId);
        }
        return ret;
    }

    /**
     * Same steps as applyDownloadTheme, but the source comes from the internal theme directory
     * built from the system root.
     */
    private boolean applyInternalTheme(String strPackageName, String strThemeId, boolean needStart) {
        String srcFileName = ThemeUtils.getThemeInternalDir() + File.separator + strThemeId + File.separator
                + ThemeConstants.THEMEFILE_NAME;
        boolean ret = false;
        Log.d(TAG, "Theme enter applyInternalTheme id=" + strThemeId);
        try {
            Context packageContext = mContext.createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY);
            String themePackageName = ThemeUtils.getPkgName(srcFileName);
            String dstFileName = packageContext.getFilesDir().toString() + File.separator
                    + ThemeConstants.THEMEFILE_NAME;
            ret = ThemeUtils.copyFile(srcFileName, dstFileName);
            Log.d(TAG, "applyInternalTheme ret=" + ret);
            if (ret) {
                ThemeUtils.setCurrentTheme(strThemeId);
                Intent i = new Intent(ThemeConstants.ACTION_THEME_CHANGED);
                i.putExtra(ThemeConstants.LAUNCHER_PACKAGE_NAME, strPackageName);
                i.putExtra("ThemePackageName", themePackageName);
                i.putExtra("ThemeId", strThemeId);
                i.putExtra("StartLauncher", needStart);
                i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(i);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Theme exit applyInternalTheme ret=" + ret);
        if (ret) {
            ThemeUtils.setCurrentTheme(strThemeId);
        }
        return ret;
    }

    /**
     * Copies theme.sky from this app's assets instead of a file path, so it streams the bytes
     * itself rather than using ThemeUtils.copyFile.
     */
    private boolean applyPresetTheme(String strPackageName, String strThemeId, boolean needStart) {
        String srcFileName = ThemeConstants.THEME_PRESET_DIR + File.separator + strThemeId + File.separator
                + ThemeConstants.THEMEFILE_NAME;
        boolean ret = false;
        Log.d(TAG, "Theme enter applyPresetTheme id=" + strThemeId);
        try {
            Context packageContext = mContext.createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY);
            String dstFileName = packageContext.getFilesDir().toString() + File.separator
                    + ThemeConstants.THEMEFILE_NAME;
            File dstFile = new File(dstFileName);
            // The old theme file is removed before the copy; if the asset then fails to open or
            // read, the launcher is left with no theme.sky and ret stays false.
            if (dstFile.exists()) {
                dstFile.delete();
            }
            try {
                InputStream inputStream = mContext.getAssets().open(srcFileName);
                if (inputStream != null) {
                    FileOutputStream fs = null;
                    try {
                        fs = new FileOutputStream(dstFileName);
                        // 5120-byte buffer; each read writes only the bytes it returned.
                        byte[] buffer = new byte[1024 * 5];
                        int byteread = 0;
                        while ((byteread = inputStream.read(buffer)) != -1) {
                            fs.write(buffer, 0, byteread);
                        }
                        fs.flush();
                    } finally {
                        // Nested finally closes the input stream even if closing the output
                        // throws.
                        try {
                            if (fs != null) {
                                fs.close();
                            }
                        } finally {
                            inputStream.close();
                        }
                    }
                    // Reached only when the whole copy ran without an IOException.
                    ret = true;
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }

            Log.d(TAG, "applyPresetTheme ret=" + ret);
            if (ret) {
                ThemeUtils.setCurrentTheme(strThemeId);
                // The theme package name is read from the copied file, since the source is an
                // asset path rather than a file on disk.
                String themePackageName = ThemeUtils.getPkgName(dstFileName);
                Intent i = new Intent(ThemeConstants.ACTION_THEME_CHANGED);
                i.putExtra(ThemeConstants.LAUNCHER_PACKAGE_NAME, strPackageName);
                i.putExtra("ThemePackageName", themePackageName);
                i.putExtra("ThemeId", strThemeId);
                i.putExtra("StartLauncher", needStart);
                i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                mContext.sendBroadcast(i);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "Theme exit applyPresetTheme ret=" + ret);
        if (ret) {
            ThemeUtils.setCurrentTheme(strThemeId);
        }
        return ret;
    }

    /**
     * Restores the launcher's built-in look by deleting its theme.sky and reporting
     * THEME_PACKAGE_DEFAULT as the theme package; ret starts true and turns false only when the
     * launcher package is not found.
     */
    private boolean applyDefaultTheme(String strPackageName, String strThemeId, boolean needStart) {
        String themePackageName = ThemeConstants.THEME_PACKAGE_DEFAULT;
        boolean ret = true;
        Log.d(TAG, "Theme enter applyDefaultTheme id=" + strThemeId);
        try {
            Context packageContext = mContext.createPackageContext(strPackageName, Context.CONTEXT_IGNORE_SECURITY);
            String dstFileName = packageContext.getFilesDir().toString() + File.separator
                    + ThemeConstants.THEMEFILE_NAME;
            // Whether the file existed or was deleted does not change ret.
            ThemeUtils.deleteFile(dstFileName);
            ThemeUtils.setCurrentTheme(strThemeId);
            Intent i = new Intent(ThemeConstants.ACTION_THEME_CHANGED);
            i.putExtra(ThemeConstants.LAUNCHER_PACKAGE_NAME, strPackageName);
            i.putExtra("ThemePackageName", themePackageName);
            i.putExtra("ThemeId", strThemeId);
            i.putExtra("StartLauncher", needStart);
            i.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            mContext.sendBroadcast(i);
        } catch (PackageManager.NameNotFoundException e) {
            ret = false;
            e.printStackTrace();
        }
        Log.d(TAG, "Theme exit applyDefaultTheme ret=" + ret);
        if (ret) {
            ThemeUtils.setCurrentTheme(strThemeId);
        }
        return ret;
    }
}
