/*
 * Persists the self-update state in one private SharedPreferences file: the last update-request
 * time, an activity flag, and the fields of a pending update such as mode, download URL, title,
 * description, app name, package name, APK size, target version code, display version and package
 * source. Each value has a static getter and setter pair. Both reopen the same file through the
 * given Context and use the same key, so a setter's value is what the matching getter later
 * returns. Getters fall back to an empty string, zero or false when nothing was stored, and
 * setters write with commit.
 */
package com.mellario.skyappselfupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 更新工具类.
 * 该类提供sharedPreferences的读写,其中包括getter和setter.
 */
public class UpdateUtil {
    /**
     * Every accessor here opens this file name. Renaming it leaves previously saved values
     * unreachable, because the getters would then read a different, empty file.
     */
    private static final String UPDATE_PREFERENCES = "update.preferences";
    private static final String UPDATE_IS_ONACTIVITY = "is_onactivity";
    private static final String REQUEST_UPDATE_TIME = "get_update_time";

    /**
     * Returns the text written by setRequestUpdateTime, or an empty string before that method has
     * run once.
     */
    public static String getRequestUpdateTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        String time = settings.getString(REQUEST_UPDATE_TIME, "");

        return time;
    }

    /**
     * Takes no time argument. It stores whatever Util.getStringFormatDate() yields at the moment
     * of the call, so a request is marked by calling this right after it happens.
     */
    public static void setRequestUpdateTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(REQUEST_UPDATE_TIME, Util.getStringFormatDate());
        // commit applies the change before returning, so a getter called next on any thread sees
        // the new value.
        editor.commit();
    }

    public static boolean getOnActivityFlag(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        // False both when the flag was never stored and when false was stored; the two cases
        // cannot be told apart.
        boolean flag = settings.getBoolean(UPDATE_IS_ONACTIVITY, false);

        return flag;
    }

    public static void setOnActivityFlag(Context context, boolean mFlag) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putBoolean(UPDATE_IS_ONACTIVITY, mFlag);
        editor.commit();
    }

    public static int getUpdateMode(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        // The keys from here on are numeric strings. The getter and setter of each pair must use
        // the same literal and the same type, because SharedPreferences throws ClassCastException
        // when a key holds another type. For example, reading "10013" with getLong after
        // setUpdateMode stored an int would throw.
        int mode = settings.getInt("10013", 0);

        return mode;
    }

    public static void setUpdateMode(Context context, int mode) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("10013", mode);
        editor.commit();
    }

    public static String getUpdateDownloadApkUrl(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        // Returns an empty string until setUpdateDownloadApkUrl has stored a value.
        String url = settings.getString("10014", "");

        return url;
    }

    public static void setUpdateDownloadApkUrl(Context context, String url) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("10014", url);
        editor.commit();
    }

    public static String getUpdateTitle(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        String title = settings.getString("10015", "");

        return title;
    }

    public static void setUpdateTitle(Context context, String title) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("10015", title);
        editor.commit();
    }

    public static String getUpdateDescription(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        String description = settings.getString("10016", "");

        return description;
    }

    public static void setUpdateDescription(Context context, String description) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("10016", description);
        editor.commit();
    }

    public static String getUpdateAppName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        String appName = settings.getString("10004", "");

        return appName;
    }

    public static void setUpdateAppName(Context context, String appName) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("10004", appName);
        editor.commit();
    }

    public static String getUpdateAppPackageName(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        String packageName = settings.getString("10005", "");

        return packageName;
    }

    public static void setUpdateAppPackageName(Context context, String packageName) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("10005", packageName);
        editor.commit();
    }

    public static long getUpdateApkSize(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        // Stored with putLong in setUpdateApkSize. The value must stay a long on both sides for
        // the round trip to work, and 0 is returned when nothing is stored.
        long apkSize = settings.getLong("10026", 0);

        return apkSize;
    }

    public static void setUpdateApkSize(Context context, long apkSize) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong("10026", apkSize);
        editor.commit();
    }

    public static long getUpdateDstAppVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        // Returns 0 when unset, which is indistinguishable from an explicitly stored version code
        // of 0.
        long dstAppvisionCode = settings.getLong("10027", 0);

        return dstAppvisionCode;
    }

    public static void setUpdateDstAppVersion(Context context, long dstAppvisionCode) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putLong("10027", dstAppvisionCode);
        editor.commit();
    }

    public static String getUpdateAppShowVersion(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        // This text form of the version is kept under its own key, apart from the numeric code
        // read by getUpdateDstAppVersion. Nothing here ties the two together, so each must be set
        // separately.
        String appShowVersionName = settings.getString("10028", "");

        return appShowVersionName;
    }

    public static void setUpdateAppShowVersion(Context context, String appShowVersionName) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString("10028", appShowVersionName);
        editor.commit();
    }

    public static int getUpdatePackageSource(Context context) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        // Like getUpdateMode, this returns 0 both when the value is unset and when 0 was stored.
        int packageSource = settings.getInt("10017", 0);

        return packageSource;
    }

    public static void setUpdatePackageSource(Context context, int packageSource) {
        SharedPreferences settings = context.getSharedPreferences(UPDATE_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putInt("10017", packageSource);
        editor.commit();
    }
}
