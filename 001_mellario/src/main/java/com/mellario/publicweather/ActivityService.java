/*
 * Turns a start intent carrying a weather widget id into a delayed launch of CitySearchActivity.
 * The widget's stored top position and height are read from shared preferences into static fields,
 * which the posted Runnable reads when it fires. If either value is missing, the activity opens
 * after 5 ms. Otherwise it opens after 100 ms, with the widget layout hidden first, only when the
 * launcher allows it; when the launcher does not allow it, the service stops itself.
 */
package com.mellario.publicweather;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.util.PreferenceUtil;

/**
 * 此服务可做点击weather widget时候的下列操作： 1.弹出Activity(CitySearchActivity类)
 */
public class ActivityService extends Service {
	private static Handler mHandler = new Handler();
	private static int mWidgetId;
	private static int mWidgetPositionY;
	private static int mWidgetHeight;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent carries no widget id, so the service stops without opening anything.
		if (intent == null) {
			stopSelf();
			return START_NOT_STICKY;
		}
		mWidgetId = intent.getIntExtra("weather_widget_id", -1);
		if (mWidgetId != -1) {
			SharedPreferences sp = PreferenceUtil.getSharedPreference();
			// Keys put the widget id before a fixed suffix, e.g. id 12 reads
			// 12_weather_widget_position_y.
			mWidgetPositionY = sp.getInt(mWidgetId + "_weather_widget_position_y", -1);
			mWidgetHeight = sp.getInt(mWidgetId + "_weather_widget_position_h", -1);
		} else {
			mWidgetPositionY = -1;
			mWidgetHeight = -1;
		}
		
		// -1 stands for an absent id or an unsaved value, and either one sends the user straight
		// to the search screen.
		if (mWidgetPositionY == -1 || mWidgetHeight == -1) {
			startCitySearchActivity(5);
		} else {
			if (isWeatherWidgetEnableClickIntoActivity()) {
				Weather.setWidgetLayoutHide(this, true, intent);
				startCitySearchActivity(100);
			} else {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						stopSelf();
					}
				}, 10);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 点击weather widget时，是否可以切换成搜索界面，这个由launcher决定
	 */
	private boolean isWeatherWidgetEnableClickIntoActivity() {
		return LauncherApplication.getInstance().widgetEnabled();
	}

	/**
	 * 开启修改城市位置的Activity
	 * 
	 * @param delayMill
	 *            延迟多久打开Activity
	 */
	private void startCitySearchActivity(long delayMill) {
		// The Runnable reads the static fields when it runs, not when it is posted, so another
		// start within the delay changes which widget's values are sent.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				intent.putExtra("weather_widget_id", mWidgetId);
				intent.putExtra("_weather_widget_position_y", mWidgetPositionY);
				intent.putExtra("_weather_widget_position_h", mWidgetHeight);
				intent.setClass(ActivityService.this, CitySearchActivity.class);
				// An activity started from a service context needs NEW_TASK because there is no
				// calling task to join.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		}, delayMill);
	}

}
