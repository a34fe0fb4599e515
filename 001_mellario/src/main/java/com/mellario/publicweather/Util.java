/*
 * Static helpers shared by the widget, its service and the request code: SharedPreferences access
 * to one private file, a network check, a toast shortcut and a city-name trim. The hour stamp that
 * is written after a successful weather request and read back by WeatherService is the yyyyMMddHH
 * number from getLongFormatCurrDateHour. Setters save with commit, which writes synchronously
 * before returning.
 */
package com.mellario.publicweather;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Util {
	
	/**
	 * Every getter and setter opens this same private preferences file, so the keys below must
	 * stay distinct.
	 */
	private final static String DATA_PREFERENCES = "data.preferences";
	
	private final static String CITY_ID = "city_id";
	private final static String CITY_NAME = "city_name";
	private final static String WEATHER_CODE = "weather_code";
	private final static String HIGH_TEMP = "high_temp";
	private final static String LOW_TEMP = "low_temp";
	
	private final static String REQUEST_SUCCESS_TIME = "request_success_time";
	
	/**
	 * Formats the local hour as year, month, day and hour digits and reads them as one number.
	 * Locale.US keeps the digits ASCII so parseLong succeeds. A later hour always gives a larger
	 * number, but the difference between two numbers is not a count of hours.
	 */
	public static long getLongFormatCurrDateHour() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH", Locale.US);
		String dateStr =  sdf.format(new Date());
		
		return Long.parseLong(dateStr);
	}
	
	
	
	public static void setRequestSuccessTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putLong(REQUEST_SUCCESS_TIME, getLongFormatCurrDateHour());
		
		editor.commit();
	}
	
	/**
	 * Returns 0 when no request has succeeded yet; WeatherService.toHours turns that 0 into a
	 * far-past hour, so the six-hour check passes.
	 */
	public static long getRequestSuccessTime(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		
		return sp.getLong(REQUEST_SUCCESS_TIME, 0);
	}

	/**
	 * Returns an empty string, not null, when no city was saved; callers test the result with
	 * TextUtils.isEmpty.
	 */
	public static String getPreferenceCityId(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		
		return sp.getString(CITY_ID, "");
	}
	
	public static void setPreferenceCityId(Context context, String id) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CITY_ID, id);
		
		editor.commit();
	}
	
	public static String getPreferenceCityName(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		
		return sp.getString(CITY_NAME, "");
	}
	
	public static void setPreferenceCityName(Context context, String name) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(CITY_NAME, name);
		
		editor.commit();
	}
	
	public static String getPreferenceWeatherCode(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		
		return sp.getString(WEATHER_CODE, "");
	}
	
	public static void setPreferenceWeatherCode(Context context, String code) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(WEATHER_CODE, code);
		
		editor.commit();
	}
	
	public static String getPreferenceHighTemp(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		
		return sp.getString(HIGH_TEMP, "");
	}
	
	public static void setPreferenceHighTemp(Context context, String temp) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(HIGH_TEMP, temp);
		
		editor.commit();
	}
	
	public static String getPreferenceLowTemp(Context context) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		
		return sp.getString(LOW_TEMP, "");
	}
	
	public static void setPreferenceLowTemp(Context context, String temp) {
		SharedPreferences sp = context.getSharedPreferences(
				DATA_PREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(LOW_TEMP, temp);
		
		editor.commit();
	}
	
	/**
	 * True only for a non-null context whose ConnectivityManager reports an active network that is
	 * available; a null at any step yields false.
	 */
	public static boolean checkNetwork(Context context) {
		boolean ret = false;
		
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (cm != null) {
				NetworkInfo ni = cm.getActiveNetworkInfo();
				if (ni != null && ni.isAvailable()) {
					ret = true;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Shows a short toast; Toast.makeText needs a thread with a Looper, so Weather posts these
	 * calls through its Handler.
	 */
	public static void showToastDialog(Context mContext, int str_res_id){
        Toast.makeText(mContext, str_res_id, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Cuts the name at the first occurrence of the suffix character, so any text after it is
	 * dropped as well. A name without the character comes back unchanged, and a null name throws
	 * NullPointerException from indexOf.
	 */
	public static String getCityWithoutSuffix(String origCity) {
		String city = null;
		int index = origCity.indexOf("市");
		if (index != -1) {
			city = origCity.substring(0, index);
		} else {
			city = origCity;
		}
		
		return city;
	}
}
