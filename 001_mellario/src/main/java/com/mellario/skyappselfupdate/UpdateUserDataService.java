/*
 * Background service that checks, on each minute's system time tick, whether to register three
 * connectivity receivers: user data, launcher data and update requests. A receiver is registered
 * only when its last recorded time is older than its interval, or was never recorded, and its own
 * condition holds. Receivers unregister themselves through the public unregister methods when
 * their work ends. Paired instance and flag fields keep each receiver registered at most once, and
 * onDestroy removes any still registered.
 */
package com.mellario.skyappselfupdate;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import java.util.Calendar;
import java.util.Date;

public class UpdateUserDataService extends Service {

	/**
	 * Unregistering nulls this field, so the next registration builds a new receiver with fresh
	 * retry state.
	 */
	private UpdateReceiver mUpdateReceiver = null;
	private boolean mIsUpdateReceiverReg = false;
	private UserDataReceiver mUserDataReceiver = null;
	private boolean mIsUserDataReceiverReg = false;
	
	private LauncherDataReceiver mLauncherDataReceiver = null;
	private boolean mIsLauncherDataReceiverReg=false;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		registerTimeChangedReceiver();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The tick receiver is always registered in onCreate, so it is removed unconditionally;
		// the other calls do nothing for receivers not registered.
		unregisterTimeChangedReceiver();
		unregisterUpdateReceiver();
		unregisterUserDataReceiver();
		unregisterLauncherDataReceiver();
	}
	
	private BroadcastReceiver mTimeChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// ACTION_TIME_TICK fires once a minute and reaches only receivers registered in code,
			// which is why this one is registered from onCreate.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				String lastUserDataTimeStr = UserDataUtil.getPostUserDataTime(context.getApplicationContext());
				if(isTimeAllow(lastUserDataTimeStr, UserDataReceiver.USER_DATA_STEP_HOUR) 
						&& UserDataUtil.isHaveUserData(UpdateUserDataService.this.getApplicationContext())) {
					registerUserDataReceiver();
				}
				
				String lastLauncherDataTimeStr = LauncherDataUtil.getPostLauncherDataTime(context.getApplicationContext());
				if(isTimeAllow(lastLauncherDataTimeStr, LauncherDataReceiver.USER_DATA_STEP_HOUR) 
						&& LauncherDataUtil.isHaveLauncherData(UpdateUserDataService.this.getBaseContext())) {
					registerLauncherDataReceiver();
				}
				
				String lastUpdateTimeStr = UpdateUtil.getRequestUpdateTime(context.getApplicationContext());
				// UpdateReceiver sets UPDATE_STEP_HOUR to 18 or 1 after each round, so this gap
				// depends on how the last round ended.
				if(isTimeAllow(lastUpdateTimeStr, UpdateReceiver.UPDATE_STEP_HOUR) 
						&& UpdateUtil.getOnActivityFlag(context.getApplicationContext())) {
					registerUpdateReceiver();

					Log.v("", "XYZ,1111111");
					// Appends an event with fixed codes to the shared Util list and saves the
					// whole list on every tick that passes this check, even while the receiver is
					// already registered.
					LauncherDataEventTime updateCheckEvent = new LauncherDataEventTime(12,2,null,null,Util.getStringFormatDate());
					Util.mArrayList.add(updateCheckEvent);
					Util.SaveArrayListToSharePreference(UpdateUserDataService.this.getBaseContext(), Util.mArrayList);
				}
			}
		}
	};
	
	private void registerTimeChangedReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_TIME_TICK); 
		registerReceiver(mTimeChangedReceiver, filter);
	}
	
	private void unregisterTimeChangedReceiver() {
		unregisterReceiver(mTimeChangedReceiver);
	}
	
	private void registerUpdateReceiver() {
		if(mUpdateReceiver == null) {
			mUpdateReceiver = new UpdateReceiver(this);
		}
		if(mUpdateReceiver != null && !mIsUpdateReceiverReg) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mUpdateReceiver, filter);
			
			mIsUpdateReceiverReg = true;
		}
	}
	
	/**
	 * Public because UpdateReceiver calls it through its service context when a round ends.
	 */
	public void unregisterUpdateReceiver() {
		if(mUpdateReceiver != null && mIsUpdateReceiverReg) {
			unregisterReceiver(mUpdateReceiver);
			mUpdateReceiver = null;
			mIsUpdateReceiverReg = false;
		}
	}
	
	private void registerUserDataReceiver() {
		if(mUserDataReceiver == null) {
			mUserDataReceiver = new UserDataReceiver(this);
		}
		if(mUserDataReceiver != null && !mIsUserDataReceiverReg) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mUserDataReceiver, filter);
			
			mIsUserDataReceiverReg = true;
		}
	}
	
	public void unregisterUserDataReceiver() {
		if(mUserDataReceiver != null && mIsUserDataReceiverReg) {
			unregisterReceiver(mUserDataReceiver);
			mUserDataReceiver = null;
			mIsUserDataReceiverReg = false;
		}
	}
	
	private void registerLauncherDataReceiver() {
		if(mLauncherDataReceiver == null) {
			mLauncherDataReceiver = new LauncherDataReceiver(this);
		}
		if(mLauncherDataReceiver != null && !mIsLauncherDataReceiverReg) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			registerReceiver(mLauncherDataReceiver, filter);
			
			mIsLauncherDataReceiverReg = true;
		}
	}
	
	public void unregisterLauncherDataReceiver() {
		if(mLauncherDataReceiver != null && mIsLauncherDataReceiverReg) {
			unregisterReceiver(mLauncherDataReceiver);
			mLauncherDataReceiver = null;
			mIsLauncherDataReceiverReg = false;
		}
	}
	
	private static boolean isTimeAllow(String str, int stepHour) {
		if(!TextUtils.isEmpty(str)) {
			Date lastDate = Util.getDateFormatString(str);
			Calendar currTime = Calendar.getInstance();
			// Moves now back by stepHour. Example: last 08:00, stepHour 18, now 01:59 next day
			// gives a threshold of 07:59, so false; at 02:01 the threshold is 08:01, so true.
			currTime.add(Calendar.HOUR_OF_DAY, -stepHour);

			Calendar lastTime = Calendar.getInstance();
			lastTime.setTime(lastDate);
			if(lastTime.before(currTime)) {
				return true;
			} else {
				return false;
			}
		} else {
			// An empty or null string means no time was recorded yet, so the check passes
			// immediately.
			return true;
		}
	}
}
