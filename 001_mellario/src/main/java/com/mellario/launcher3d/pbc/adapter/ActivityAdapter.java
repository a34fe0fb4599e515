/*
 * Supplies a do-nothing default for every ActivityInterface hook, so a subclass overrides only the
 * callbacks it cares about. Each void lifecycle, menu and result callback has an empty body, the
 * three boolean event hooks return false, and the dialog, handler and content-view getters return
 * null, while widgetEnabled returns true.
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

public class ActivityAdapter implements ActivityInterface {

	public ActivityAdapter() {
	}
	@Override
	public void onCreate(Activity act, Bundle savedInstanceState) {
	}

	@Override
	public void onStart(Activity act) {
	}

	@Override
	public void onResume(Activity act) {
	}

	@Override
	public void onPause(Activity act) {
	}

	@Override
	public void onStop(Activity act) {
	}

	@Override
	public void onDestroy(Activity act) {
	}

	@Override
	public void onNewIntent(Activity act, Intent intent) {
	}

	@Override
	public void onActivityResult(Activity act, int requestCode, int resultCode,
			Intent data) {
	}

	@Override
	public void onConfigurationChanged(Activity act, Configuration newConfig) {
	}

	@Override
	public void onCreateOptionsMenu(Activity act, Menu menu) {
	}

	@Override
	public void onPrepareOptionsMenu(Activity act, Menu menu) {
	}

	@Override
	public void onOptionsItemSelected(Activity act, MenuItem item) {
	}

	@Override
	public void onMyOptionsItemSelected(Activity act, int featureId) {
	}

	/**
	 * Back presses, touch events and key events all get false here; a subclass that wants another
	 * answer must override each of the three separately.
	 */
	@Override
	public boolean onBackPressed(Activity act) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(Activity act, MotionEvent ev) {
		return false;
	}

	@Override
	public boolean dispatchKeyEvent(Activity act, KeyEvent event) {
		return false;
	}

	@Override
	public Dialog onCreateDialog(Activity act, int id) {
		return null;
	}

	@Override
	public Handler getMainHandler() {
		return null;
	}
	@Override
	public boolean widgetEnabled() {
		// The only hook whose default is true, so widgets count as enabled unless a subclass says
		// otherwise.
		return true;
	}
	@Override
	public View getContentView() {
		return null;
	}

}
