/*
 * Holds lookup tables of Android string and drawable resource ids, shared key and action strings
 * for the weather widget, and one converter. getLocalWeatherCode turns a numeric network weather
 * condition code, given as text, into a local index from 0 to 12. That index order matches
 * WEATHER_IMAGE_RES_ID, so the result can index that image table directly. All members are static,
 * so callers use the class without creating an instance.
 */
package com.mellario.publicweather;

import com.mellario.mopolauncher.R;

public class Constant {
	/**
	 * Index 0 is January and index 11 is December, so a zero-based month number picks the label
	 * directly; 12 or more throws ArrayIndexOutOfBoundsException.
	 */
	public static final int[] MONTH_STRING_RES_ID = { R.string.widget_January,
			R.string.widget_February, R.string.widget_March,
			R.string.widget_April, R.string.widget_May, R.string.widget_June,
			R.string.widget_July, R.string.widget_August,
			R.string.widget_September, R.string.widget_October,
			R.string.widget_November, R.string.widget_December };

	/**
	 * Seven entries with Sunday at index 0; Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7, so a
	 * value taken from it needs 1 subtracted before indexing here.
	 */
	public static final int[] WEEK_STRING_RES_ID = { R.string.widget_sun,
			R.string.widget_mon, R.string.widget_tes, R.string.widget_wes,
			R.string.widget_tur, R.string.widget_fri, R.string.widget_sat };

	/**
	 * Index equals the digit drawn, so a two-digit number such as 07 is drawn with entries 0 and
	 * 7.
	 */
	public static final int[] TIME_IMAGE_RES_ID = { R.drawable.widget_time_0,
			R.drawable.widget_time_1, R.drawable.widget_time_2,
			R.drawable.widget_time_3, R.drawable.widget_time_4,
			R.drawable.widget_time_5, R.drawable.widget_time_6,
			R.drawable.widget_time_7, R.drawable.widget_time_8,
			R.drawable.widget_time_9 };

	/**
	 * Thirteen images whose positions 0 to 12 are the codes returned by getLocalWeatherCode; for
	 * example code 9 selects the sunny image and the fallback 12 selects the N/A image.
	 */
	public static final int[] WEATHER_IMAGE_RES_ID = {
			R.drawable.widget_weather_cloud, R.drawable.widget_weather_cloudy,
			R.drawable.widget_weather_cold, R.drawable.widget_weather_fog,
			R.drawable.widget_weather_hail, R.drawable.widget_weather_hot,
			R.drawable.widget_weather_rain, R.drawable.widget_weather_rain_snow,
			R.drawable.widget_weather_snow, R.drawable.widget_weather_sunny,
			R.drawable.widget_weather_thunderstorms,
			R.drawable.widget_weather_windy, R.drawable.widget_weather_na };

	/**
	 * Forty-nine entries, from widget_weather_str_1 at index 0 through widget_weather_str_49 at
	 * index 48.
	 */
	public static final int[] WEATHER_STRING_RES_ID = {
			R.string.widget_weather_str_1, R.string.widget_weather_str_2,
			R.string.widget_weather_str_3, R.string.widget_weather_str_4,
			R.string.widget_weather_str_5, R.string.widget_weather_str_6,
			R.string.widget_weather_str_7, R.string.widget_weather_str_8,
			R.string.widget_weather_str_9, R.string.widget_weather_str_10,
			R.string.widget_weather_str_11, R.string.widget_weather_str_12,
			R.string.widget_weather_str_13, R.string.widget_weather_str_14,
			R.string.widget_weather_str_15, R.string.widget_weather_str_16,
			R.string.widget_weather_str_17, R.string.widget_weather_str_18,
			R.string.widget_weather_str_19, R.string.widget_weather_str_20,
			R.string.widget_weather_str_21, R.string.widget_weather_str_22,
			R.string.widget_weather_str_23, R.string.widget_weather_str_24,
			R.string.widget_weather_str_25, R.string.widget_weather_str_26,
			R.string.widget_weather_str_27, R.string.widget_weather_str_28,
			R.string.widget_weather_str_29, R.string.widget_weather_str_30,
			R.string.widget_weather_str_31, R.string.widget_weather_str_32,
			R.string.widget_weather_str_33, R.string.widget_weather_str_34,
			R.string.widget_weather_str_35, R.string.widget_weather_str_36,
			R.string.widget_weather_str_37, R.string.widget_weather_str_38,
			R.string.widget_weather_str_39, R.string.widget_weather_str_40,
			R.string.widget_weather_str_41, R.string.widget_weather_str_42,
			R.string.widget_weather_str_43, R.string.widget_weather_str_44,
			R.string.widget_weather_str_45, R.string.widget_weather_str_46,
			R.string.widget_weather_str_47, R.string.widget_weather_str_48,
			R.string.widget_weather_str_49};
	
