/*
 * Keeps flags, counters, timestamps, update metadata, feedback drafts and string lists in the
 * context's default SharedPreferences, with a static get/save pair per key. Every method opens
 * that same default file and writes with a synchronous commit(), so a read made right after a save
 * sees the new value. Several save methods take no value. They pull the current result from
 * AppUpdater, or a timestamp from ThemeUtils, so they record whatever those return at the moment
 * of the call. The generic array methods store a list as an int count under the key itself, plus
 * one string per index under key_0, key_1 and so on.
 */
package com.mellario.theme3d.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.updater.AppUpdater;

import java.util.ArrayList;

/**
 * Use sharepreferences to store string int boolean
 * 
 */

public class SharedPreferencesUtil {
    /**
     * Every accessor below reads and writes one shared default preferences file, so each key name
     * must be unique across the class. A key passed to the array methods also becomes a prefix for
     * key_0, key_1 entries, so no other key may take that shape.
     */
    public static final String FIRST_START_KEY = "firstStartTheme";
    public static final String FIRST_RUN_KEY = "firstrunTheme";
    public static final String FIRST_SWITCH_KEY = "firstSwitchTheme";
    public static final String QUERT_UPDATE_TIME_KEY = "queryUpdateTimeTheme";
    public static final String USER_REQUEST_THEME_LIST_COUNT = "userRequestThemeListCountTheme";
    public static final String USER_START_COUNT = "userStartCountTheme";
    public static final String HAS_NEW_UPDATE_KEY = "hasNewUpdateTheme";
    public static final String UPDATE_FORCE_KEY = "updateForceTheme";
    public static final String UPDATE_APP_VER_KEY = "updateAppVerTheme";
    public static final String UPDATE_APP_SIZE = "updateAppSizeTheme";
    public static final String USER_UPDATE_CANCEL_COUNT = "userUpdateCancelCountTheme";
    public static final String USER_UPDATE_CONFIRM_COUNT = "userUpdateConfirmCountTheme";
    public static final String USER_UPDATE_MANUAL_COUNT = "userUpdateManualCountTheme";
    public static final String UPDATE_APP_URL_KEY = "updateAppUrlTheme";
    public static final String USER_CANCEL_UPDATE_TIME_KEY = "userCancelUpdateTimeTheme";
    public static final String USER_DOWNLOADED_THEME_LIST = "userDownloadedThemeListTheme";
    public static final String USER_CLICK_DOWNLOAD_THEME_LIST = "userClickDownloadThemeListTheme";
    public static final String USER_CANCEL_DOWNLOAD_THEME_LIST = "userCancelDownloadThemeListTheme";
    public static final String USER_DELETED_THEME_LIST = "userDeletedThemeListTheme";
    public static final String CURRENT_LAUNCHER = "currentLauncherTheme";
    public static final String UPDATE_USER_DATA_TIME = "updateUserDataTimeTheme";
    public static final String LAST_REQUEST_THEMELIST_TIME = "lastrequestThemeListTimeTheme";
    public static final String FEEDBACK_CONTENT = "feedback_contentTheme";
    public static final String FEEDBACK_CONTACT = "feedback_contactTheme";
    public static final String FEEDBACK_UPLOAD = "feedback_uploadTheme";
    public static final String LAUNCHER_LIST = "launcherListTheme";
    public static final String NEED_INSTALL = "need_installTheme";

    /**
     * Defaults to true while the key is absent, so it reports a first start until saveFirstStart
     * has committed false; nothing in this class sets it back to true.
     */
    public static Boolean getFirstStart(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstStart = settings.getBoolean(FIRST_START_KEY, true);
        return firstStart;
    }

    public static void saveFirstStart(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Only ever writes false, so the flag is one-way: after this commit getFirstStart returns
        // false for good.
        editor.putBoolean(FIRST_START_KEY, false);
        editor.commit();
    }

    /**
     * Same one-way flag pattern as getFirstStart but on its own key, so the two flags can be
     * cleared at different moments.
     */
    public static Boolean getFirstRun(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        boolean firstRun = settings.getBoolean(FIRST_RUN_KEY, true);
        return firstRun;
    }

