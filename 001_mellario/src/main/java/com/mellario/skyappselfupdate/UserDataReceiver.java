/*
 * Uploads recorded user events to a server when a connectivity broadcast finds a connected
 * network, and retries a few times before giving up. onReceive posts mLoopRunnable to
 * mLoopHandler, which starts a UserDataTask. The task's background step builds the request with
 * Util.getUserDataRequest, POSTs it and decodes the reply into mRetCode. onPostExecute then calls
 * onUserDataSucceed or onUserDataFailed, which schedule a retry or record the post time, set
 * USER_DATA_STEP_HOUR and unregister the receiver through the owning UpdateUserDataService.
 * mIsSendingData keeps broadcasts from starting a second upload while a task is running.
 */
package com.mellario.skyappselfupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.skymarket.appstore.commons.codec.bean.CodecUtils;
import com.mellario.skyappselfupdate.tlv.respone.Result;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

/**
 * 负责用户数据上报逻辑的广播接收者
 */
public class UserDataReceiver extends BroadcastReceiver {

    private static final String OVERSEA_POST_USER_DATA_URL = "http://intl.updates.example:8888/app/uploadLog";

    public static final String POST_USER_DATA_URL = "http://updates.example:8888/app/uploadLog";

    /**
     * Public and mutable. It is set to 1 once retries run out and back to 8 after a successful
     * upload, so other readers see the value left by the latest outcome.
     */
    public static int USER_DATA_STEP_HOUR = 8;

    /**
     * This delay applies to every attempt, including the first one scheduled from onReceive.
     */
    private static final long RETRY_DELAY_MILLISECONDS = 10L;

    private Context mContext;
    /**
     * Starts at 200 and is overwritten only when a reply is decoded. A later upload whose reply
     * fails to decode keeps the previous code.
     */
    private int mRetCode = 200;

    /**
     * mContext must be an UpdateUserDataService. Both completion paths cast it to unregister the
     * receiver, and any other Context throws ClassCastException there.
     */
    public UserDataReceiver(Context mContext) {
        this.mContext = mContext;
    }

    private boolean mIsSendingData = false;

    private int mLoopCount = 0; // 失败更新次数
    private static final int MAX_LOOP_COUNT = 3;

    /**
     * The Handler binds to the Looper of the thread that constructs the receiver, so
     * mLoopRunnable, and the AsyncTask it starts, run on that thread.
     */
    private Handler mLoopHandler = new Handler();
    private Runnable mLoopRunnable = new Runnable() {
        @Override
        public void run() {
            new UserDataTask().execute();
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        // The flag is set only in onPreExecute. A broadcast that arrives during the pending delay
        // still gets through and reschedules the attempt.
        if (!mIsSendingData) {
            // 移动网络或wifi任一连接即可上报
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            boolean gprsIsOk = gprs != null && gprs.isConnected();
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            boolean wifiIsOk = wifi != null && wifi.isConnected();
            boolean networkIsAvaliable = gprsIsOk || wifiIsOk;

            if (networkIsAvaliable) {
                mLoopCount = 0;
                // Removing any pending runnable before posting keeps at most one attempt queued
                // when several broadcasts arrive close together. Resetting mLoopCount gives each
                // new connection a full set of retries.
                mLoopHandler.removeCallbacks(mLoopRunnable);
                mLoopHandler.postDelayed(mLoopRunnable, RETRY_DELAY_MILLISECONDS);

            } else {
                mLoopCount = 0;
                // Without a connection any queued attempt is cancelled, and the receiver waits for
                // the next broadcast.
                mLoopHandler.removeCallbacks(mLoopRunnable);
            }
        }

    }

    private static final int CONNECTION_TIMEOUT = 20000;
    private static final int SO_TIMEOUT = 20000 * 3;

    /**
     * Built once and shared by every DefaultHttpClient: 20 s to connect, and 60 s of socket
     * inactivity before a read fails.
     */
    private static HttpParams mHttpParams = getHttpParams();

    private static HttpParams getHttpParams() {
        HttpParams temp = new BasicHttpParams();
        temp.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECTION_TIMEOUT);
        temp.setParameter(CoreConnectionPNames.SO_TIMEOUT, SO_TIMEOUT);
        temp.setParameter("content-type", "application/octet-stream");
        return temp;
    }