	/**
	 * Keys and action names are matched by value, so code that stores or sends under one of these
	 * must read it back through the same constant.
	 */
	public static final String KEY_WEATHER_WIDGET_ID = "weather_widget_id";
	public static final String KEY_WIDGET_VISIBLE = "widget_visible";
	public static final String KEY_LOCATION_RESULT = "location_ret";
	public static final String KEY_LOCATION_LAT = "location_lat"; //Y，北纬（+），南纬（-）。
	public static final String KEY_LOCATION_LON = "location_lon"; //X，东经（+），西经（-）。
	public static final String KEY_LOCATION_CITY_NAME = "location_city_name";
	public static final String KEY_WEATHER_WIDGET_IS_READY = "weather_widget_is_ready";
	public static final String KEY_WEATHER_WIDGET_SHARED_PREFERENCE = "";
	public static final String KEY_WEATHER_WIDGET_POSITION_Y = "_weather_widget_position_y";
	public static final String KEY_WEATHER_WIDGET_POSITION_H = "_weather_widget_position_h";
	public static final String MELLARIO_WEATHER_WIDGET_WEATHER_REFRESH = "mellario.weather.widget.weather.refresh";
	public static final String MELLARIO_WEATHER_WIDGET_WEATHER_NOTIFY_REFRESH = "mellario.weather.widget.weather.notify_refresh";
	public static final String MELLARIO_WEATHER_WIDGET_TIME_REFRESH = "mellario.weather.widget.time.refresh";
	public static final String MELLARIO_WEATHER_WIDGET_LOCATION_REFRESH = "mellario.weather.widget.location.refresh";
	public static final String MELLARIO_WEATHER_WIDGET_WEATHER_REQUEST = "mellario.weather.widget.weather.request";
	public static final String MELLARIO_WEATHER_WIDGET_VISIBLE = "mellario.weather.widget.visible";
	// 通知刷新时的包名
	public static final String MELLARIO_WEATHER_WIDGET_WEATHER_NOTIFY_PACKAGE = "pkgName";
	// 通知刷新时的RemoteViews
	public static final String MELLARIO_WEATHER_WIDGET_WEATHER_NOTIFY_REMOTEVIEWS = "views";

	public static final String TEMP_UNIT = "°";

	/**
	 * Integer.parseInt is not guarded, so a null, empty or non-numeric argument throws
	 * NumberFormatException to the caller. Any number not named in a case, such as 48 or -1, falls
	 * to default and yields 12, the N/A code.
	 */
	public static int getLocalWeatherCode(String netWeatherCode) {
		/**
		 * 0	CLOUD	多云	
1	CLOUDY	阴	
2	COLD	寒山降温	
3	FOG	雾	
4	HAIL	雹	
5	HOT	高温	
6	PUBLIC_RAIN	小雨	
7	PUBLIC_RAIN_SNOW	雨夹雪	
8	PUBLIC_SNOW	小雪	
9	SUNNY	晴	
10	THUNDERSTORMS	雷阵雨	
11	WINDY	大风	
12	N/A	N/A		
		
		 */
		int weatherCode = Integer.parseInt(netWeatherCode);
		// Every branch, default included, assigns localCode, so this starting value is never the
		// one returned.
		int localCode = 12;
		switch (weatherCode) {
		// Each group of network codes collapses onto one local image index from the table above;
		// for example 23 maps to 11 (WINDY), 45 to 10 (THUNDERSTORMS) and 40 to 6 (PUBLIC_RAIN).
		case 0:
		case 1:
		case 2:
		case 23:
		case 24:
			localCode = 11;
			break;
		case 3:
		case 4:
		case 37:
		case 38:
		case 39:
		case 45:
		case 47:
			localCode = 10;
			break;
		case 5:
		case 6:
		case 7:
		case 18:
			localCode = 7;
			break;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 40:
			localCode = 6;
			break;
		case 13:
		case 14:
		case 15:
		case 16:
		case 41:
		case 42:
		case 43:
		case 46:
			localCode = 8;
			break;
		case 17:
		case 35:
			localCode = 4;
			break;
		case 19:
		case 20:
		case 21:
		case 22:
			localCode = 3;
			break;
		case 25:
			localCode = 2;
			break;
		case 26:
			localCode = 1;
			break;
		// Codes 27 to 30 and 44 map to 0 (CLOUD), while 26 alone maps to 1 (CLOUDY).
		case 27:
		case 28:
		case 29:
		case 30:
		case 44:
			localCode = 0;
			break;
		// Codes 31 to 34 map to 9 (SUNNY), and 36 alone maps to 5 (HOT).
		case 31:
		case 32:
		case 33:
		case 34:
			localCode = 9;
			break;
		case 36:
			localCode = 5;
			break;
		default:
			localCode = 12;
			break;
		}

		return localCode;
	}

}
