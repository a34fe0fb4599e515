/*
 * Holds, in static fields, the city and weather values the widget draws, so one copy is shared by
 * every caller in the process. Weather fills it from stored preferences and reads it when drawing.
 * Each field stays null until its setter runs, and the setters take any value, including null or
 * empty.
 */
package com.mellario.publicweather;

public class ShowInfo {
	private static String mCityId;
	private static String mCityName;
	private static String mWeatherCode;
	private static String mHighTemp;
	private static String mLowTemp;
	private static String mCurrTemp;
	
	public static String getCityId() {
		return mCityId;
	}
	public static void setCityId(String mCityId) {
		ShowInfo.mCityId = mCityId;
	}
	public static String getCityName() {
		return mCityName;
	}
	public static void setCityName(String mCityName) {
		ShowInfo.mCityName = mCityName;
	}
	public static String getWeatherCode() {
		return mWeatherCode;
	}
	public static void setWeatherCode(String mWeatherCode) {
		ShowInfo.mWeatherCode = mWeatherCode;
	}
	public static String getHighTemp() {
		return mHighTemp;
	}
	public static void setHighTemp(String mHighTemp) {
		ShowInfo.mHighTemp = mHighTemp;
	}
	public static String getLowTemp() {
		return mLowTemp;
	}
	public static void setLowTemp(String mLowTemp) {
		ShowInfo.mLowTemp = mLowTemp;
	}
	public static String getCurrTemp() {
		return mCurrTemp;
	}
	public static void setCurrTemp(String mCurrTemp) {
		ShowInfo.mCurrTemp = mCurrTemp;
	}
}
