/*
 * Declares hooks that mirror Activity callbacks, with the Activity passed as the first argument of
 * the lifecycle, intent, result, configuration and menu callbacks. The back, touch and key hooks
 * return a boolean, and four getters supply a dialog by id, a main handler, whether widgets are
 * enabled, and a content view. ActivityAdapter implements all of them with empty or fixed
 * defaults.
 */
package com.mellario.launcher3d.pbc.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

public interface ActivityInterface {
	void onCreate(Activity act, Bundle savedInstanceState);

	void onStart(Activity act);

	void onResume(Activity act);

	void onPause(Activity act);

	void onStop(Activity act);

	void onDestroy(Activity act);

	void onNewIntent(Activity act, Intent intent);

	void onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data);

	void onConfigurationChanged(Activity act, Configuration newConfig);

	void onCreateOptionsMenu(Activity act, Menu menu);

	void onPrepareOptionsMenu(Activity act, Menu menu);

	void onOptionsItemSelected(Activity act, MenuItem item);

	/**
	 * A choice in the launcher's own menu dialogs; featureId is the menu item id.
	 */
	void onMyOptionsItemSelected(Activity act, int featureId);

	boolean onBackPressed(Activity act);

	boolean dispatchTouchEvent(Activity act, MotionEvent ev);

	boolean dispatchKeyEvent(Activity act, KeyEvent event);

	Dialog onCreateDialog(Activity act, int id);
	
	Handler getMainHandler();
	
	boolean widgetEnabled();
	
	View getContentView();

}
