/*
 * Reads and writes launcher settings in SharedPreferences obtained from PreferenceUtil, and falls
 * back to the defaults that ConfigHelper loaded into Config when a key is absent. Screen count,
 * home screen, paging effects, the first-start flag and widget positions use
 * getSharedPreference(), while style and theme names use getSharedPreferenceEx(). Each setter
 * writes one or two keys and calls commit(), which writes synchronously.
 */
package com.mellario.launcher3d.pbc.model;

import android.content.SharedPreferences;

import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.util.PreferenceUtil;

public class Settings {

	public static final String DESKTOP_SCREENS = "desktopScreens";
	public static final String HOME_SCREEN = "homeScreen";
	public static final String DESKTOP_EFFECT = "desktopEffect";
	public static final String KEY_WEATHER_WIDGET_POSITION_Y = "_weather_widget_position_y";
	public static final String KEY_WEATHER_WIDGET_POSITION_H = "_weather_widget_position_h";
	
	/**
	 * Keys are prefixed with the widget id, so id 7 writes 7_weather_widget_position_y and
	 * 7_weather_widget_position_h, both in one commit.
	 */
	public static void setWidgetPosY(int id,int yPos,int h){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		SharedPreferences.Editor editor = sHost.edit();
		editor.putInt(id+KEY_WEATHER_WIDGET_POSITION_Y, yPos);
		editor.putInt(id+KEY_WEATHER_WIDGET_POSITION_H, h);
		editor.commit();
	}
	
	

	public static int getDesktopScreens(){
		
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		
		int screens = sHost.getInt(DESKTOP_SCREENS, Config.DesktopConfig.sDefaultScreens);
		
		// The stored value is one less than the count returned, so setDesktopScreens(5) stores 4
		// and this returns 5. The fallback is shifted as well: a screenCount of 4 from the config
		// returns 5.
		return screens + 1;
	}
	
	public static void setDesktopScreens(int screens){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		SharedPreferences.Editor editor = sHost.edit();
		editor.putInt(DESKTOP_SCREENS, screens - 1);
		editor.commit();
	}
	
	public static int getHomeScreen(){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		int homeScreen = sHost.getInt(HOME_SCREEN, Config.DesktopConfig.sDefaultHomeScreen);
		return homeScreen;
	}
	public static void setHomeScreen(int screen){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		SharedPreferences.Editor editor = sHost.edit();
		editor.putInt(HOME_SCREEN, screen);
		editor.commit();
	}
	
	public static int getDesktopEffect(){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		int effect = sHost.getInt(DESKTOP_EFFECT, Config.DesktopConfig.sDefaultEffectType);
		return effect;
	}
	public static void setDesktopEffect(int type){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		SharedPreferences.Editor editor = sHost.edit();
		editor.putInt(DESKTOP_EFFECT, type);
		editor.commit();
	}


	
	public static final String ALLAPP_EFFECT = "allappEffect";

	public static int getAllAppEffect(){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		int effect = sHost.getInt(ALLAPP_EFFECT, Config.AllappConfig.sDefaultEffectType);
		return effect;
	}
	public static void setAllAppEffect(int type){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		SharedPreferences.Editor editor = sHost.edit();
		editor.putInt(ALLAPP_EFFECT, type);
		editor.commit();
	}

	
	public static final String STYLE_NAME = "styleName";
	public static final String THEME_NAME = "themeName";
	
	/**
	 * Returns an empty string when no style is stored.
	 */
	public static String getStyleName(){
		SharedPreferences sHost = PreferenceUtil.getSharedPreferenceEx();
		String styleName = sHost.getString(STYLE_NAME, "");
		return styleName;
	}
	
	/**
	 * Returns the stored theme name when it is non-empty; only an empty or absent value falls
	 * through to ThemeHelper's default.
	 */
	public static String getDefaultThemeName() {
		String themePkgName = PreferenceUtil.getSharedPreferenceEx().getString(THEME_NAME, "");
		if (themePkgName.isEmpty()) {
			themePkgName = ThemeHelper.getDefaultTheme();
		}
		return themePkgName;
	}
	
	public static void setStyleName(String styleName){
		SharedPreferences sHost = PreferenceUtil.getSharedPreferenceEx();
		SharedPreferences.Editor editor = sHost.edit();
		editor.putString(STYLE_NAME, styleName);
		editor.commit();
	}
	
	public static String getThemeName(){
		SharedPreferences sHost = PreferenceUtil.getSharedPreferenceEx();
		String themePkgName = sHost.getString(THEME_NAME, "");
		
		if (themePkgName.isEmpty()) {
			themePkgName = getDefaultThemeName();
		}

		// Theme.Default redirects to the stored style name, so the result can be empty if no style
		// was ever set.
		if ("Theme.Default".equals(themePkgName)) {
			themePkgName = getStyleName();
		}
		return themePkgName;
	}
	
	public static void setThemeName(String themePkgName){
		SharedPreferences sHost = PreferenceUtil.getSharedPreferenceEx();
		SharedPreferences.Editor editor = sHost.edit();
		editor.putString(THEME_NAME, themePkgName);
		editor.commit();
	}
	
	public static final String FIRST_START = "firstStart";

	/**
	 * Returns true until setFirstStart stores a value.
	 */
	public static boolean getFirstStart(){
		
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		
		boolean firstStart = sHost.getBoolean(FIRST_START, true);
		
		return firstStart;
	}
	
	public static void setFirstStart(boolean set){
		SharedPreferences sHost = PreferenceUtil.getSharedPreference();
		SharedPreferences.Editor editor = sHost.edit();
		editor.putBoolean(FIRST_START, set);
		editor.commit();
	}

}
