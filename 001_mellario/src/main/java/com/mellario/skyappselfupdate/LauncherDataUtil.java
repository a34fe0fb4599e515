/*
 * Reads and writes launcher-data bookkeeping values in one private SharedPreferences file. Each
 * method opens the file by name, and each setter commits one change synchronously.
 * UpdateUserDataService checks the stored post time and the change-out value every minute to
 * decide whether to register its launcher data receiver. An empty post time always passes that
 * interval test, and a non-empty change-out value makes isHaveLauncherData true. Getters fall back
 * to 0 or the empty string when nothing was stored.
 */
package com.mellario.skyappselfupdate;

import android.content.Context;
import android.content.SharedPreferences;

public class LauncherDataUtil {
	/**
	 * Name of the file every accessor here opens in private mode; renaming it leaves values
	 * written under the old name unread.
	 */
	public static final String LAUNCHER_DATA_PREFERENCES = "LauncherData.preferences";
	
	public final static String KEY_SESSION_ID = "SESSION_ID";
	public final static String KEY_APPID = "APP_ID";
	
	public final static String KEY_ACCESS_TIME = "access_time";
	public final static String KEY_CHANNEL_NO = "channel_no";
	public final static String KEY_CLIENT_TYPE = "client_type";
	public final static String KEY_NETWORK_STATUS = "network_status";
	
	public final static String KEY_TIME = "time";
	public final static String KEY_TYPE = "type";
	public final static String KEY_DESC = "error_desc";
	public final static String KEY_FLAG = "@LogCategory";
	
	public final static String KEY_STORE_ID = "store_id";
	public final static String KEY_ACTION_TYPE = "action_type";
	public final static String KEY_ACTION_CONTENT = "action_content";
	public static final String KEY_ACTION_STYLE = "action_style";
	
	public static final String KEY_LAUNCHER_DATA_CHANGE_OUT= "launcherDataChangeOut";
	public static final String 	POST_LAUNCHER_CHANGE_TIME= "post_launcher_change_time";

	public static final String POST_LAUNCHER_DATA_EVENT_TIME= "post_launcher_data_event_time";

	public static final String KEY_USER_DATA_DESKTOPVERSION="userDesktopVersion";//桌面程序版本号
	public static final String KEY_USER_DATA_IMEI="imei";
	public static final String KEY_USER_DATA_IMSI="imsi";
	public static final String KEY_USER_DATA_NETWORKTYPE="network_type";//网络类型
	private static final String POST_LAUNCHER_DATA_TIME= "post_launcher_data_time";

	private static final String POST_LAUNCHER_MEMORY_FULL= "post_launcher_momery_full";
	
	/**********************saveforever***************************************/
	public static long getApkLastestVersion(Context context){
		SharedPreferences pf=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Reads the same key as KEY_USER_DATA_DESKTOPVERSION, written as a literal; returns 0 when
		// no version was saved.
		long versionID=pf.getLong("userDesktopVersion", 0);
		return versionID;
	}

	public static void setApkLastestVersion(Context context,long version){
		SharedPreferences pf=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=pf.edit();
		editor.putLong("userDesktopVersion", version);
		// commit writes on the calling thread and its boolean success result is not checked.
		editor.commit();
	}	
	/**********************saveforever***************************************/
	
	
	public static String getPostLauncherMemoryFull(Context context){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		// Returns the empty string until setPostLauncherMemoryFull has run, so emptiness tells
		// whether it was recorded.
		return sp.getString(POST_LAUNCHER_MEMORY_FULL, "");
	}
	
	public static void setPostLauncherMemoryFull(Context context){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		// Stores a fixed marker string rather than a time or count, so the getter yields either
		// that marker or the empty string.
		editor.putString(POST_LAUNCHER_MEMORY_FULL, "1006");
		editor.commit();
	}	
	
	
	public static void setPostLauncherChangeTime(Context context,String time){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(KEY_LAUNCHER_DATA_CHANGE_OUT, time);
		editor.commit();
	}	

	public static int  getPostLauncherChangeNetworyType(Context context){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return sp.getInt(POST_LAUNCHER_CHANGE_NETWORK_TYPE, 0);
	}	
	
	private static final String POST_LAUNCHER_CHANGE_NETWORK_TYPE = "post_launcher_change_network_type";
	public static void setPostLauncherChangeNetworyType(Context context){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		// Captures the network type current when this is called, not when the value is read back;
		// the getter returns 0 if this never ran.
		editor.putInt(POST_LAUNCHER_CHANGE_NETWORK_TYPE, Util.getNetType(context));
		editor.commit();
	}

	
	public static int  getPostLauncherChangeSubNetworyType(Context context){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return sp.getInt(POST_LAUNCHER_CHANGE_SUB_NETWORK_TYPE, 0);
	}	
	
	private static final String POST_LAUNCHER_CHANGE_SUB_NETWORK_TYPE = "post_launcher_change_sub_network_type";
	public static void setPostLauncherChangeSubNetworyType(Context context ){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();

		editor.putInt(POST_LAUNCHER_CHANGE_SUB_NETWORK_TYPE, Util.getSubNetType(context));
		editor.commit();

	}	
	
	
	public static void clearLauncherUserDataRecord(Context context){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		// Writing a non-empty value instead of removing the key leaves isHaveLauncherData
		// returning true after the clear, while the event-time entry is removed outright.
		editor.putString(KEY_LAUNCHER_DATA_CHANGE_OUT, "HI");
		editor.remove(POST_LAUNCHER_DATA_EVENT_TIME);
		editor.commit();
	}
	
	/**********************update***************************************/
	public static String getPostLauncherDataTime(Context context){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		return sp.getString(POST_LAUNCHER_DATA_TIME, "");
	}
		
	public static void setPostLauncherDataTime(Context context){
		SharedPreferences sp=context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		// The service later parses this string with Util.getDateFormatString in its interval
		// check, so the two Util methods must agree on the format.
		editor.putString(POST_LAUNCHER_DATA_TIME, Util.getStringFormatDate());
		editor.commit();
	}	
	

	/*****************************check***********************************************************/
	public static boolean isHaveLauncherData(Context context) {
		SharedPreferences LauncherDataPre= context.getSharedPreferences(LAUNCHER_DATA_PREFERENCES, Context.MODE_PRIVATE);
		String change_time = LauncherDataPre.getString(KEY_LAUNCHER_DATA_CHANGE_OUT, "");
		// A key that was never written yields the empty default and so false; any non-empty text,
		// including the value set by clearLauncherUserDataRecord, yields true.
		if (change_time != null && !change_time.equals("")) {
			return true;
		} else {
			return false;
		}
	}
	
}
