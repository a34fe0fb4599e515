/*
 * Holds the Message.what codes that SendMsgToAndroid posts to the launcher's main handler, plus
 * the Bundle key under which toast text travels. The values are not sequential, so a new code must
 * be checked against all existing ones, because a repeated value would leave two requests
 * indistinguishable by what.
 */
package com.mellario.launcher3d.pbc.message;

public class CommonMsg {

	/**
	 * Sent with x in arg1 and y in arg2, like the two pick codes below.
	 */
	public static final int EVENT_CREATE_POP_DIALOG_CREATE_SHORTCUT = 4;

	public static final int EVENT_DISPATCH_MOTIONEVENT = 8;

	public static final int EVENT_WIDGET_GET_VIEW = 13;

	public static final int EVENT_ADD_CELLLAYOUT = 14;
	public static final int EVENT_REMOVE_CELLLAYOUT = 15;

	public static final int EVENT_SET_FULLSCREEN = 25;

	public static final int EVENT_PICK_SYSTEM_APPWIDGET = 70;

	public static final int EVENT_PICK_SYSTEM_SHORTCUT = 60;

	/**
	 * The two start-activity codes differ by payload: this one carries an Intent in obj, the next
	 * an ItemInfo.
	 */
	public static final int EVENT_START_ACTIVITY_BY_INTENT = 56;
	public static final int EVENT_START_ACTIVITY_BY_ITEMINFO = 16;

	/**
	 * Posted with a delay by uninstallAPP, carrying a ShortcutInfo in obj.
	 */
	public static final int EVENt_APP_UNINSTALL = 24;
	
	public static final int EVENT_ADD_SYS_WIDGET = 9;
	
	public static final int EVENT_TOAST_USER = 23;
	/**
	 * Key into the Message data Bundle; the Bundle is attached only when the toast string is not
	 * null.
	 */
	public static final String EVENT_TOAST_STRING_KEY = "toastString";


	public static final int EVENT_REMOVE_VIEW_IN_CELLLAYOUT = 17;

	public static final int EVENT_ADD_VIEW_TO_CELLLAYOUT = 18;

	public static final int EVENT_UNBIND_WIDGET = 19;

	public static final int MSG_SCROLL_WORKSPACE = 20;

	public static final int EVENT_REMOVEALL_CELLLAYOUT = 21;
	
	public static final int EVENT_ADDWIDGET_BYDROP = 22;

	public static final int EVENT_INSTALL_SHORTCUT = 26;
	public static final int EVENT_UNINSTALL_SHORTCUT = 27;

	public static final int EVENT_RENAME_FOLDER = 80;
	
	public static final int EVENT_SET_THEME = 28;
	public static final int EVENT_UPDATE_CELLLAYOUT = 29;
	public static final int EVENT_START_WALLPAPER = 95;
	public static final int EVENT_START_SYSTEM_SETTINGS = 96;
	public static final int EVENT_FILE_EXITS = 98;
	public static final int EVENT_IS_DOWNLOADING = 99;
	public static final int EVENT_SHOW_MENU = 100;
	public static final int EVENT_SDCARD_NOT_EIXTS = 101;
	public static final int EVENT_UPDATE_NEWEST = 102;
	public static final int EVENT_EFFECT = 103;
	public static final int EVENT_SHOW_EFFECT_MENU = 104;
	public static final int EVENT_UPDATE_FAILED = 105;
	public static final int EVENT_UPDATE_NETWORK_ERR = 106;
	public static final int EVENT_UPDATE_MEMORY_ERR = 107;
	public static final int EVENT_SHOW_WALLPAPER_MENU = 109;
	
	public static final int EVENT_UPDATE_MPLAUNCHER = 97;
	public static final int EVENT_SHOW_LOADING_DIALOG = 90;
	public static final int EVENT_CLOSE_LOADING_DIALOG = 91;

	public static final int EVENT_SHOW_THEME = 150;
}
