/*
 * Checks an update server for a newer app version and downloads the new APK in blocks, reporting
 * each outcome to the settings or theme-manager activity that owns the updater. An instance is a
 * BroadcastReceiver: a connectivity change, or a manuallyAppUpdate call, starts InfoRunnable on a
 * worker thread. InfoRunnable runs the static getBufFromWeb and posts a message code to the
 * main-thread handler: 1 shows a progress dialog, 2 means success, 3 no update, 4 failure. The
 * handler then calls onInfoTaskSucceed, onInfoTaskNoUpdate or onInfoTaskFailed, which store
 * results through SharedPreferencesUtil and call onAppUpdaterEnd. The parsed server reply lives in
 * static InfoResolver fields, read by the static getters at the end; mIsBusy is checked before a
 * request starts and cleared when the worker finishes.
 */
package com.mellario.theme3d.updater;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.theme3d.R;
import com.mellario.theme3d.activities.ThemeMgrActivity;
import com.mellario.theme3d.activities.ThemeSettingActivity;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.util.SharedPreferencesUtil;
import com.mellario.theme3d.util.Toaster;
import com.mellario.theme3d.widgets.CustomProgressDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

public class AppUpdater extends BroadcastReceiver {
    private static final String TAG = "App updater";
    private final static boolean ENABLE_LOG = true;

    public static final String APPUPDATE_BROADCAST_STRING = "com.mellario.theme3d.AppUpdate";

    /**
     * Resolved once at class load and shared by all instances; the install dialog and
     * getDownLoadApkVersion both read the APK at this path.
     */
    public static String sApkfile_path = ThemeUtils.getUpdateFilePath();
    CustomProgressDialog progressDialog;

    /**
     * Stored in mType. Any value other than the two check types makes getBufFromWeb take its
     * block-download branch, and the constructor picks the download URL only for TYPE_DOWNLOAD.
     */
    public static final short TYPE_AUTO_CHECK = 0;
    public static final short TYPE_MANUAL_CHECK = 1;
    public static final short TYPE_DOWNLOAD = 2;

    public static final int UPDATE_MODE_NORMAL = 0;
    public static final int UPDATE_MODE_FORCE = 1;
    public static final int UPDATE_MODE_SILENT = 2;

    public static final int NET_TYPE_WIFI = 1;
    public static final int NET_TYPE_GPRS = 2;
    
    private AlertDialog mInstallUpdateAlertDialog;

    /**
     * Static and shared across instances. It is reset to 0 before each request and set to an
     * ERROR_ constant or, on a non-200 download reply, to the raw HTTP status code.
     */
    public static int sLastErrorCode = 0;
    public static final int ERROR_IO = 1;
    public static final int ERROR_CONNECTION = 2;
    public static final int ERROR_NO_NETWORK =3;

    public File mApkFile = new File(sApkfile_path);

    public static final String INTENT_TYPE = "type";
    public static final String INTENT_SUCCEED = "succeed";

    public static final String POST = "POST";
    public static final String GET = "GET";
    public static final String HTTP = "http://";
    public static final String CHECK_REGISTRY_URL ="http://update.example:8888/app/update";
    public static final String DOWNLOAD_REGISTRY_URL ="http://download.example:8888/app/apk";
    
    /**
     * Bundles the request inputs. Each updater fills one in its constructor and hands the same
     * object to every worker run and retry.
     */
    private class DoInBackgroundParam {
        Context         context;
        String          url;
        InfoBuffer      sendData;
        AppUpdater      updater;
    }

    private DoInBackgroundParam mBackgroundParam = new DoInBackgroundParam();

    /**
     * Worker-thread body used by onReceive and manuallyAppUpdate. It touches no UI itself and only
     * posts message codes for the handler to act on.
     */
    class InfoRunnable implements Runnable {
        DoInBackgroundParam param;
        Handler handler;
        InfoRunnable(DoInBackgroundParam param, Handler handler) {
            this.param = param;
            this.handler = handler;
        }

