/*
 * Process-wide singleton that links the host UI to the self-update code. Initialising starts
 * UpdateUserDataService and stores the new-version callback, and uninitialising stops the service
 * and drops the callback. A menu check runs the server request on a background thread, then asks
 * Util for version info and passes any non-null result to the callback. UpdateReceiver reports
 * through executeNewVersionCallback as well.
 */
package com.mellario.skyappselfupdate;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

public class UpdateManager {
	private static UpdateManager mUpdateManager = null;
	private static Context mContext;
	
	private newVersionCallback mCallback = null;
	
	public static UpdateManager getInstance(Context context) {
		// Each call replaces the shared static context with the application context, so no
		// Activity is held by this field.
		mContext = context.getApplicationContext();
		if (mUpdateManager == null)
			mUpdateManager = new UpdateManager();
		return mUpdateManager;
	}

	public void initAppSelfUpdateModule(newVersionCallback nVC) {	// 请在主UI需要显示的地方调用
		Intent intent = new Intent();
		intent.setClass(mContext, UpdateUserDataService.class);
		mContext.startService(intent);
		
		mCallback = nVC;
	}

	public void uninitAppSelfUpdateModule() { // 请在主UI退出的地方调用
		Intent intent = new Intent();
		intent.setClass(mContext, UpdateUserDataService.class);
		mContext.stopService(intent);
		
		mCallback = null;
	}
	
	public void MenuClickToCheckNewVersion( ) {	// 用户菜单点击更新
		UpdateTask ut = new UpdateTask();
		// A new task is built per call because an AsyncTask instance can be executed only once.
		ut.execute();
	}
	
	public static final int UPDATE_DIALOG_CLICK_OK = 1;
	public static final int UPDATE_DIALOG_CLICK_CANCEL = 2;
	private static final int UPDATE_DIALOG_CLICK_NONE = 0;
	public void updateDialogClickAction(int iClickAction) {
		// Only OK (1) and CANCEL (2) are recorded, along with the current network and sub-network
		// types; NONE (0) and other values are ignored.
		if(UPDATE_DIALOG_CLICK_OK == iClickAction || UPDATE_DIALOG_CLICK_CANCEL == iClickAction) {
			UserDataUtil.setUpdateDialogClickActionRecord(mContext.getApplicationContext(), 
					iClickAction, Util.getNetType(mContext), Util.getSubNetType(mContext));
		}
	}
	
	public interface downloadResultCallback {
		public void cb(int result, String errorString);
	}
	
	public void downloadNewApk(downloadResultCallback drC, String path) {
		DownloadApk dA = DownloadApk.getInstance(mContext.getApplicationContext());
		
		// The callback is set on the shared DownloadApk instance before the download starts, so
		// this download's result reaches drC.
		dA.setCallback(drC);
		dA.downloadNewApk(path);
	}
	
	// 新版本回调通知函数
	public interface newVersionCallback {
		public void cb(NewVersionInfo info);
	}
	
	public void executeNewVersionCallback(NewVersionInfo info) {
		// Does nothing while no callback is registered, for example before init or after uninit.
		if(mCallback != null)
			mCallback.cb(info);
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
			
			// The Boolean from doInBackground is not read; the check is driven by
			// Util.mIsHaveUpdateServerData.
			NewVersionInfo info = Util.checkHasUpdateVersion(mContext.getApplicationContext(), Util.mIsHaveUpdateServerData);
			if(info != null) {
				executeNewVersionCallback(info);
			}
		}
	}
}