    public static void saveFirstRun(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRST_RUN_KEY, false);
        editor.commit();
    }

    /**
     * 用户第一次切换主题
     * 
     * @param context
     * @return
     */

    public static Boolean getFirstSwitch(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // True until saveFirstSwitch commits false; on a fresh install every first-* flag reads
        // true.
        boolean firstSwitch = settings.getBoolean(FIRST_SWITCH_KEY, true);
        return firstSwitch;
    }

    public static void saveFirstSwitch(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRST_SWITCH_KEY, false);
        editor.commit();
    }

    /**
     * 轮询查询更新计时
     * 
     * @param context
     * @return
     */
    public static int getQueryUpdateTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // 未保存时默认为0
        int time = settings.getInt(QUERT_UPDATE_TIME_KEY, 0);
        return time;
    }

    public static void saveQueryUpdateTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the int ThemeUtils.getNowDate() returns at commit time instead of a caller value,
        // so the saved value and getUserCancelUpdateTime's share one format.
        editor.putInt(QUERT_UPDATE_TIME_KEY, ThemeUtils.getNowDate());
        editor.commit();
    }

    /**
     * 更新应用的大小
     * 
     * @param context
     */
    public static void saveUpdateAppSize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Takes the size from AppUpdater's current state instead of a parameter, so it must run
        // after AppUpdater holds the update result; whatever that getter returns at this moment is
        // what gets stored.
        editor.putLong(UPDATE_APP_SIZE, AppUpdater.getUpdateAppSize());
        editor.commit();
    }

    public static long getUpdateAppSize(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when never saved, which a caller cannot tell apart from a stored size of 0.
        long size = settings.getLong(UPDATE_APP_SIZE, 0);
        return size;
    }

    /**
     * 轮询启动计数
     * 
     * @param context
     * @return
     */
    public static int getUserStartCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 until saveUserStartCount has run at least once.
        int count = settings.getInt(USER_START_COUNT, 0);
        return count;
    }

    public static void saveUserStartCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Read, increment and write on the same key. An absent key counts as 0, so the first call
        // stores 1, and a stored 3 becomes 4.
        int count = settings.getInt(USER_START_COUNT, 0);
        count++;
        editor.putInt(USER_START_COUNT, count);
        editor.commit();
    }

    /**
     * 轮询主题请求计数
     * 
     * @param context
     * @return
     */
    public static int getUserRequestCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int count = settings.getInt(USER_REQUEST_THEME_LIST_COUNT, 0);
        return count;
    }

    public static void saveUserRequestCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Same increment as saveUserStartCount, but on the theme-list request key, so the two
        // counts move independently.
        int count = settings.getInt(USER_REQUEST_THEME_LIST_COUNT, 0);
        count++;
        editor.putInt(USER_REQUEST_THEME_LIST_COUNT, count);
        editor.commit();
    }

    /**
     * 轮询取消更新计数
     * 
     * @param context
     * @return
     */
    public static int getUserUpdateCancelCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int count = settings.getInt(USER_UPDATE_CANCEL_COUNT, 0);
        return count;
    }

    public static void saveUserUpdateCancelCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Increments the cancel count by one per call, starting from 0 when absent.
        int count = settings.getInt(USER_UPDATE_CANCEL_COUNT, 0);
        count++;
        editor.putInt(USER_UPDATE_CANCEL_COUNT, count);
        editor.commit();
    }

    /**
     * 轮询确认更新计数
     * 
     * @param context
     * @return
     */
    public static int getUserUpdateConfirmCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int count = settings.getInt(USER_UPDATE_CONFIRM_COUNT, 0);
        return count;
    }

    public static void saveUserUpdateConfirmCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Increments the confirm count by one per call, starting from 0 when absent.
        int count = settings.getInt(USER_UPDATE_CONFIRM_COUNT, 0);
        count++;
        editor.putInt(USER_UPDATE_CONFIRM_COUNT, count);
        editor.commit();
    }

    /**
     * 轮询手动更新计数
     * 
     * @param context
     * @return
     */
    public static int getUserUpdateManualCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int count = settings.getInt(USER_UPDATE_MANUAL_COUNT, 0);
        return count;
    }

    public static void saveUserUpdateManualCount(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Increments the manual count by one per call, starting from 0 when absent.
        int count = settings.getInt(USER_UPDATE_MANUAL_COUNT, 0);
        count++;
        editor.putInt(USER_UPDATE_MANUAL_COUNT, count);
        editor.commit();
    }

    /**
     * 是否有新版本 hasNewUpdateTheme
     */

    public static boolean getHasNewUpdate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until saveHasNewUpdate has stored a result.
        boolean hasNew = settings.getBoolean(HAS_NEW_UPDATE_KEY, false);
        return hasNew;
    }

    public static void saveHasNewUpdate(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the boolean AppUpdater.checkShouldUpdateApp() returns now, so the flag reflects
        // AppUpdater's state at call time, not at read time.
        editor.putBoolean(HAS_NEW_UPDATE_KEY, AppUpdater.checkShouldUpdateApp());
        editor.commit();
    }

    /**
     * 是否强制更新
     * 
     * @param context
     * @return
     */
    public static boolean getUpdateForce(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when nothing was saved, so an absent value never counts as forced.
        boolean force = settings.getBoolean(UPDATE_FORCE_KEY, false);
        return force;
    }

    public static void saveUpdateForce(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Stores AppUpdater.checkShouldUpdateForce() as evaluated at this call.
        editor.putBoolean(UPDATE_FORCE_KEY, AppUpdater.checkShouldUpdateForce());
        editor.commit();
    }

    /**
     * 更新应用的版本号
     * 
     * @param context
     * @return
     */
    public static long getUpdateAppVer(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // With no saved version, the fallback is the version code ThemeUtils.getVersionCode
        // reports for this context, not 0.
        long ver = settings.getLong(UPDATE_APP_VER_KEY, ThemeUtils.getVersionCode(context));
        return ver;
    }

    public static void saveUpdateAppVer(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Written with putLong to match the getLong read above; SharedPreferences throws
        // ClassCastException when a key is read as a different type than it was stored.
        editor.putLong(UPDATE_APP_VER_KEY, AppUpdater.getUpdateAppVer());
        editor.commit();
    }

    /**
     * 更新应用的url
     * 
     * @param context
     * @return
     */
    public static String getUpdateAppUrl(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no URL was saved.
        String url = settings.getString(UPDATE_APP_URL_KEY, "");
        return url;
    }

    public static void saveUpdateAppUrl(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Stores whatever AppUpdater.getUpdateAppUrl() returns at this moment.
        editor.putString(UPDATE_APP_URL_KEY, AppUpdater.getUpdateAppUrl());
        editor.commit();
    }

    /**
     * 用户取消更新计时
     * 
     * @param context
     * @return
     */
    public static int getUserCancelUpdateTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // 未保存时默认为0
        int time = settings.getInt(USER_CANCEL_UPDATE_TIME_KEY, 0);
        return time;
    }

    public static void saveUserCancelUpdateTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Uses the same ThemeUtils.getNowDate() int as saveQueryUpdateTime, so both saved times
        // share one format.
        editor.putInt(USER_CANCEL_UPDATE_TIME_KEY, ThemeUtils.getNowDate());
        editor.commit();
    }

    /**
     * 保存和获取以key为名的字符串列表，数量存于key，各项存于key_序号
     * 
     * @param context
     * @param key
     * @param value
     * @return
     */

    public static boolean saveArray(Context context, String key, String value) {
        boolean ret = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // The int stored under key itself is the item count. The key must not already hold another
        // type, or getInt throws ClassCastException.
        int lastCount = settings.getInt(key, 0);
        // 已存在要存入的内容
        for (int i = 0; i < lastCount; i++) {
            // An index with no entry reads as the empty string here.
            String last = settings.getString(key + "_" + i, "");
            if (last.equals(value)) {
                // A duplicate returns true without writing, the same result as a successful
                // commit, so callers cannot tell the two apart.
                return true;
            }
        }
        // 存入新内容
        SharedPreferences.Editor editor = settings.edit();
        // Example: with a count of 2 (entries key_0 and key_1), the new value goes to key_2 and
        // the count becomes 3. Both writes go through one editor and one commit.
        editor.putInt(key, lastCount + 1);
        // No method in this class removes entries or lowers the count, so a stored list only
        // grows.
        editor.putString(key + "_" + lastCount, value);
        // Returns commit()'s result, which is false when writing to storage failed.
        ret = editor.commit();
        return ret;
    }

    public static void loadArray(Context context, String key, ArrayList<String> list) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Clears the caller's list first, so its old contents are replaced, not appended to; with
        // no stored count the list ends up empty.
        list.clear();
        int lastCount = settings.getInt(key, 0);
        for (int i = 0; i < lastCount; i++) {
            String last = settings.getString(key + "_" + i, "");
            // Entries are added in index order, key_0 first, which is the order saveArray appended
            // them.
            list.add(last);
        }
    }

    /**
     * Same key layout and duplicate check as saveArray, so a list written by either pair can be
     * read by the other; only the fallback for a missing entry differs.
     */
    public static boolean saveStringArray(Context context, String key, String value) {
        boolean ret = false;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        int lastCount = settings.getInt(key, 0);
        // 已存在要存入的内容
        for (int i = 0; i < lastCount; i++) {
            // A missing entry here reads as "Launcher.Default" instead of the empty string.
            String last = settings.getString(key + "_" + i, "Launcher.Default");
            if (last.equals(value)) {
                return true;
            }
        }
        // 存入新内容
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, lastCount + 1);
        editor.putString(key + "_" + lastCount, value);
        ret = editor.commit();
        return ret;
    }

    public static void loadStringArray(Context context, String key, ArrayList<String> list) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        list.clear();
        int lastCount = settings.getInt(key, 0);
        for (int i = 0; i < lastCount; i++) {
            // Missing entries are filled with "Launcher.Default", matching saveStringArray's
            // fallback.
            String last = settings.getString(key + "_" + i, "Launcher.Default");
            list.add(last);
        }
    }

    public static Long getUpdateUserDataTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // getLong returns a primitive that is autoboxed into Long, so the result is never null,
        // and it is 0 when never saved.
        Long lastUpdateTime = settings.getLong(UPDATE_USER_DATA_TIME, 0);
        return lastUpdateTime;
    }

    public static void saveUpdateUserDataTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // Stores ThemeUtils.getNowDateHour() as a long, unlike the int getNowDate() used for the
        // other saved times.
        editor.putLong(UPDATE_USER_DATA_TIME, ThemeUtils.getNowDateHour());
        editor.commit();
    }

    /**
     * 获取上次请求主题列表的时间
     * 
     * @param context
     * @return
     */

    public static String getLastRequestThemeListTime(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to the fixed string "1990-01-01 00:00:00" when nothing was saved, so a first
        // request gets that string instead of null.
        String lastRequestThemeListTime = settings.getString(LAST_REQUEST_THEMELIST_TIME,
                "1990-01-01 00:00:00");
        return lastRequestThemeListTime;
    }

    public static void saveLastRequestThemeListTime(Context context, String lastTime) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        // The caller's string is stored unchanged; nothing here checks its format.
        editor.putString(LAST_REQUEST_THEMELIST_TIME, lastTime);
        editor.commit();
    }

    /**
     * 获取和保存主题feedback内容
     * 
     * @param context
     * @return
     */
    public static String getFeedBackContent(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string until saveFeedBackContent has stored something.
        return settings.getString(FEEDBACK_CONTENT, "");
    }

    public static void saveFeedBackContent(Context context, String content) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FEEDBACK_CONTENT, content);
        editor.commit();
    }

    /**
     * 获取和保存主题feedback联系方式
     * 
     * @param context
     * @return
     */
    public static String getFeedBackContact(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string until saveFeedBackContact has stored something.
        return settings.getString(FEEDBACK_CONTACT, "");
    }

    public static void saveFeedBackContact(Context context, String contact) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(FEEDBACK_CONTACT, contact);
        editor.commit();
    }

    /**
     * 判断主题feedback内容是否需要上传
     * 
     * @param context
     * @param needUpload
     */
    public static void setFeedBackUpload(Context context, boolean needUpload) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FEEDBACK_UPLOAD, needUpload);
        editor.commit();
    }

    public static boolean getFeedBackUpload(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setFeedBackUpload(true) has been committed.
        return settings.getBoolean(FEEDBACK_UPLOAD, false);
    }

    public static void setNeedInstall(Context context, boolean needInstall) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(NEED_INSTALL, needInstall);
        editor.commit();
    }

    public static boolean getNeedInstall(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false when setNeedInstall was never called.
        return settings.getBoolean(NEED_INSTALL, false);
    }

}
