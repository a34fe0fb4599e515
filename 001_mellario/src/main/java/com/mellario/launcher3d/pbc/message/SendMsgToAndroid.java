/*
 * Turns launcher requests into android.os.Message objects tagged with a CommonMsg code and posts
 * them to the handler returned by Launcher.getMainHandler(), so the work runs on that handler's
 * thread rather than the caller's. Objects travel in obj and integers in arg1 and arg2. When the
 * handler is null, the message is built and silently dropped. The only shared state is
 * loadingStartTime, which showLoadingDialog writes and closeLoadingDialog reads to log how long
 * the loading dialog was shown.
 */
package com.mellario.launcher3d.pbc.message;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import com.mellario.launcher3d.pbc.Launcher;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.widget.WidgetHostView;

public class SendMsgToAndroid {
	
	/**
	 * Uptime in milliseconds of the last posted show-loading message; it stays 0 until then, so a
	 * close without a prior show logs the full uptime.
	 */
	private static long loadingStartTime = 0;

	public static void getSysWidgetView(WidgetHostView v) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_WIDGET_GET_VIEW;
		message.obj = v;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	/**
	 * Casting truncates toward zero, so 12.9 becomes 12 and -3.7 becomes -3. Int callers widen to
	 * float first, which loses precision above 2^24; for example, 16777217 arrives as 16777216.
	 */
	public static void sendOurEventMsg(int event, float arg1, float arg2) {
		Message message = new Message();
		message.what = event;
		message.arg1 = (int) arg1;
		message.arg2 = (int) arg2;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);

	}

	public static void startActivity(Intent it) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_START_ACTIVITY_BY_INTENT;
		message.obj = it;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	/**
	 * Same target as the Intent overload but keyed by a different code, so the receiver can tell
	 * an ItemInfo payload from an Intent.
	 */
	public static void startActivity(ItemInfo itemInfo) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_START_ACTIVITY_BY_ITEMINFO;
		message.obj = itemInfo;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	public static void dispatchMotionEvent(View view, int event) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_DISPATCH_MOTIONEVENT;
		message.arg1 = event;
		message.arg2 = 0;
		message.obj = view;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}


	/**
	 * The three coordinate helpers route through sendOurEventMsg, so x and y make a lossless round
	 * trip only within float's exact integer range.
	 */
	public static void sendCreatePopDialogCreateShortMsg(int x, int y) {
		sendOurEventMsg(CommonMsg.EVENT_CREATE_POP_DIALOG_CREATE_SHORTCUT, x, y);
	}

	public static void sendCreateShortcutMsg(int x, int y) {
		sendOurEventMsg(CommonMsg.EVENT_PICK_SYSTEM_SHORTCUT, x, y);
	}

	public static void sendPickSystemAppwidget(int x, int y) {
		sendOurEventMsg(CommonMsg.EVENT_PICK_SYSTEM_APPWIDGET, x, y);
	}


	public static void addCellLayout(Object layout) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_ADD_CELLLAYOUT;
		message.obj = layout;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);

	}

	public static void removeCellLayout(Object layout) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_REMOVE_CELLLAYOUT;
		message.obj = layout;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);

	}

	public static void sendScrollWorkspaceMsg(int last) {
		sendOurEventMsg(CommonMsg.MSG_SCROLL_WORKSPACE, last, 0);
	}

	/**
	 * arg1 and arg2 are explicitly zero; the only payload is obj.
	 */
	public static void sendAddAppWidgetMsg(Object obj) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_ADD_SYS_WIDGET;
		message.arg1 = 0;
		message.arg2 = 0;
		message.obj = obj;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}
	
	/**
	 * removePos travels in arg1 alongside the View in obj, so the receiver gets both in one
	 * message.
	 */
	public static void removeInCellLayout(View removeView, int removePos) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_REMOVE_VIEW_IN_CELLLAYOUT;
		message.obj = removeView;
		message.arg1 = removePos;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);

	}

	public static void addViewToCellLayout(View addView) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_ADD_VIEW_TO_CELLLAYOUT;
		message.obj = addView;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);

	}

	/**
	 * The widget id travels in arg1, the only slot used.
	 */
	public static void unbindWidget(int appWidgetId) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_UNBIND_WIDGET;
		message.arg1 = appWidgetId;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	public static void removeAllCellLayout() {
		Message message = new Message();
		message.what = CommonMsg.EVENT_REMOVEALL_CELLLAYOUT;

		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	/**
	 * item is dereferenced for cellX and cellY before the handler check, so a null item throws
	 * NullPointerException even when no handler exists. The cell coordinates are copied into arg1
	 * and arg2 beside the item in obj.
	 */
	public static void addWidgetFromDrop(LauncherAppWidgetInfo item) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_ADDWIDGET_BYDROP;
		message.obj = item;
		message.arg1 = item.cellX;
		message.arg2 = item.cellY;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	/**
	 * delayTime is in milliseconds, and Handler treats a negative delay as zero. The message is
	 * dropped entirely when there is no handler.
	 */
	public static void uninstallAPP(final ShortcutInfo info, long delayTime) {

		Message message = new Message();
		message.what = CommonMsg.EVENt_APP_UNINSTALL;
		message.obj = info;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessageDelayed(message, delayTime);
	}

	public static void setFullScreen(int fullScreen) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_SET_FULLSCREEN;
		message.arg1 = fullScreen;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	/**
	 * When the string is null no Bundle is set, so the receiver finds no value under
	 * EVENT_TOAST_STRING_KEY.
	 */
	public static void sendShowToastMsg(String totastString) {
		Message message = new Message();

		if (totastString != null) {
			Bundle bundle = new Bundle();
			bundle.putString(CommonMsg.EVENT_TOAST_STRING_KEY, totastString);
			message.setData(bundle);
		}
		message.what = CommonMsg.EVENT_TOAST_USER;
		message.arg1 = 0;
		message.arg2 = 0;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);

	}

	public static void sendRenameFolderMsg(Intent intent) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_RENAME_FOLDER;
		message.obj = intent;

		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);

	}

	public static void sendInstallShortcutMsg(ShortcutInfo info) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_INSTALL_SHORTCUT;
		message.obj = info;

		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	public static void sendUnInstallShortcutMsg(ShortcutInfo info) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_UNINSTALL_SHORTCUT;
		message.obj = info;

		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	/**
	 * The skin package name goes in obj as a String.
	 */
	public static void sendChangeThemeMsg(String skinPackage) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_SET_THEME;
		message.obj = skinPackage;

		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	/**
	 * The start time is recorded only when a handler exists, just before posting, so a dropped
	 * show does not reset the timer.
	 */
	public static void showLoadingDialog(String hintText){
		Message message = new Message();
		message.what = CommonMsg.EVENT_SHOW_LOADING_DIALOG;
		message.obj = hintText;
		if (null != Launcher.getMainHandler()) {
			loadingStartTime = SystemClock.uptimeMillis();
			Log.i("mira", "EVENT_SHOW_LOADING_DIALOG = " + loadingStartTime);
			Launcher.getMainHandler().sendMessage(message);
		}
	}
	
	public static void closeLoadingDialog(){
		Message message = new Message();
		message.what = CommonMsg.EVENT_CLOSE_LOADING_DIALOG;

		if (null != Launcher.getMainHandler()) {
			// Logs the elapsed milliseconds since the last posted show. The time is read before
			// posting, and loadingStartTime is not reset.
			Log.i("mira", "EVENT_CLOSE_LOADING_DIALOG = " + (SystemClock.uptimeMillis() - loadingStartTime)); 
			Launcher.getMainHandler().sendMessage(message);
		}
	}
	
	/**
	 * This request and the next two carry no payload beyond their code.
	 */
	public static void updateCellLayout(){
		Message message = new Message();
		message.what = CommonMsg.EVENT_UPDATE_CELLLAYOUT;

		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}
	public static void startWallpaper() {
		Message message = new Message();
		message.what = CommonMsg.EVENT_START_WALLPAPER;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}
	public static void startSystemSettings() {
		Message message = new Message();
		message.what = CommonMsg.EVENT_START_SYSTEM_SETTINGS;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);
	}

	/**
	 * arg1 and arg2 are passed through unchanged; their meaning is set by whatever handles
	 * EVENT_SHOW_MENU.
	 */
	public static void showMenu(int arg1, int arg2) {
		Message message = new Message();
		message.what = CommonMsg.EVENT_SHOW_MENU;
		message.arg1 = arg1;
		message.arg2 = arg2;
		if (null != Launcher.getMainHandler())
			Launcher.getMainHandler().sendMessage(message);

	}
	
}
