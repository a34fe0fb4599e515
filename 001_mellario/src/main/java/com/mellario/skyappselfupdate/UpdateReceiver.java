/*
 * Connectivity receiver that runs one server update request when a mobile or Wi-Fi connection is
 * up, retries after failures, and then unregisters itself through its owning service. The outcome
 * sets the static UPDATE_STEP_HOUR that the service's minute tick uses: 18 hours after success, 1
 * hour after retries run out. On success it also passes any new-version info to UpdateManager.
 */
package com.mellario.skyappselfupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

public class UpdateReceiver extends BroadcastReceiver {

	public final static String REQUEST_UPDATE_URL = "http://app.example:8888/app/update";						// 请求更新地址
	public final static String OVERSEA_REQUEST_UPDATE_URL = "http://app-intl.example:8888/app/update";	// 海外请求更新地址
	
	/** 连接超时时间*/
	public final static int CONNECTION_TIMEOUT = 20000;
    /** Socket 超时时间 */
	public final static int SO_TIMEOUT = 60000;
	
	/**
	 * Static and mutable; UpdateUserDataService reads it against the last request time, and
	 * onUpdateSucceed and onUpdateFailed rewrite it.
	 */
	public static int UPDATE_STEP_HOUR = 18;	// 更新间隔的小时数

	/**
	 * Set when a task starts and cleared when its result is handled; while set, connectivity
	 * broadcasts are ignored, so a second task is not started.
	 */
	private boolean mIsSendingData = false;
	
	private static final int MAX_LOOP_COUNT = 3;		// 非常重要！！！ 第一次失败后的重试次数
	
	private Handler mLoopHandler = null;
	private int mLoopCount = 0;		// 这个值表示第几个循环
	private Runnable mLoopRunnable = new Runnable() {
		@Override
		public void run() {
			mIsSendingData = true;

			UpdateTask uT = new UpdateTask();
			uT.execute();
		}
	};
	
	private Context mContext = null;

	/**
	 * context must be the UpdateUserDataService instance, because completion casts it to call
	 * unregisterUpdateReceiver.
	 */
	public UpdateReceiver(Context context) {
		// The Handler binds to the constructing thread's looper, so retries start the AsyncTask
		// from that thread.
		mLoopHandler = new Handler();
		mContext = context;
	}
	
	private void onUpdateFailed() {
		mIsSendingData = false;
		
		// mLoopCount starts at 0, so failures raise it to 1, 2 and 3, and the fourth failure takes
		// the else branch: one first try plus three retries.
		if(mLoopCount < MAX_LOOP_COUNT) {		// 如果失败，再次发送
			mLoopCount++;
			mLoopHandler.postDelayed(mLoopRunnable, 10);
		} else {
			mLoopCount = 0;
			// Records the request time with a one-hour interval, so the service's tick allows a
			// new round an hour later.
			UPDATE_STEP_HOUR = 1;
			UpdateUtil.setRequestUpdateTime(mContext.getApplicationContext());
			((UpdateUserDataService)mContext).unregisterUpdateReceiver();
		}
	}
	
	private void onUpdateSucceed() {
		mIsSendingData = false;
		mLoopCount = 0;
		UPDATE_STEP_HOUR = 18;
		UpdateUtil.setRequestUpdateTime(mContext.getApplicationContext());
		((UpdateUserDataService)mContext).unregisterUpdateReceiver();

		Context context = mContext.getApplicationContext();
		NewVersionInfo info = Util.checkHasUpdateVersion(context, Util.mIsHaveUpdateServerData);
		if(info != null) {
			UpdateManager.getInstance(context).executeNewVersionCallback(info);
		}
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(!mIsSendingData) {
			boolean isGprsCurrentAvaiable = false;
			boolean isWifiCurrentAvaiable = false;
			boolean isCurrentAvaiable = false;
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (gprs != null && gprs.isConnected()) {
				isGprsCurrentAvaiable = true;
			}
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isConnected()) {
				isWifiCurrentAvaiable = true;
			}
			isCurrentAvaiable = isGprsCurrentAvaiable || isWifiCurrentAvaiable;
			 
			// Removing callbacks before posting keeps at most one pending run, and a new
			// connection restarts the retry count.
			if(isCurrentAvaiable) {
				mLoopCount = 0;
				mLoopHandler.removeCallbacks(mLoopRunnable);
				mLoopHandler.postDelayed(mLoopRunnable, 10);
			} else {
				// Losing the network cancels any pending retry and resets the count.
				mLoopCount = 0;
				mLoopHandler.removeCallbacks(mLoopRunnable);
			}
		}
	}

	
	private class UpdateTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected Boolean doInBackground(Void... arg0) {
			return Util.getUpdateFromServer(mContext);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(result) {
				onUpdateSucceed();
			} else {
				onUpdateFailed();
			}
		}
	}
	
}
