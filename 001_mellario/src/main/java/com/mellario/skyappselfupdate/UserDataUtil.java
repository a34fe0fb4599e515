/*
 * Stores two growing lists of user events in a private SharedPreferences file, together with the
 * time of the last upload. Each list is kept as a count key plus field keys ending in "_" and an
 * index, so click record i lives under keys such as update_click_action_i. Recording appends at
 * index count and then increments the count. getUserDataToEventItenList turns the stored records
 * into EventItems, and the clear methods remove indices 0 to count-1 and reset the count to zero.
 * isHaveUserData reports whether either count is nonzero.
 */
package com.mellario.skyappselfupdate;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellario.skyappselfupdate.tlv.request.EventItem;

import java.util.ArrayList;

public class UserDataUtil {
    private static final String USER_DATA_PREFERENCES = "UserData.preferences";

    // http发送用户数据上报时间
    private static final String POST_USER_DATA_TIME = "post_user_data_time";
    // 客户端用户点击动作
    private static final String UPDATE_CLICK_ACTION_COUNT = "update_click_action_count";
    /**
     * These are base names only. Each is completed with "_" and the record index; for example,
     * update_click_time_2 belongs to the third click record.
     */
    private static final String UPDATE_CLICK_ACTION = "update_click_action";
    private static final String UPDATE_CLICK_TIME = "update_click_time";
    private static final String UPDATE_CLICK_NET_TYPE = "update_click_net_type";
    private static final String UPDATE_CLICK_SUB_NET_TYPE = "update_click_sub_net_type";

    // 客户端下载结果
    private static final String DOWNLOAD_RESULT_COUNT = "download_result_count";
    private static final String DOWNLOAD_RESULT_CODE = "download_result_code";
    private static final String DOWNLOAD_RESULT_TIME = "download_result_time";
    private static final String DOWNLOAD_RESULT_ERROR_REASON_CODE = "download_result_error_reason_code";
    private static final String DOWNLOAD_RESULT_NET_TYPE = "download_result_net_type";
    private static final String DOWNLOAD_RESULT_SUB_NET_TYPE = "download_result_sub_net_type";

    // http发送用户数据上报时间
    public static String getPostUserDataTime(Context context) {
        SharedPreferences settings = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);
        String time = settings.getString(POST_USER_DATA_TIME, ""); 