        public void run() {
            // Message 1 is sent only for the settings activity, so only that screen gets a
            // progress dialog; the check reads the outer mBackgroundParam, not param.
            if (mBackgroundParam.context instanceof ThemeSettingActivity) {
                handler.sendEmptyMessage(1);
            }
            ULog.k(ENABLE_LOG, TAG, "getting data in background...");
            boolean ret = getBufFromWeb(param.context, param.url, param.sendData, mType);
            if (ret) {
                ULog.k(ENABLE_LOG, TAG, "getting data succeed!");
                handler.sendEmptyMessage(2);
            } else {
                ULog.k(ENABLE_LOG, TAG, "getting data failed...");
                // The parser's static update_error_code tells "server has nothing newer" apart
                // from a real failure, so the user sees a different toast for each.
                if (InfoResolver.update_error_code == InfoResolver.RESP_UPDATE_NO_NEW) {
                    handler.sendEmptyMessage(3);
                } else {
                    ULog.k(ENABLE_LOG, TAG, "getting data ERROR...");
                    handler.sendEmptyMessage(4);
                }
            }
            // Cleared on the worker thread right after posting, so the handler may still be
            // processing the result when a new request is allowed.
            mIsBusy = false;
        }
    }

    /**
     * AsyncTask version of the same flow, started only by mRetryRunnable. Its dialog is
     * cancelable; cancelling only reports the end to the activity, and onPostExecute still runs
     * when the request returns.
     */
    class InfoTask extends AsyncTask<DoInBackgroundParam, Integer, Boolean> {
        DoInBackgroundParam mParam;
        CustomProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            if (mBackgroundParam.context instanceof ThemeSettingActivity) {
                progressDialog = CustomProgressDialog.createDialog(mBackgroundParam.context);
                progressDialog.setCancelable(true);
                progressDialog.setText(R.string.app_mop_toast_update_check);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        onInfoTaskCancel();
                    }
                });
                progressDialog.show();
            }
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Boolean sent) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (sent) {
                ULog.k(ENABLE_LOG, TAG, "getting data succeed!");              
                // getDownLoadApkVersion returns a Long and getUpdateAppVer a long, so == unboxes
                // and compares values. If the server reports 42 and the stored archive's
                // versionCode is 42, the install prompt is shown instead of the success path.
                if (null != getDownLoadApkVersion() && getUpdateAppVer() == getDownLoadApkVersion()) {
                	showInstallUpdateAlert();
                	if(mBackgroundParam != null){
                		if(mBackgroundParam.context instanceof ThemeSettingActivity){
                			((ThemeSettingActivity)(mBackgroundParam.context)).unregisterAppUpdater(mType);
                		}else if(mBackgroundParam.context instanceof ThemeMgrActivity){
                			
                		}
                	}
                } else {
                	mParam.updater.onInfoTaskSucceed();
                }
               
            } else {
                ULog.k(ENABLE_LOG, TAG, "getting data failed...");
                if (InfoResolver.update_error_code == InfoResolver.RESP_UPDATE_NO_NEW) {
                    mParam.updater.onInfoTaskNoUpdate();
                } else {
                    ULog.k(ENABLE_LOG, TAG, "getting data ERROR...");
                    mParam.updater.onInfoTaskFailed();
                }
            }
            mIsBusy = false;
        }
        
        @Override
        protected Boolean doInBackground(DoInBackgroundParam... params) {
            // Kept so onPostExecute, which runs on the main thread, can reach the updater.
            mParam = params[0];
            ULog.k(ENABLE_LOG, TAG, "getting data in background...");
            boolean ret = getBufFromWeb(mParam.context, mParam.url, mParam.sendData, mType);
            return ret;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        };
    }

    public short                  mType;
    public boolean                mHasAppChecked;
    public boolean                mIsBusy;

    /**
     * With RETRY_TIMES at 0 and mRetryTimes starting at 0, the retry branch in onInfoTaskFailed is
     * never entered. RETRY_DELAY is 5 minutes, 300000 ms.
     */
    private static final int	RETRY_TIMES = 0;
	private static final int	RETRY_DELAY = 5 * 60 * 1000;
	private int				    mRetryTimes;

	/**
	 * 61440 bytes. Each block asks for an end offset 100 bytes short of a full buffer, leaving
	 * room in the read buffer for the bytes that come before the payload in the reply.
	 */
	private static final int DOWNLOAD_BUFF_SIZE = 60 * 1024;
    private static HttpParams mParams = InfoRegistry.buildHttpParams(60000);

    /**
     * The type picks the URL. sendData is the request body for every post; in download mode its
     * bytes are patched in place with each block's offsets.
     */
    public AppUpdater(Context context, short type, InfoBuffer sendData) {
        mBackgroundParam.context = context;
        mType = type;
        mBackgroundParam.url = CHECK_REGISTRY_URL;
        if (mType == TYPE_DOWNLOAD) {
            mBackgroundParam.url = DOWNLOAD_REGISTRY_URL;
        }
        mBackgroundParam.sendData = sendData;
        mBackgroundParam.updater = this;
        mHasAppChecked = false;
        mIsBusy = false;
    }

	/**
	 * Created with no looper argument, so it binds to the looper of the thread that builds the
	 * AppUpdater. Construction must therefore happen on a Looper thread, normally the main thread,
	 * for the dialogs and callbacks below to run there.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Unlike InfoTask's dialog, this one cannot be cancelled, so the user waits for the
			// worker's result.
			case 1:
                progressDialog =CustomProgressDialog.createDialog(mBackgroundParam.context);
                progressDialog.setCancelable(false);
                progressDialog.setText(R.string.app_mop_toast_update_check);
                progressDialog.show();
				break;
			case 2:
                // Dismissing and nulling progressDialog keeps a later message from dismissing the
                // same dialog twice.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                ULog.k(ENABLE_LOG, TAG, "getting data succeed!");              
                // Same install-prompt check as InfoTask.onPostExecute: an APK already on disk
                // whose version matches the server's skips the success callback.
                if (null != getDownLoadApkVersion() && getUpdateAppVer() == getDownLoadApkVersion()) {
                	showInstallUpdateAlert();
                	if(mBackgroundParam != null){
                		if(mBackgroundParam.context instanceof ThemeSettingActivity){
                			((ThemeSettingActivity)(mBackgroundParam.context)).unregisterAppUpdater(mType);
                		}else if(mBackgroundParam.context instanceof ThemeMgrActivity){
                			
                		}
                	}
                } else {
                	mBackgroundParam.updater.onInfoTaskSucceed();
                }			
				break;
			case 3:
				if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                mBackgroundParam.updater.onInfoTaskNoUpdate();
				break;
			case 4:
			    if (progressDialog != null) {
			        progressDialog.dismiss();
			        progressDialog = null;
			    }
			    mBackgroundParam.updater.onInfoTaskFailed();
				break;
	
			default:
				break; 
			}
		};
	};
    private Handler mRetryHandler = new Handler();
    /**
     * A retry runs through InfoTask, not InfoRunnable. onReceive removes a pending retry when the
     * network goes down.
     */
    private Runnable mRetryRunnable = new Runnable() {
        public void run() {
            InfoTask task = new InfoTask();
            task.execute(mBackgroundParam);
        };
    };
    /**
     * Setting mHasAppChecked makes onReceive ignore later connectivity changes. The failure toast
     * and onAppUpdaterEnd(false) are issued only for the settings activity.
     */
    void onInfoTaskFailed() {
        ULog.k(ENABLE_LOG, TAG, "retry times:"+mRetryTimes);

        if (mType == TYPE_AUTO_CHECK && mRetryTimes < RETRY_TIMES) {
            // retry after a certain period
            mRetryHandler.postDelayed(mRetryRunnable, RETRY_DELAY);
            mRetryTimes++;
        } else {
            ULog.k(ENABLE_LOG, TAG, "failed and retry failed! unregister listener:" + mType);
        	mHasAppChecked = true;
        	SharedPreferencesUtil.saveHasNewUpdate(mBackgroundParam.context);
            if (mBackgroundParam.context instanceof ThemeSettingActivity) {
                Toaster.getInstance(mBackgroundParam.context).showToast(R.string.app_mop_toast_update_check_failed);
                ((ThemeSettingActivity)mBackgroundParam.context).onAppUpdaterEnd(mType, false);
            } else if (mBackgroundParam.context instanceof ThemeMgrActivity) {
                
            }
        }
    }

    /**
     * The query time is recorded here as on success, but not on failure, so a failed check does
     * not count as a completed query.
     */
    void onInfoTaskNoUpdate() {

        ULog.k(ENABLE_LOG, TAG, "no need update");
        mHasAppChecked = true;
        SharedPreferencesUtil.saveQueryUpdateTime(mBackgroundParam.context);
        SharedPreferencesUtil.saveHasNewUpdate(mBackgroundParam.context);
        if (mBackgroundParam.context instanceof ThemeSettingActivity) {
            Toaster.getInstance(mBackgroundParam.context).showToast(R.string.app_mop_toast_no_new);
            ((ThemeSettingActivity)mBackgroundParam.context).onAppUpdaterEnd(mType, false);
        } else if (mBackgroundParam.context instanceof ThemeMgrActivity) {
            
        }
    }

    /**
     * Stores the check time and the update details through SharedPreferencesUtil, then reports
     * true to the settings activity.
     */
    void onInfoTaskSucceed() {
        ULog.k(ENABLE_LOG, TAG, "succeed! unregister listener:" + mType);
        mHasAppChecked = true;
        SharedPreferencesUtil.saveQueryUpdateTime(mBackgroundParam.context);
        SharedPreferencesUtil.saveHasNewUpdate(mBackgroundParam.context);
        SharedPreferencesUtil.saveUpdateAppVer(mBackgroundParam.context);
        SharedPreferencesUtil.saveUpdateAppUrl(mBackgroundParam.context);
        SharedPreferencesUtil.saveUpdateForce(mBackgroundParam.context);
        if (mBackgroundParam.context instanceof ThemeSettingActivity) {
            ((ThemeSettingActivity)mBackgroundParam.context).onAppUpdaterEnd(mType, true);
        } else if (mBackgroundParam.context instanceof ThemeMgrActivity) {

        }
    }

    /**
     * Triggered only by cancelling InfoTask's dialog; for other contexts it does nothing, and
     * mHasAppChecked stays unchanged.
     */
    void onInfoTaskCancel() {
        ULog.k(ENABLE_LOG, TAG, "onInfoTaskCancel");
        if (mBackgroundParam.context instanceof ThemeSettingActivity) {
            mHasAppChecked = true;
            ((ThemeSettingActivity)mBackgroundParam.context).onAppUpdaterEnd(mType, false);
        }
    }

    public static HttpClient getDefaultHttpClient() {
        HttpClient client = new DefaultHttpClient(mParams);
        return client;
    }

    /**
     * Returns true only when the download completed or the check reply says an update is needed.
     * With no network it returns false at once, leaving sLastErrorCode unchanged.
     */
    public static boolean getBufFromWeb(Context context,String url, InfoBuffer sendData, int type) {
        ULog.k(ENABLE_LOG, TAG, "getBufFromWeb url="+url);
        boolean ret = false;

        if (InfoRegistry.checkNetwork(context) == false) {
            ULog.k(ENABLE_LOG, TAG, "network not available");
            return ret;
        }

        HttpClient httpclient = InfoRegistry.getDefaultHttpClient();
        if (type != TYPE_AUTO_CHECK && type != TYPE_MANUAL_CHECK) {
            sLastErrorCode = 0;

            // The expected size comes from InfoResolver. If it is 0, the loop never runs and ret
            // stays true once the file opened, leaving an empty file.
            int totalSize = InfoResolver.latest_remote_app_size;
            int currentStored = 0;

            byte[] requestBlock = sendData.getData();
            OutputStream oStream = null;
            // A null file or an open failure sets ERROR_IO and leaves ret false, which skips the
            // loop.
            File tempFile = InfoResolver.createFileToBeSaved();
            if (tempFile == null) {
                ret = false;
                sLastErrorCode = ERROR_IO;
            } else {
                try {
                    oStream = new FileOutputStream(tempFile);
                    ret = true;
                } catch (FileNotFoundException e1) {
                    ret = false;
                    sLastErrorCode = ERROR_IO;
                }
            }
            // request the file block by block
            retry_downloading:
            while (ret && currentStored < totalSize) {
                int respCode = 0;

                HttpPost httppost = new HttpPost(url);
                // With a size of 100000, the first block ends at 0+61440-100 = 61340. Later blocks
                // start at the byte count actually stored, and the last end is capped at 99999.
                // Progress follows the bytes received, not the range asked for.
                int _endByte = currentStored+DOWNLOAD_BUFF_SIZE-100;
                if (_endByte > InfoResolver.latest_remote_app_size-1) {
                    _endByte = InfoResolver.latest_remote_app_size-1;
                }
                // The same requestBlock array is reused and rewritten for each block before it is
                // wrapped in a new entity.
                InfoResolver.updateDownloadRequestBlockOffsets(requestBlock, currentStored, _endByte);
                httppost.setEntity(new ByteArrayEntity(requestBlock));

                HttpResponse httpresponse = null;
                try {
                    httpresponse = httpclient.execute(httppost);
                } catch (Exception e) {
                    ret = false;
                    break;
                }

                if (null != httpresponse) {
                    respCode = httpresponse.getStatusLine().getStatusCode();
                    if (HttpStatus.SC_OK != respCode) {
                        ret = false;
                        ULog.k(ENABLE_LOG, TAG, "respCode:" + respCode + " ret:" + ret);
                        sLastErrorCode = respCode;
                        break;
                    } else {
                        ret = true;
                    }
                } else {
                    // A null response repeats the same block request with no attempt counter.
                    continue;
                }

                InputStream eIS = null;

                if (ret) {
                    try {
                        eIS = httpresponse.getEntity().getContent();
                    }
                    catch (IllegalStateException e) {
                        ret = false;
                        break;
                    } catch (IOException e) {
                        ret = false;
                        break;
                    }
                }

                if (ret && null != eIS) {
                    int offsetToRead = 0;
                    int request = 0;
                    int read = 0;
                    int how_many = 0;

                    // A fresh buffer per block. Reads accumulate at offsetToRead until end of
                    // stream, so each reply must fit in the 61440 bytes.
                    byte[] buf = new byte[DOWNLOAD_BUFF_SIZE];
                    
                    try {
                        while (true) {
                            request = buf.length-offsetToRead;
                            read = eIS.read(buf, offsetToRead, request);
                            if (read == -1) {
                                // findDataBlockPos gives where the payload starts; 0 is taken as a
                                // bad reply and ends the download with ERROR_CONNECTION. If the
                                // payload starts at 20 and 61360 bytes were read, 61340 bytes are
                                // written and currentStored grows by 61340.
                                how_many = InfoResolver.findDataBlockPos(0, buf);
                                if (how_many == 0) {
                                    ret = false;
                                    sLastErrorCode = ERROR_CONNECTION;
                                    break retry_downloading;
                                }

                                oStream.write(buf, how_many, offsetToRead-how_many);
                                currentStored += offsetToRead-how_many;
                                break;
                            }
                            offsetToRead+=read;
                        }
                    } catch (IOException e) {
                        ret = false;
                        sLastErrorCode = ERROR_IO;
                        break;
                    }
                }

                ULog.k(ENABLE_LOG, TAG, "respCode:" + respCode + " ret:" + ret);
            }
            // The stream is closed first, then a partial file is deleted whenever the download did
            // not succeed.
            if (oStream != null) {
                try {
                    oStream.close();
                } catch (IOException e) {
                }
                try {
                    if (ret == false) {
                        if (tempFile != null && tempFile.exists()) {
                            tempFile.delete();
                        }
                    }
                } catch (Exception e) {
                }
            }
        } else {
            // Check branch: a single post of sendData with no block handling.
            HttpPost httppost = new HttpPost(url);
            httppost.setEntity(new ByteArrayEntity(sendData.getData()));

            HttpResponse httpresponse = null;
            int respCode = 0;

            try {
                httpresponse = httpclient.execute(httppost);
            } catch (Exception e) {
                // After an exception the client is shut down here and nulled, so the shutdown at
                // the end is skipped.
                httpclient.getConnectionManager().shutdown();
                httpclient = null;
                ret = false;
                ULog.k(ENABLE_LOG, TAG, "exception:"+e);
            }

            if (null != httpresponse) {
                respCode = httpresponse.getStatusLine().getStatusCode();
                if (HttpStatus.SC_OK != respCode) {
                    ret = false;
                } else {
                    ret = true;
                }

                InputStream eIS = null;

                if (ret) {
                    try {
                        eIS = httpresponse.getEntity().getContent();
                    }
                    catch (IllegalStateException e) {
                        ret = false;
                    } catch (IOException e) {
                        ret = false;
                    }
                }

                if (ret && null != eIS) {
                    ULog.k(ENABLE_LOG, TAG, "parseAndRecordUpdateResponse");
                    // The reply is reduced to true only when the parser says an update is needed;
                    // see parseAndRecordUpdateResponse.
                    ret = parseAndRecordUpdateResponse(context,eIS);
                }

                ULog.k(ENABLE_LOG, TAG, "respCode:"+respCode+" ret:"+ret);
            }
        }
        if (httpclient != null) {
            ULog.k(ENABLE_LOG, TAG, "shut down");
            httpclient.getConnectionManager().shutdown();
        }

        return ret;
    }

    /**
     * Reads the whole reply in 1024-byte chunks, copying exactly byteRead bytes into the
     * InfoBuffer. Then it hands the buffer to InfoResolver, which fills the static fields the
     * getters read. An IO error returns false without parsing; a parsed reply with sNeedUpdateApp
     * false also returns false.
     */
    static boolean parseAndRecordUpdateResponse(Context context, InputStream is) {
        boolean ret = true;
        InfoBuffer ib = new InfoBuffer();
        int byteRead = 0;
        byte[] buf = new byte[1024];
        try {
            while(true){
                byteRead = is.read(buf, 0, buf.length);
                if( byteRead == -1){
                    // EOF
                    break;
                }
                byte[] bt = new byte[byteRead];
                System.arraycopy(buf, 0, bt, 0, byteRead);
                ib.appendArray(bt);
            }
        } catch (IOException e) {
            ret = false;
        }

        if (ret) {
            ULog.k(ENABLE_LOG, TAG, "parseCheckUpdateResponse ib.len=" + ib.getLength() + "   ib.content="
                    + ib.getData().toString());
            InfoResolver.parseCheckUpdateResponse(context,ib);
        }

        if (ret && InfoResolver.sNeedUpdateApp == false) {
            ret =false;
        }

        return ret;
    }
        
    /**
     * Only acts until a check has finished. Mobile and Wi-Fi are checked separately, and either
     * being connected counts.
     */
    public void onReceive(Context context, final Intent intent) {
        ULog.k(ENABLE_LOG, TAG, " network state changed!");
        if (mHasAppChecked == false) {
            boolean connected = false;
            
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			boolean isGConnect = gprs != null && gprs.isConnected();
			boolean isWConnect = wifi != null && wifi.isConnected();

			if (isGConnect || isWConnect) {
				connected = true;
			} else {
				connected = false;
			}

            if (!connected) {
                ULog.k(ENABLE_LOG, TAG, "network down!");
                // Dropping a pending retry keeps InfoTask from posting while there is no network.
                mRetryHandler.removeCallbacks(mRetryRunnable);
            } else {
                if (!mIsBusy) {
                    ULog.k(ENABLE_LOG, TAG, "network connected, start sending data!");
                    // mIsBusy is set before the thread starts, so a second broadcast arriving at
                    // once does not start another request.
                    mIsBusy = true;
                    sLastErrorCode = 0; // default
                    new Thread(new InfoRunnable(mBackgroundParam, handler)).start();
                }
            }
        }
    }

    /**
     * Returns null when the file is missing or cannot be parsed as an archive; otherwise the int
     * versionCode widened to long.
     */
    private Long getDownLoadApkVersion(){		
		Long APKversionCode = null;
		PackageManager pm = mBackgroundParam.context.getPackageManager();
		PackageInfo packageInfo = pm.getPackageArchiveInfo(sApkfile_path, PackageManager.GET_ACTIVITIES);
		if(!mApkFile.exists()) return APKversionCode;		
		if(null != packageInfo){
			APKversionCode = (long)packageInfo.versionCode;
				
		}
		return APKversionCode ;
	}
	
	/**
	 * The window content is replaced after show(), since AlertDialog installs its own layout on
	 * first show and an earlier setContentView would be overwritten.
	 */
	private void showInstallUpdateAlert(){
        mInstallUpdateAlertDialog = new AlertDialog.Builder(mBackgroundParam.context).create();
        mInstallUpdateAlertDialog.show();
        Window window = mInstallUpdateAlertDialog.getWindow();
        window.setContentView(R.layout.install_dialog);
        Button upBtn = (Button) window.findViewById(R.id.positive_button);
        Button noBtn = (Button) window.findViewById(R.id.negative_button);
        upBtn.setOnClickListener(new UpdateDialogListener());
        noBtn.setOnClickListener(new UpdateDialogForceNegListener());        	
	}
	
    /**
     * Hands the APK at sApkfile_path to UpdateManager, then closes the dialog.
     */
    public class UpdateDialogListener implements View.OnClickListener{		
		public void onClick(View v) {			
			 //通过UpdateManager调用安装application工具类。
			UpdateManager.getUpdateManager().installApk(sApkfile_path);
			mInstallUpdateAlertDialog.dismiss();
		}		
	}
	
	/**
	 * Declining only unregisters the updater from the settings activity and closes the dialog;
	 * nothing is stored.
	 */
	private class UpdateDialogForceNegListener implements View.OnClickListener {
		
    	public void onClick(View v) {
			if(mBackgroundParam.context instanceof ThemeSettingActivity){
				((ThemeSettingActivity)(mBackgroundParam.context)).unregisterAppUpdater(mType);
			}
			mInstallUpdateAlertDialog.dismiss();
		}
    	
    }	

    	
    /**
     * The context argument is not used; the request uses the constructor's context. Same busy
     * guard as onReceive, but this path ignores mHasAppChecked.
     */
    public void manuallyAppUpdate(Context context) {
        if (mIsBusy == false) {
            sLastErrorCode = 0; // default
            new Thread(new InfoRunnable(mBackgroundParam, handler)).start();
            mIsBusy = true;
        }
    }

    /**
     * Private preference file for download bookkeeping. Each setter uses commit, which writes
     * synchronously, and the getters default to "" or 0.
     */
    private static final String UPDATE_PREFERENCE = "update.preferences";

    public static void setLastDownloadedFileName(Context context, String file_name) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_down_file", file_name);
        editor.commit();
    }

    public static String getLastDownloadedFileName(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString("last_down_file", "");
    }

    public static void setLastAppDescription(Context context, String desc) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("last_app_desc", desc);
        editor.commit();
    }

    public static String getLastAppDescription(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getString("last_app_desc", "");
    }

    public static void setLastDownloadedFileSize(Context context, int file_size) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("lastest_app_size", file_size);
        editor.commit();
    }

    public static int getLastDownloadedFileSize(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getInt("lastest_app_size", 0);
    }

    public static void setLastestAppVersionCode(Context context, int version_code) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("lastest_app_vcode", version_code);
        editor.commit();
    }

    public static int getLastestAppVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getInt("lastest_app_vcode", 0);
    }

    public static void setIgnoredAppVersionCode(Context context, int version_code) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("ignored_app_vcode", version_code);
        editor.commit();
    }

    public static int getIgnoredAppVersionCode(Context context) {
        SharedPreferences sp = context.getSharedPreferences(UPDATE_PREFERENCE, Context.MODE_PRIVATE);
        return sp.getInt("ignored_app_vcode", 0);
    }

    /**
     * These getters expose InfoResolver's static fields, which hold meaningful values only after a
     * check reply has been parsed.
     */
    public static boolean checkShouldUpdateApp() {
        return InfoResolver.sNeedUpdateApp;
    }
    
    public static long getUpdateAppVer() {
        return InfoResolver.update_app_ver;
    }
    
  public static long getUpdateAppSize() {
        return InfoResolver.update_app_size;
    }    

    /**
     * Both arguments are ignored; it gives the same result as the no-argument overload.
     */
    public static boolean checkShouldUpdateApp(Context context, int type) {
        return InfoResolver.sNeedUpdateApp;
    }

    public static boolean checkShouldUpdateForce() {
        // we will mark it force if update_mode == 1
        return InfoResolver.update_mode == UPDATE_MODE_FORCE;
    }

    public static int getUpdateMode() {
        return InfoResolver.update_mode;
    }

    public static int getNetworkType() {
        return InfoResolver.net_type;
    }

    public static String getUpdateAppUrl() {
        return InfoResolver.update_apk_url;
    }
    
    public static String getUpdateAppDialogTitle() {
        return InfoResolver.update_title;
    }

    public static String getUpdateAppDialogContent() {
        return InfoResolver.update_description;
    }

    /**
     * True only if the stored file name matches the name expected for the recorded version code,
     * and the file exists with exactly the recorded size. A recorded size of 100000 with a
     * 61340-byte file gives false.
     */
    public static boolean isLatestAppStored(Context context) {
        boolean ret = false;

        int newFilePropVerNum = getLastestAppVersionCode(context);
        String newFileName = InfoResolver.getFullNameNToBeSaved(newFilePropVerNum);
        String lastDownloadFileName = AppUpdater.getLastDownloadedFileName(context);
        if (newFileName.equals(lastDownloadFileName)) {
            File lastFile = new File(lastDownloadFileName);
            if (lastFile.exists() && lastFile.length() == AppUpdater.getLastDownloadedFileSize(context)) {
                ret = true;
            }
        }

        return ret;
    }
    
}
