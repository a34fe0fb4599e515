/*
 * Thin wrappers over android.util.Log that prefix every message and let each level be switched off
 * by a compile-time constant. Each level has one form that takes a tag and one that uses the
 * shared TAG. k logs at debug level like d. t uses a theme prefix and, when no tag is given,
 * TAG_THEME.
 */
package com.mellario.launcher3d.pbc.util;

import android.util.Log;

public class ULog {
	/**
	 * Every switch is a final constant set to true, so each wrapper logs; setting one to false
	 * lets the compiler drop that level's calls.
	 */
	final static boolean LOGD = true;
	final static boolean LOGE = true;
	final static boolean LOGI = true;
	final static boolean LOGK = true;
	final static boolean LOGT = true;
	final static boolean LOGV = true;
	final static boolean LOGW = true;
	final static String TAG = "examplevendor";
	/**
	 * Launcher messages get PREFIX, while messages from t get PREFIX_THEME.
	 */
	final static String PREFIX = TAG + ".launcher -> ";
	final static String PREFIX_THEME = TAG + ".theme -> ";
	final static String TAG_THEME = "ExampleTheme";

	public static void d(String tag, String info) {
		if (LOGD)
			Log.d(tag, PREFIX + info);
	}

	public static void d(String info) {
		if (LOGD)
			Log.d(TAG, PREFIX + info);
	}

	public static void e(String tag, String info) {
		if (LOGE)
			Log.e(tag, PREFIX + info);
	}

	public static void e(String info) {
		if (LOGE)
			Log.e(TAG, PREFIX + info);
	}

	public static void i(String tag, String info) {
		if (LOGI)
			Log.i(tag, PREFIX + info);
	}

	public static void i(String info) {
		if (LOGI)
			Log.i(TAG, PREFIX + info);
	}

	public static void w(String tag, String info) {
		if (LOGW)
			Log.w(tag, PREFIX + info);
	}

	public static void w(String info) {
		if (LOGW)
			Log.w(TAG, PREFIX + info);
	}

	public static void v(String tag, String info) {
		if (LOGV)
			Log.v(tag, PREFIX + info);
	}

	public static void v(String info) {
		if (LOGV)
			Log.v(TAG, PREFIX + info);
	}

	public static void k(String tag, String info) {
		if (LOGK)
			Log.d(tag, PREFIX + info);
	}

	public static void k(String info) {
		if (LOGK)
			Log.d(TAG, PREFIX + info);
	}

	/** k gated also by the caller's own switch (the theme manager's ENABLE_LOG flags). */
	public static void k(boolean enabled, String tag, String info) {
		if (enabled)
			k(tag, info);
	}

	public static void t(String tag, String info) {
		if (LOGT)
			Log.d(tag, PREFIX_THEME + info);
	}

	public static void t(String info) {
		if (LOGT)
			Log.d(TAG_THEME, PREFIX_THEME + info);
	}

}