        return time;
    }

    // http发送用户数据上报时间
    public static void setPostUserDataTime(Context context) {
        // Stores the text from Util.getStringFormatDate() at the moment of the call.
        // getPostUserDataTime returns an empty string until this has run once.
        SharedPreferences settings = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        editor.putString(POST_USER_DATA_TIME, Util.getStringFormatDate());
        editor.commit();
    }

    // 客户端更新点击动作的记录
    public static void setUpdateDialogClickActionRecord(Context context, int clickAction, int clientNetType,
            int clientNetSubType) {
        SharedPreferences settings = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        // The next free index is read from the committed count. With a count of 2, the fields go
        // to keys ending in _2 and the count becomes 3, all applied by one commit.
        int count = settings.getInt(UPDATE_CLICK_ACTION_COUNT, 0);
        editor.putInt(UPDATE_CLICK_ACTION + "_" + count, clickAction);
        editor.putLong(UPDATE_CLICK_TIME + "_" + count, Util.getLongTime());
        editor.putInt(UPDATE_CLICK_NET_TYPE + "_" + count, clientNetType);
        editor.putInt(UPDATE_CLICK_SUB_NET_TYPE + "_" + count, clientNetSubType);
        count++;
        editor.putInt(UPDATE_CLICK_ACTION_COUNT, count);
        editor.commit();
    }

    public static void clearUpdateDialogClickActionArrayRecord(Context context) {
        SharedPreferences settings = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int count = settings.getInt(UPDATE_CLICK_ACTION_COUNT, 0);

        for (int i = 0; i < count; i++) {
            // Removes only the indices below the current count. All removals and the count reset
            // are applied together by the single commit.
            editor.remove(UPDATE_CLICK_ACTION + "_" + i);
            editor.remove(UPDATE_CLICK_TIME + "_" + i);
            editor.remove(UPDATE_CLICK_NET_TYPE + "_" + i);
            editor.remove(UPDATE_CLICK_SUB_NET_TYPE + "_" + i);
        }

        count = 0;
        editor.putInt(UPDATE_CLICK_ACTION_COUNT, count);
        editor.commit();
    }

    // 客户端下载结果的记录
    public static void setDownloadResultRecord(Context context, int downloadResultCode, String errorReasonCode,
            int clientNetType, int clientNetSubType) {
        SharedPreferences settings = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int count = settings.getInt(DOWNLOAD_RESULT_COUNT, 0);
        editor.putInt(DOWNLOAD_RESULT_CODE + "_" + count, downloadResultCode);
        editor.putLong(DOWNLOAD_RESULT_TIME + "_" + count, Util.getLongTime());
        // putString with null removes the key instead of storing null, so such a record is later
        // read back with the default error code "0".
        editor.putString(DOWNLOAD_RESULT_ERROR_REASON_CODE + "_" + count, errorReasonCode);
        editor.putInt(DOWNLOAD_RESULT_NET_TYPE + "_" + count, clientNetType);
        editor.putInt(DOWNLOAD_RESULT_SUB_NET_TYPE + "_" + count, clientNetSubType);
        count++;
        editor.putInt(DOWNLOAD_RESULT_COUNT, count);
        editor.commit();
    }

    public static void clearDownloadResultArrayRecord(Context context) {
        SharedPreferences settings = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();

        int count = settings.getInt(DOWNLOAD_RESULT_COUNT, 0);

        // Uses the same scheme as the click list, and also removes the error-reason key that each
        // download record carries.
        for (int i = 0; i < count; i++) {
            editor.remove(DOWNLOAD_RESULT_CODE + "_" + i);
            editor.remove(DOWNLOAD_RESULT_TIME + "_" + i);
            editor.remove(DOWNLOAD_RESULT_ERROR_REASON_CODE + "_" + i);
            editor.remove(DOWNLOAD_RESULT_NET_TYPE + "_" + i);
            editor.remove(DOWNLOAD_RESULT_SUB_NET_TYPE + "_" + i);
        }

        count = 0;
        editor.putInt(DOWNLOAD_RESULT_COUNT, count);
        editor.commit();
    }

    /**
     * Appends to the caller's list without clearing it: all click records first, in index order,
     * then all download records. Stored records are left in place. A missing field takes its
     * default, for example event id 1 for a click record, 3 for a download record, time 0 and
     * error code "0".
     */
    public static void getUserDataToEventItenList(Context context, ArrayList<EventItem> eventItems) {
        SharedPreferences settings = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);

        // 记录客户端更新点击动作的记录
        int count = settings.getInt(UPDATE_CLICK_ACTION_COUNT, 0);
        for (int i = 0; i < count; i++) {
            EventItem eventItem = new EventItem();
            eventItem.setEventId(settings.getInt(UPDATE_CLICK_ACTION + "_" + i, 1));
            eventItem.setEventTime(settings.getLong(UPDATE_CLICK_TIME + "_" + i, 0));
            eventItem.setClientNetType(settings.getInt(UPDATE_CLICK_NET_TYPE + "_" + i, 0));
            eventItem.setClientNetSubType(settings.getInt(UPDATE_CLICK_SUB_NET_TYPE + "_" + i, 0));
            eventItems.add(eventItem);
        }

        // 记录客户端下载包条件的记录
        count = settings.getInt(DOWNLOAD_RESULT_COUNT, 0);
        for (int i = 0; i < count; i++) {
            EventItem eventItem = new EventItem();
            eventItem.setEventId(settings.getInt(DOWNLOAD_RESULT_CODE + "_" + i, 3));
            eventItem.setEventTime(settings.getLong(DOWNLOAD_RESULT_TIME + "_" + i, 0));
            eventItem.setErrorCode(settings.getString(DOWNLOAD_RESULT_ERROR_REASON_CODE + "_" + i, "0"));
            eventItem.setClientNetType(settings.getInt(DOWNLOAD_RESULT_NET_TYPE + "_" + i, 0));
            eventItem.setClientNetSubType(settings.getInt(DOWNLOAD_RESULT_SUB_NET_TYPE + "_" + i, 0));
            eventItems.add(eventItem);
        }

    }

    public static boolean isHaveUserData(Context context) {
    	SharedPreferences settings = context.getSharedPreferences(USER_DATA_PREFERENCES, Context.MODE_PRIVATE);

    	boolean isHaveUserData = false;
        int clickCount = settings.getInt(UPDATE_CLICK_ACTION_COUNT, 0);
        int downloadCount = settings.getInt(DOWNLOAD_RESULT_COUNT, 0);

        // Only the two counts are checked, not the record keys themselves, so a nonzero count
        // alone makes this true.
        if (clickCount != 0 || downloadCount != 0) {
        	isHaveUserData = true;
        }
        
        return isHaveUserData;
    }
}