    private class UserDataTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() { 
            super.onPreExecute();
            // Runs on the launching thread before doInBackground, which stops onReceive from
            // queuing another upload while this one runs.
            mIsSendingData = true;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            return postUserDataToServer();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            if (result) {
                onUserDataSucceed();
            } else {
                onUserDataFailed();
            }
        }
    }

    private void onUserDataFailed() {
        mIsSendingData = false;

        // 失败一次, 进行重新连接
        if (mLoopCount < MAX_LOOP_COUNT) {
            mLoopCount++;
            mLoopHandler.postDelayed(mLoopRunnable, RETRY_DELAY_MILLISECONDS);
        } else { // 大于最大重试次数

            mLoopCount = 0;
            // 设定下一次上报时间为1个小时
            USER_DATA_STEP_HOUR = 1;
            // The post time is recorded even though nothing was sent.
            UserDataUtil.setPostUserDataTime(mContext.getApplicationContext());

            ((UpdateUserDataService) mContext).unregisterUserDataReceiver();
        }
    }

    private void onUserDataSucceed() {
        mIsSendingData = false;
        // 设定下一次上报时间
        mLoopCount = 0;
        // The time is recorded before the result-code check, so every successful HTTP exchange
        // counts as a post.
        UserDataUtil.setPostUserDataTime(mContext.getApplicationContext());

        // 不需要重发, 下次以正常的方式上报
        if (mRetCode != 402002) {

            // 上报成功后, 当前累计的客户端动作清零, 用于后续记录
            UserDataUtil.clearUpdateDialogClickActionArrayRecord(mContext.getApplicationContext());
            UserDataUtil.clearDownloadResultArrayRecord(mContext.getApplicationContext());
        }

        USER_DATA_STEP_HOUR = 8;

        ((UpdateUserDataService) mContext).unregisterUserDataReceiver();
    }

    /**
     * Returns true only for an HTTP 200 reply whose body stream could be obtained; decode errors
     * after that are logged and do not change the result. An exception from execute leaves
     * response null, and the method returns false.
     */
    private boolean postUserDataToServer() {
        boolean ret = false;

        String url;
        // is oversea version.
        boolean oversea = Util.isOversea(mContext.getApplicationContext());

        // Util.isOversea chooses which of the two upload endpoints is used.
        if (oversea) {
            url = OVERSEA_POST_USER_DATA_URL;
        } else {
            url = POST_USER_DATA_URL;
        }

        HttpClient client = new DefaultHttpClient(mHttpParams);
        HttpPost post = new HttpPost(url);

        byte[] dataByte =Util.getUserDataRequest(mContext.getApplicationContext());
        ByteArrayEntity bae = new ByteArrayEntity(dataByte);
        
        post.setEntity(bae);

        HttpResponse response = null;
        try {
            response = client.execute(post);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (response != null) {
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                InputStream is = null;
                boolean isException = false;
                try {
                    is = response.getEntity().getContent();
                } catch (Exception e) {
                    e.printStackTrace();
                    isException = true;
                }

                if (is == null || isException) {
                    ret = false;
                } else {
                    ret = true;

                    try {
                        ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                        byte[] buff = new byte[128];
                        int rc = 0;
                        // Copies the body 128 bytes at a time until read returns -1 or 0, so the
                        // whole reply is collected before decoding.
                        while ((rc = is.read(buff, 0, buff.length)) > 0) {
                            swapStream.write(buff, 0, rc);
                        }
                        byte[] in2b = swapStream.toByteArray();

                        // result解码
                        Result result = (Result) CodecUtils.decode(in2b, Util.mCodec, Result.class);
                        mRetCode = result.getResultCode();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                ret = false;
            }
        }

        if (client != null) {
            // Releases the client's connections. It runs on every path because all exceptions
            // above are caught.
            client.getConnectionManager().shutdown();
        }
        return ret;

    }

}
