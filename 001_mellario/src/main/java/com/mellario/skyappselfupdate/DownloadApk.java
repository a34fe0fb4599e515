/*
 * Downloads an update APK through a DownloadManager and reports success, failure or an
 * already-running download to one registered callback. downloadNewApk deletes the old local file,
 * registers a content observer, stores the destination path and enqueues the request. On each
 * change the observer looks up the download by id. On success or failure it records the outcome,
 * unregisters itself and fires the callback. The static mIsDownloading flag and the single
 * mDownloadId link these steps, so one download is tracked at a time.
 */
package com.mellario.skyappselfupdate;

import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.mellario.downloadmanager.DownloadManager;

import java.util.List;

public class DownloadApk {

	public static DownloadApk mDownloadApkInstance;
	private DownloadManager mDownloadManager;
	private ContentObserver mObserver = null;
	private long mDownloadId;
	/**
	 * This flag is set true after a successful enqueue or on a pending or running status, and
	 * false on success, failure or pause. While it is true, downloadNewApk only reports
	 * DOWNLOAD_RESULT_DOWNLOADING.
	 */
	public static boolean mIsDownloading = false;
	private UpdateManager.downloadResultCallback mCallback;
	private static Context mContext;
	public static final int DOWNLOAD_RESULT_SUCCEED = 1;
	public static final int DOWNLOAD_RESULT_FAILED = 2;
	public static final int DOWNLOAD_RESULT_DOWNLOADING = 3;
	private static final int DOWNLOAD_RESULT_NONE = 0;

	/**
	 * Each call replaces the stored context with the application context, even when the instance
	 * already exists.
	 */
	public static DownloadApk getInstance(Context context) {
		mContext = context.getApplicationContext();
		if (mDownloadApkInstance == null) {
			mDownloadApkInstance = new DownloadApk();
		}
		return mDownloadApkInstance;
	}

	private void init() {
		mDownloadId = -1;
		mDownloadManager = DownloadManager.getInstance(mContext);
		if (mObserver == null) {
			// new Handler() binds to the looper of the thread that runs init, so downloadNewApk
			// must be called from a thread that has one.
			mObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange, Uri uri) {
					List<DownloadManager.Info> infos = mDownloadManager.getInfos(null);
					int i = 0;
					// If no info matches, the loop ends with i equal to the list size and the
					// change is ignored; an id of -1 never matches.
					for (i = 0; i < infos.size(); i++) {
						if (mDownloadId != -1 && mDownloadId == infos.get(i).mId)
							break;
					}
					if (i < infos.size()) {
						DownloadManager.Info tempInfo = infos.get(i);
						switch (tempInfo.mStatus) {
						case android.app.DownloadManager.STATUS_SUCCESSFUL: // succeeded
							mIsDownloading = false;
							UserDataUtil.setDownloadResultRecord(mContext, 3, "0", Util.getNetType(mContext), Util.getSubNetType(mContext));
							// uninit and the flag reset run before the callback, so a callback
							// that starts another download gets a new observer and id.
							uninit();
							executeCallback(DOWNLOAD_RESULT_SUCCEED, Util.getLocalFileFullPath(mContext));
							break;

						case android.app.DownloadManager.STATUS_FAILED: // failed
							mIsDownloading = false;
							UserDataUtil.setDownloadResultRecord(mContext, 4, "" + tempInfo.mReason, Util.getNetType(mContext), Util.getSubNetType(mContext));
							uninit();
							executeCallback(DOWNLOAD_RESULT_FAILED, null);
							break;
						case android.app.DownloadManager.STATUS_PENDING: // pending
						case android.app.DownloadManager.STATUS_RUNNING: // running
							mIsDownloading = true;
							break;
						case android.app.DownloadManager.STATUS_PAUSED: // paused
							mIsDownloading = false;
							break;
						default:
							break;
						}

					}
				}

				@Override
				public void onChange(boolean selfChange) {
					onChange(selfChange, null);
				}
			};
		}
		mContext.getContentResolver().registerContentObserver(DownloadManager.CONTENT_URI, true, mObserver);
	}

	private void uninit() {
		mDownloadId = -1;
		if (mObserver != null) {
			mContext.getContentResolver().unregisterContentObserver(mObserver);
			mObserver = null;
		}
	}

	public void downloadNewApk(final String dstPath) {
		if (mIsDownloading == true) {
			executeCallback(DOWNLOAD_RESULT_DOWNLOADING, null);
			return;
		}
		Util.deleteLocalFile(mContext);
		init();
		String downloadUrl = UpdateUtil.getUpdateDownloadApkUrl(mContext);
		if (TextUtils.isEmpty(dstPath) || TextUtils.isEmpty(downloadUrl)) {
			uninit();
			executeCallback(DOWNLOAD_RESULT_FAILED, null);
			return;
		}

		Util.setLocalFileFullPath(mContext, dstPath);
		DownloadManager.Request request = new DownloadManager.Request(downloadUrl, dstPath);
		request.setTitle(Util.getAppName(mContext));
		mDownloadId = mDownloadManager.enqueue(request);
		// An id of -1 from enqueue counts as failure: the observer is dropped and the callback
		// gets DOWNLOAD_RESULT_FAILED with no path.
		if (mDownloadId == -1) {
			uninit();
			executeCallback(DOWNLOAD_RESULT_FAILED, null);
		} else {
			mIsDownloading = true;
		}
	}

	public void setCallback(UpdateManager.downloadResultCallback mCallback) {
		this.mCallback = mCallback;
	}

	private void executeCallback(int downloadResult, String fullPath) {
		if (mCallback != null) {
			mCallback.cb(downloadResult, fullPath);
		}
	}
}
