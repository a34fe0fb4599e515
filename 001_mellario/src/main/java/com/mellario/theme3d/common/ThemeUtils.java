/*
 * Static helpers for a theme app that keeps each theme as a folder holding a theme.sky package
 * under a theme directory on external storage. The code builds those paths, copies preset themes
 * from assets and internal themes from a fixed directory into that folder, and loads a theme's
 * Resources by reflection on framework classes. It also records the chosen launcher package, picks
 * a default launcher from the activities that answer a custom action, reads and writes the current
 * theme name in that launcher's preferences, and reports device facts such as screen, memory,
 * storage and date. Nearly every method reaches the system through the ThemeApplication singleton
 * context. setDefaultTheme fills the static DEFAULT_THEME_DESCRIPTION that getDefaultThemeSummary
 * returns, so that summary is null until setDefaultTheme has run in the process.
 */
package com.mellario.theme3d.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.util.ExternalStorageUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ThemeUtils {

    private static final String TAG = "Theme-ThemeUtils";

    /**
     * Creates the theme directory under the external storage root, but only when the media is
     * mounted. mkdir creates only the last path segment and its result is ignored, so if a parent
     * is missing the call silently leaves the directory absent.
     */
    public static void initThemeDir() {
        String status = Environment.getExternalStorageState();
        if (!status.equals(Environment.MEDIA_MOUNTED)) {
            return;
        }

        String path = Environment.getExternalStorageDirectory().getPath();
        File dir = new File(path + File.separator + ThemeConstants.THEME_DIR);
        if (!dir.exists()) {
            dir.mkdir();
        }
    }

    /**
     * Builds the same path that initThemeDir creates, without checking the mount state, so the
     * result may point at storage that is not available.
     */
    public static String getThemeDir() {
        String path = Environment.getExternalStorageDirectory().getPath();
        return path + File.separator + ThemeConstants.THEME_DIR;
    }

    public static String getThemeInternalDir() {
        return ThemeConstants.THEME_INTERNAL_DIR;
    }

    /**
     * Each theme lives in a subdirectory named by its id: for the id abc the result is the theme
     * directory followed by a separator and abc.
     */
    public static String getThemePath(String themeId) {
        return getThemeDir() + File.separator + themeId;
    }

    public static String getThemeFilePath(String themeId) {
        return getThemePath(themeId) + File.separator + "theme.sky";
    }

    /**
     * Returns exactly the same string as getThemeFilePath, so anything written to this path lands
     * on the theme file itself.
     */
    public static String getThemeTempFilePath(String themeId) {
        return getThemePath(themeId) + File.separator + "theme.sky";
    }

    public static String getUpdateFilePath() {
        return getThemeDir() + File.separator + "Theme.apk";
    }

    /**
     * Returns the same path as getUpdateFilePath.
     */
    public static String getUpdateTempFilePath() {
        return getThemeDir() + File.separator + "Theme.apk";
    }

    /**
     * Only the low, medium and high density constants are mapped; any other density, for example
     * 320 (xhdpi), gives "UNKNOWDPI".
     */
    public static String getDpi() {
        WindowManager wm = (WindowManager) ThemeApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        String dpi;
        if (DisplayMetrics.DENSITY_LOW == dm.densityDpi) {
            dpi = "LDPI";
        } else if (DisplayMetrics.DENSITY_MEDIUM == dm.densityDpi) {
            dpi = "MDPI";
        } else if (DisplayMetrics.DENSITY_HIGH == dm.densityDpi) {
            dpi = "HDPI";
        } else {
            dpi = "UNKNOWDPI";
        }

        return dpi;
    }

    /**
     * Width in pixels of the default display for its current rotation, so it swaps with the height
     * when the device turns.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) ThemeApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight() {
        WindowManager wm = (WindowManager) ThemeApplication.getInstance()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Same path as getThemeFilePath; the theme.sky file is read by the package manager as an APK
     * archive.
     */
    private static String getThemePackagePath(String themeId) {
        return getThemeDir() + File.separator + themeId + File.separator
                + "theme.sky";
    }

    /**
     * Reads the package name from the manifest inside theme.sky; the result is null when the file
     * is missing or cannot be parsed as a package.
     */
    private static String getThemePackageName(String themeId) {
        String pkgName = null;

        Context ctx = ThemeApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(getThemePackagePath(themeId),
                PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            pkgName = appInfo.packageName;
        }

        return pkgName;
    }

    /**
     * Builds a Resources object over a theme's theme.sky file. A PackageParser is created and
     * parsePackage is called only to check that the file is a valid package that has an
     * applicationInfo. A new AssetManager is then pointed at the file and wrapped in Resources
     * using this app's display metrics and configuration. Any exception, including a framework
     * class or method that is not present on the running platform, is printed and gives null.
     * Nothing is cached, so every call parses the file again.
     */
    public static Resources getThemeResources(String themeId) {
        Resources resources = null;

        Context ctx = ThemeApplication.getInstance();

        String apkPath = getThemePackagePath(themeId);
        File file = new File(apkPath);
        if (!file.exists()) {
            Log.e(TAG, "apk file not found");
        } else {
            // These framework classes are looked up by name at run time; if one does not exist,
            // Class.forName throws and the catch below returns null.
            String pkgParserCls = "android.content.pm.PackageParser";
            String assetMagCls = "android.content.res.AssetManager";
            try {
                Class[] typeArgs = new Class[1];
                typeArgs[0] = String.class;
                Class<?> pkgParserClz = Class.forName(pkgParserCls);
                Constructor<?> pkgParser_cst = pkgParserClz.getConstructor(typeArgs);

                Object[] valueArgs = new Object[1];
                valueArgs[0] = apkPath;
                Object pkgParser = pkgParser_cst.newInstance(valueArgs);
                DisplayMetrics metrics = new DisplayMetrics();
                metrics.setToDefaults();
                typeArgs = new Class[4];
                typeArgs[0] = File.class;
                typeArgs[1] = String.class;
                typeArgs[2] = DisplayMetrics.class;
                typeArgs[3] = int.class;
                Method pkgParser_parserPkgMethod = pkgParserClz.getDeclaredMethod("parsePackage",
                        typeArgs);

                valueArgs = new Object[4];
                valueArgs[0] = new File(apkPath);
                valueArgs[1] = apkPath;
                valueArgs[2] = metrics;
                // The flags argument is 0, so parsePackage is called with no extra parse options.
                valueArgs[3] = 0;
                Object pkgParserPkg = pkgParser_parserPkgMethod.invoke(pkgParser, valueArgs);
                // A null parse result means the file is not a usable package; resources stays
                // null.
                if (pkgParserPkg == null) {
                    Log.w(TAG, "invoke pkgParser_parserPkgMethod failed!");
                } else {
                    java.lang.reflect.Field appInfoFld = pkgParserPkg.getClass().getDeclaredField(
                            "applicationInfo");
                    // The field value is read only to confirm that it is present; it is not used
                    // afterwards.
                    if (appInfoFld.get(pkgParserPkg) == null) {
                        Log.w(TAG, "get appInfoFld failed!");
                    } else {
                        Class<?> assetMagClz = Class.forName(assetMagCls);
                        // newInstance needs an accessible no-argument constructor on AssetManager,
                        // otherwise it throws into the catch.
                        Object assetMag = assetMagClz.newInstance();
                        typeArgs = new Class[1];
                        typeArgs[0] = String.class;
                        Method assetMag_addAssetPathMtd = assetMagClz.getDeclaredMethod(
                                "addAssetPath", typeArgs);
                        valueArgs = new Object[1];
                        valueArgs[0] = apkPath;
                        assetMag_addAssetPathMtd.invoke(assetMag, valueArgs);
                        Class<Resources> res = Resources.class;
                        Resources activityRes = ctx.getResources();
                        // The constructor is looked up through the run-time classes of the actual
                        // objects, so it must be declared with exactly those parameter types
                        // (AssetManager, DisplayMetrics, Configuration).
                        typeArgs = new Class[3];
                        typeArgs[0] = assetMag.getClass();
                        typeArgs[1] = activityRes.getDisplayMetrics().getClass();
                        typeArgs[2] = activityRes.getConfiguration().getClass();
                        Constructor<Resources> resources_cst = res.getConstructor(typeArgs);
                        valueArgs = new Object[3];
                        valueArgs[0] = assetMag;
                        valueArgs[1] = activityRes.getDisplayMetrics();
                        valueArgs[2] = activityRes.getConfiguration();
                        resources = resources_cst.newInstance(valueArgs);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return resources;
    }

    /**
     * Looks up a drawable named "wallpaper" in the theme package. getIdentifier returns 0 when the
     * resource is absent, which gives null.
     */
    public static Drawable getWallpaper(String themeId) {
        Drawable drawable = null;

        Resources res = getThemeResources(themeId);
        if (res != null) {
            int id = res.getIdentifier("wallpaper", "drawable", getThemePackageName(themeId));
            if (id > 0) {
                drawable = res.getDrawable(id);
            }
        }

        return drawable;
    }

    /**
     * Opens the wallpaper.jpg asset from the theme. The launcher's assets are used only when the
     * theme's Resources could not be built; if the theme loads but has no such asset, the
     * exception is printed and null is returned with no fallback. The caller must close the
     * stream.
     */
    public static InputStream getWallpaperStream(String themeId) {
        InputStream is = null;
        try {
            Resources res = getThemeResources(themeId);
            if (res != null) {
                is = res.getAssets().open("wallpaper.jpg");
            } else {
                Context themeCtx = ThemeApplication.getInstance();
                Context launcherCtx = themeCtx.createPackageContext(getLauncherPackageName(),
                        Context.CONTEXT_IGNORE_SECURITY);
                is = launcherCtx.getAssets().open("wallpaper.jpg");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return is;
    }

    /**
     * Reads the versionCode of this app's own package, not of any launcher, and falls back to 1000
     * when the lookup fails.
     */
    public static int getLauncherVersion() {
        Context context = ThemeApplication.getInstance();
        PackageManager manager = context.getPackageManager();
        int versionCode = 1000;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public static int getSDKVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Deletes only the regular files directly inside dir, leaving subdirectories and their
     * contents alone. Returns true whenever dir existed, even if some deletes failed. listFiles
     * returns null when dir is not a directory, and the NullPointerException that follows is
     * caught, so the result is false.
     */
    public static boolean clearDir(File dir) {
        boolean ret = false;
        try {
            if (dir.exists()) {
                File[] files = dir.listFiles();
                for (int i = 0; i < files.length; i++) {
                    if (files[i].isFile()) {
                        files[i].delete();
                    }
                }
                ret = true;
            }
        } catch (Exception err) {
            err.printStackTrace();
        }

        return ret;
    }

    /**
     * Removes any existing destination file before checking the source, so a missing source
     * returns false and the old destination is already gone. The copy runs in 5120-byte chunks and
     * prints the running byte total to standard output. Returns true only after a full copy.
     */
    public static boolean copyFile(String oldPath, String newPath) {
        try {
            int bytesum = 0;
            int byteread = 0;
            File fileOld = new File(oldPath);
            File fileNew = new File(newPath);
            if (fileNew.exists()) {
                fileNew.delete();
            }
            if (fileOld.exists()) {
                InputStream inStream = new FileInputStream(oldPath);
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(newPath);
                    byte[] buffer = new byte[5120];
                    while ((byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread;
                        System.out.println(bytesum);
                        fos.write(buffer, 0, byteread);
                    }
                } finally {
                    inStream.close();
                    if (fos != null) {
                        fos.close();
                    }
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Writes the whole stream to dir/filename, replacing any file with that name. Only the output
     * stream is closed here; the caller still owns input and must close it.
     */
    public static boolean copyFile(File dir, String filename, InputStream input) {
        boolean ret = false;

        try {
            FileOutputStream fos = new FileOutputStream(new File(dir, filename));
            try {
                byte[] buf = new byte[1024];
                int len = 0;
                while ((len = input.read(buf)) > 0) {
                    fos.write(buf, 0, len);
                }
            } finally {
                fos.close();
            }

            ret = true;
        } catch (Exception err) {
            err.printStackTrace();
        }

        return ret;
    }

    /**
     * Returns true when a regular file existed at the path, whether or not delete succeeded; a
     * directory at the path gives false and is left alone.
     */
    public static boolean deleteFile(String filePath) {
        boolean ret = false;
        File file = new File(filePath);
        if (file.exists() && file.isFile()) {
            file.delete();
            ret = true;
        }

        return ret;
    }

    /**
     * Same manifest lookup as getThemePackageName, but for any archive path; null when the file
     * cannot be parsed.
     */
    public static String getPkgName(String filePath) {

        String pkgName = null;
        Context ctx = ThemeApplication.getInstance();
        PackageManager pm = ctx.getPackageManager();
        PackageInfo info = pm.getPackageArchiveInfo(filePath, PackageManager.GET_ACTIVITIES);
        if (info != null) {
            ApplicationInfo appInfo = info.applicationInfo;
            pkgName = appInfo.packageName;
        }

        return pkgName;
    }

    // Returns the active network info, or null if there is none
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return null;
        } else {
            return connectivity.getActiveNetworkInfo();
        }
    }

    /**
     * A network that is still connecting also counts as connected.
     */
    public static boolean isNetworkConnected() {
        Context context = ThemeApplication.getInstance();
        NetworkInfo networkInfo = getActiveNetworkInfo(context);
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    /**
     * Lists the entry names under the assets "themes" folder; the result is null on an
     * IOException.
     */
    public static String[] getPresetThemes() {
        Context context = ThemeApplication.getInstance();

        String[] themes = null;
        try {
            themes = context.getAssets().list("themes");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return themes;
    }

    /**
     * Returns null when the internal theme directory is absent; list itself also returns null if
     * that path is not a directory.
     */
    public static String[] getInternalThemes() {
        File themeRootDir = new File(ThemeConstants.THEME_INTERNAL_DIR);
        if (themeRootDir.exists()) {
            String[] themes = themeRootDir.list();
            return themes;
        }

        return null;
    }

    /**
     * Copies each preset theme folder from assets/themes into the external theme directory. Inside
     * a theme, a file that already exists is kept and not overwritten. An IOException during one
     * file's copy is caught on its own, but a failure in list or open goes to the outer catch and
     * stops the loop for all later themes.
     */
    public static void initPresetTheme() {
        Context context = ThemeApplication.getInstance();

        try {
            String[] themes = context.getAssets().list("themes");
            for (int i = 0; i < themes.length; i++) {
                String presetThemeDir = "themes" + File.separator + themes[i];
                String themeDir = getThemeDir() + File.separator + themes[i];

                // A theme is recopied unless themeFolderState reports 1; the old copy is removed
                // first. Files are copied only when this call itself created the directory. If the
                // directory still exists after deleteTheme, mkdirs is skipped, exist stays false
                // and nothing is copied.
                if (1 != ExternalStorageUtil.themeFolderState(themes[i])) {
                    ExternalStorageUtil.deleteTheme(themes[i]);
                    File dir = new File(themeDir);
                    boolean exist = false;
                    if (!dir.exists()) {
                        exist = dir.mkdirs();
                    }

                    if (exist) {
                        String[] files = context.getAssets().list(presetThemeDir);
                        for (int j = 0; j < files.length; j++) {
                            String presetFilePath = presetThemeDir + File.separator + files[j];
                            // The stream is opened before the existence check, so it is opened
                            // even for files that are skipped; the finally block closes it in both
                            // cases.
                            InputStream is = context.getAssets().open(presetFilePath);

                            String destFilePath = themeDir + File.separator + files[j];
                            File destFile = new File(destFilePath);

                            FileOutputStream os = null;
                            try {
                                if (!destFile.exists()) {
                                    destFile.createNewFile();
                                    os = new FileOutputStream(destFile);
                                    byte[] bytes = new byte[10240];
                                    int len = 0;
                                    while ((len = is.read(bytes)) > 0) {
                                        os.write(bytes, 0, len);
                                    }
                                }
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            } finally {
                                if (is != null) {
                                    is.close();
                                }
                                if (os != null) {
                                    os.close();
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does the same gated recopy as initPresetTheme, but the source is the internal theme
     * directory on the file system and each file goes through copyFile, which replaces any
     * existing destination. If an entry of the root is a plain file, list returns null for it and
     * the resulting exception ends the loop in the outer catch.
     */
    public static void initInternalTheme() {
        Log.e(TAG, "internal theme dir=" + ThemeConstants.THEME_INTERNAL_DIR);

        try {
            File themeRootDir = new File(ThemeConstants.THEME_INTERNAL_DIR);
            if (themeRootDir.exists()) {
                String[] themes = themeRootDir.list();
                for (int i = 0; i < themes.length; i++) {
                    String internalThemeDir = ThemeConstants.THEME_INTERNAL_DIR + File.separator
                            + themes[i];
                    String themeDir = getThemeDir() + File.separator + themes[i];

                    if (1 != ExternalStorageUtil.themeFolderState(themes[i])) {
                        ExternalStorageUtil.deleteTheme(themes[i]);
                        File dir = new File(themeDir);
                        boolean exist = false;
                        if (!dir.exists()) {
                            exist = dir.mkdirs();
                        }

                        if (exist) {
                            File internalThemeFile = new File(internalThemeDir);
                            String[] files = internalThemeFile.list();
                            for (int j = 0; j < files.length; j++) {
                                String internalFilePath = internalThemeDir + File.separator
                                        + files[j];

                                String dstFilePath = themeDir + File.separator + files[j];
                                ThemeUtils.copyFile(internalFilePath, dstFilePath);
                            }
                        }
                    }
                }
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Opens the launcher's "mplauncher.preferences" file through a context created for the
     * launcher package and reads "ThemeName". The result is "default" when the key is absent or
     * the launcher package is not installed.
     */
    public static String getCurrentTheme() {
        String themeName = "default";

        Context context = ThemeApplication.getInstance();
        try {
            Context launcherCtx = context.createPackageContext(getLauncherPackageName(),
                    Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences sp = launcherCtx.getSharedPreferences(
                    "mplauncher.preferences", Context.MODE_PRIVATE);
            themeName = sp.getString("ThemeName", "default");
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return themeName;
    }

    /**
     * Writes the theme name into the launcher's preferences file. commit is synchronous and its
     * result is ignored; a missing launcher package only prints the exception.
     */
    public static void setCurrentTheme(String themeName) {
        Context context = ThemeApplication.getInstance();
        try {
            Context launcherCtx = context.createPackageContext(getLauncherPackageName(),
                    Context.CONTEXT_IGNORE_SECURITY);
            SharedPreferences sp = launcherCtx.getSharedPreferences(
                    "mplauncher.preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("ThemeName", themeName);
            editor.commit();
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Set only by setDefaultTheme; read by getDefaultThemeSummary.
     */
    private static String DEFAULT_THEME_DESCRIPTION;

    /**
     * Returns the stored launcher choice from ThemePreferences, or "Launcher.Default" when none is
     * stored. If no activity answers the theme action, the result is always "Launcher.Default"
     * whatever is stored. A stored name is not checked against that list.
     */
    public static String getLauncherPackageName() {
        Context context = ThemeApplication.getInstance();
        SharedPreferences sp = context.getSharedPreferences("ThemePreferences",
                Context.MODE_PRIVATE);
        String launcherPkgName = sp.getString("LauncherPackageName",
                "Launcher.Default");

        List<ResolveInfo> resolveInfo = getLauncherList();
        if (resolveInfo.size() <= 0) {
            launcherPkgName = "Launcher.Default";
        }

        return launcherPkgName;
    }

    /**
     * Persists the launcher choice synchronously; getLauncherPackageName and
     * getDefaultLauncherPackageName read it back.
     */
    public static void setLauncherPackageName(String launcherPackageName) {
        Context context = ThemeApplication.getInstance();
        SharedPreferences sp = context.getSharedPreferences("ThemePreferences",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("LauncherPackageName", launcherPackageName);
        editor.commit();
    }

    /**
     * Returns one ResolveInfo per activity that handles the custom theme action, so a package with
     * two such activities appears twice.
     */
    public static List<ResolveInfo> getLauncherList() {
        Context context = ThemeApplication.getInstance();
        PackageManager pkgManager = context.getPackageManager();
        Intent intent = new Intent();
        intent.setAction("com.mellario.intent.action.3DTheme");
        List<ResolveInfo> launchers = pkgManager.queryIntentActivities(intent,
                PackageManager.GET_ACTIVITIES);

        return launchers;
    }

    /**
     * Clears the caller's list and then fills it with the package name of each matching activity;
     * duplicates stay when one package has several matching activities.
     */
    public static void getLauncherList(ArrayList<String> launcherList) {
        List<ResolveInfo> resolveLauncherList = getLauncherList();
        launcherList.clear();
        for (int i = 0; i < resolveLauncherList.size(); ++i) {
            launcherList.add(resolveLauncherList.get(i).activityInfo.packageName);
        }
    }

    /**
     * No handlers gives null and exactly one handler gives its package. With several handlers, it
     * gathers the packages of running processes that share this app's uid but have a different
     * process name, skipping duplicates. If exactly one package is gathered, that package is
     * returned; otherwise the stored launcher is returned if it is among them, and else
     * "Launcher.Default". For example, if {a} is gathered the result is a; if {a, b} is gathered
     * and b is stored, the result is b. The gathered packages are not checked against the handler
     * list.
     */
    public static String getDefaultLauncherPackageName() {
        String defaultLauncher;

        List<ResolveInfo> resolveInfo = getLauncherList();
        if (resolveInfo.size() == 0) {
            defaultLauncher = null;
        } else if (resolveInfo.size() == 1) {
            defaultLauncher = resolveInfo.get(0).activityInfo.packageName;
        } else {
            ArrayList<String> curLauncherList = new ArrayList<String>();

            String launcherPkgName = ThemeUtils.getLauncherPackageName();
            Context context = ThemeApplication.getInstance();
            // The own process name is kept so the loop below skips this app's own process, which
            // has the same uid.
            String currentProcName = context.getApplicationInfo().processName;
            Log.d(TAG, "currentProcName=" + currentProcName);
            int curUid = context.getApplicationInfo().uid;
            Log.d(TAG, "currentUid=" + context.getApplicationInfo().uid);
            ActivityManager activityManager = (ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            List<RunningAppProcessInfo> appProcInfoList = activityManager.getRunningAppProcesses();
            for (int i = 0; i < appProcInfoList.size(); i++) {
                RunningAppProcessInfo appProcInfo = appProcInfoList.get(i);
                if (curUid == appProcInfo.uid
                        && !currentProcName.equals(appProcInfo.processName)) {
                    Log.d(TAG, "processName=" + appProcInfo.processName);
                    for (String pkg : appProcInfo.pkgList) {
                        if (!curLauncherList.contains(pkg)) {
                            curLauncherList.add(pkg);
                        }
                    }
                }
            }

            if (curLauncherList.size() == 1) {
                defaultLauncher = curLauncherList.get(0);
            } else {
                if (curLauncherList.contains(launcherPkgName)) {
                    defaultLauncher = launcherPkgName;
                } else {
                    defaultLauncher = "Launcher.Default";
                }
            }
        }

        return defaultLauncher;
    }

    /**
     * Adds a "V" prefix to the version name, falling back to "V1.000" when the lookup fails; a
     * null versionName would give "Vnull".
     */
    public static String getVersionName(Context context) {
        String pkName = context.getPackageName();
        String versionName = "V1.000";
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkName,
                    PackageManager.GET_CONFIGURATIONS);
            versionName = "V" + pinfo.versionName;
        } catch (NameNotFoundException e) {
            // do nothing
        }

        return versionName;
    }

    /**
     * Same lookup as getLauncherVersion, but for the package of the given context, with 1000 as
     * the fallback.
     */
    public static int getVersionCode(Context context) {
        String pkName = context.getPackageName();
        int versionCode = 1000;
        try {
            PackageInfo pinfo = context.getPackageManager().getPackageInfo(pkName,
                    PackageManager.GET_CONFIGURATIONS);
            versionCode = pinfo.versionCode;
        } catch (NameNotFoundException e) {
            // do nothing
        }

        return versionCode;
    }

    /**
     * Total size of the data partition in MiB. The product is taken in long so that it cannot
     * overflow before dividing: 1,000,000 blocks of 4096 bytes give 4,096,000,000 bytes, which is
     * 3906 MiB.
     */
    public static int getRomSize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();

        return (int) ((blockCount * blockSize) / 1024 / 1024);
    }

    /**
     * Parses the first line of /proc/meminfo, such as "MemTotal:  2048000 kB". The text between
     * ':' and the first 'k' is "2048000", and dividing by 1024 gives 2000 MiB. If reading fails,
     * memString stays null and the indexOf call below throws to the caller.
     */
    public static int getRamSize() {
        BufferedReader reader = null;
        String memString = null;
        try {
            String path = "/proc/meminfo";
            reader = new BufferedReader(new FileReader(path), 8);
            String line = reader.readLine();
            if (line != null) {
                memString = line;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        int begin = memString.indexOf(':');
        int end = memString.indexOf('k');
        memString = memString.substring(begin + 1, end).trim();
        return (int) (Long.parseLong(memString) / 1024);
    }

    /**
     * Returns the device id reported by TelephonyManager; reading it needs the phone-state
     * permission.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    public static String getImsi(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSubscriberId();
    }

    /**
     * Returns 1 when the Wi-Fi radio is switched on and 2 otherwise, including when there is no
     * WifiManager; it does not check whether Wi-Fi is actually connected.
     */
    public static int getNetworkType(Context context) {
        int netType;
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        boolean isWifi = false;
        if (wifi != null) {
            isWifi = wifi.isWifiEnabled();
        }
        if (isWifi) {
            netType = 1;
        } else {
            netType = 2;
        }

        return netType;
    }

    public static int getAndroidOSVersion() {
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * Splits the first meminfo line on whitespace, so array[1] is the number: "MemTotal: 2048000
     * kB" gives 2000. Only IOException is caught, so a number that does not parse as int, or a
     * null line, throws to the caller; a read error gives 0.
     */
    @SuppressWarnings("unused")
    public static int getRamInfo(Context context) {
        BufferedReader reader = null;
        int ramSize = 0;
        try {
            FileReader fr = new FileReader("/proc/meminfo");
            reader = new BufferedReader(fr);
            String line = reader.readLine();
            String[] array = line.split("\\s+");
            ramSize = Integer.valueOf(array[1]) / 1024;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ramSize;
    }

    @SuppressWarnings("deprecation")
    public static int getRomInfo() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long blockCount = stat.getBlockCount();

        return (int) ((blockCount * blockSize) / 1024 / 1024);
    }

    /**
     * Total size of external storage in MiB, computed the same way as getRomInfo; 0 when the media
     * is not mounted.
     */
    @SuppressWarnings("deprecation")
    public static int getSDInfo() {
        int sdRomSzie = 0;
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long blockCount = stat.getBlockCount();
            sdRomSzie = (int) ((blockCount * blockSize) / 1024 / 1024);
        }

        return sdRomSzie;
    }

    /**
     * Joins year, month and day digits into one integer in the default time zone, so larger values
     * are later dates. Eight digits fit in an int.
     */
    public static int getNowDate() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date = sdf.format(dt);
        Log.d(TAG, "getNowDate date=" + date);
        return Integer.parseInt(date);
    }

    /**
     * Adding the hour makes ten digits, which can exceed the int maximum of 2,147,483,647, so the
     * value is parsed as a long.
     */
    public static Long getNowDateHour() {
        Date dt = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
        String date = sdf.format(dt);
        Log.d(TAG, "getNowDateHour date=" + date);
        return Long.parseLong(date);
    }

    /**
     * Reads the "default/thumb" asset from the launcher's package, not from this app. Decoding
     * errors such as OutOfMemoryError are caught as Error and give null, and a missing launcher or
     * asset also gives null.
     */
    public static Bitmap getDefaultThumb() {
        Bitmap icon = null;
        try {
            Context themeCtx = ThemeApplication.getInstance();
            Context launcherCtx = themeCtx.createPackageContext(getLauncherPackageName(),
                    Context.CONTEXT_IGNORE_SECURITY);
            InputStream is = launcherCtx.getAssets().open("default" + File.separator + "thumb");
            if (is != null) {
                try {
                    icon = BitmapFactory.decodeStream(is);
                } catch (Error err) {
                    icon = null;
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * Unlike getDefaultThumb, this reads from this app's own assets under "default".
     */
    public static Bitmap getDefaultPreview(String previewName) {
        Bitmap preview = null;

        try {
            Context themeCtx = ThemeApplication.getInstance();
            InputStream is = themeCtx.getAssets().open("default" + File.separator + previewName);
            if (is != null) {
                try {
                    preview = BitmapFactory.decodeStream(is);
                } catch (Error err) {
                    preview = null;
                }
                is.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return preview;
    }

    /**
     * Installs the first preset theme as the default. An empty or null preset list throws here
     * because nothing catches it. The asset path is built from the id that loadPresetThemeInfo
     * returns, so that id must match the asset folder name for the open to succeed. The summary is
     * stored before the copy, so it is set even when no copy happens. The copy and the
     * setCurrentTheme call happen only when theme.sky is not yet in the files directory, so later
     * calls change nothing but the summary.
     */
    public static void setDefaultTheme() {
        boolean ret = false;
        Context ctx = ThemeApplication.getInstance();
        ThemeInfo themeInfo = ExternalStorageUtil.loadPresetThemeInfo(getPresetThemes()[0]);
        String presetThemePath = "themes" + File.separator + themeInfo.getId() + File.separator
                + "theme.sky";
        DEFAULT_THEME_DESCRIPTION = themeInfo.getSummary();
        Log.d(TAG, "Theme enter applyPresetTheme id=" + themeInfo.getId());
        try {
            // theme file goes into this app's files directory
            String cwgoPkg = ctx.getApplicationInfo().packageName;
            Context cwgoContext = ctx.createPackageContext(cwgoPkg,
                    Context.CONTEXT_IGNORE_SECURITY);
            String themepath = cwgoContext.getFilesDir().toString() + File.separator + "theme.sky";
            File themeFile = new File(themepath);
            if (!themeFile.exists()) {
                try {
                    InputStream inStream = ctx.getAssets().open(presetThemePath);
                    if (inStream != null) {
                        FileOutputStream fos = null;
                        try {
                            fos = new FileOutputStream(themepath);
                            int byteread = 0;
                            byte[] buffer = new byte[5120];
                            while ((byteread = inStream.read(buffer)) != -1) {
                                fos.write(buffer, 0, byteread);
                            }
                            fos.flush();
                        } finally {
                            inStream.close();
                            if (fos != null) {
                                fos.close();
                            }
                        }
                        ret = true;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Log.d(TAG, "applyPresetTheme ret=" + ret);

                // The current theme is switched only after a complete copy in this call; an
                // IOException leaves ret false and the launcher preference untouched.
                if (ret) {
                    setCurrentTheme(themeInfo.getId());
                }
            }
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null until setDefaultTheme has run in this process.
     */
    public static String getDefaultThemeSummary() {
        return DEFAULT_THEME_DESCRIPTION;
    }
}
