/*
 * Uploads one pending report over HTTP once connectivity broadcasts show a mobile or Wi-Fi
 * connection, and keeps day counts in SharedPreferences that decide when reports are due.
 * onReceive marks the instance as sending and calls startTask. That runs InfoRegistryTask when a
 * LogRequest was supplied and InfoTask for a raw InfoBuffer. Each task's onPostExecute calls
 * onInfoTaskSucceed or onInfoTaskFailed; failures are retried through mRetryHandler. The final
 * outcome casts the Context to InfoRegistryService to unregister this type, so the constructor's
 * Context has to be an InfoRegistryService.
 */
package com.mellario.theme3d.updater;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;
import android.telephony.TelephonyManager;

import com.skymarket.appstore.commons.codec.bean.BeanCodecSupportTLV;
import com.skymarket.appstore.commons.codec.bean.CodecUtils;
import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.theme3d.request.LogRequest;
import com.mellario.theme3d.response.LogResponse;
import com.mellario.theme3d.util.SharedPreferencesUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

public class InfoRegistry extends BroadcastReceiver {

    public static final short TYPE_BASIC = 0;
    public static final short TYPE_START = 1;
    public static final short TYPE_APP = 2;
    public static final short TYPE_MANUAL_APP = 3;

    /**
     * Milliseconds per day. Dividing epoch milliseconds by it gives whole days since the epoch,
     * and that day count is what the date preferences store; 172,800,000 ms gives day 2.
     */
    private static final int INTERVAL_DIVIDER = 1000 * 60 * 60 * 24;

    public static final String INFO_REGISTRY_URL = "http://apps.example:8888/appLog/appInfo";
    public static final String BASIC_REGISTRY_URL = "http://log.example:8888/mopolauncher/uploadLog";

    // SharedPreferences done.
    public static final String LOG_PREFERENCES = "log.preferences";
    public static final String HTTP = "http://";
    public static final String POST = "POST";
    public static final String GET = "GET";

    private static final int NETWORK_SUCCESS = 2000;
    /**
     * Five minutes between attempts. With RETRY_TIMES, the first and second failures each schedule
     * a retry and the third gives up, so at most three attempts run per send.
     */
    private static final int RETRY_DELAY = 1000 * 60 * 5;
    private static final int RETRY_TIMES = 2;

    private static final boolean ENABLE_LOG = true;

    /**
     * Shared by every client that getDefaultHttpClient creates: 60 s connect timeout and 120 s
     * read timeout.
     */
    private static HttpParams mParams = buildHttpParams(1000 * 60 * 2);

    private static final String TAG = "[Http_Client]";

    public boolean mIsFailedThisTime;
    public boolean mIsInfoRegistered;

    /**
     * True from a connected broadcast until the final success or give-up. While it is set,
     * onReceive returns at once, even for a disconnect broadcast that arrives while a retry is
     * pending.
     */
    private boolean mIsSending;

    /**
     * One holder is passed to every task run, so each retry resends the same context, url and
     * payload.
     */
    private DoInBackgroundParam mBackgroundParam = new DoInBackgroundParam();
    private boolean mGprsOk, mWifiOk;

    private int mRetryTimes;
    /**
     * new Handler() binds to the looper of the thread that constructs this object; retries run
     * there, and each one starts a fresh AsyncTask.
     */
    private Handler mRetryHandler = new Handler();

    public short mType;

    private Runnable mRetryRunnable = new Runnable() {

        @Override
        public void run() {
            startTask();
        }

    };

    /**
     * Set by InfoTask: 0 when mobile is not connected, 1 for the listed 2G types or an unknown
     * type, and 3 for any other mobile type.
     */
    private short mConnectionType = 0;

    /**
     * TYPE_BASIC posts to BASIC_REGISTRY_URL, and the other three types post to INFO_REGISTRY_URL.
     * For TYPE_MANUAL_APP the manual-check day is stamped here, before any upload is tried.
     */
    InfoRegistry(Context context, short type, InfoBuffer sendData) {
        mBackgroundParam.context = context;
        mBackgroundParam.url = BASIC_REGISTRY_URL;
        if (type == TYPE_START || type == TYPE_APP || type == TYPE_MANUAL_APP) {
            mBackgroundParam.url = INFO_REGISTRY_URL;
        }

        mType = type;
        mBackgroundParam.sendData = sendData;
        mBackgroundParam.registry = this;
        mIsInfoRegistered = false;

        if (mType == TYPE_MANUAL_APP) { // 强制上传要设置时间
            setLastManualCheckDate(mBackgroundParam.context, System.currentTimeMillis());
        }

        ULog.k(ENABLE_LOG, TAG, "InfoRegistry creator");
    }

    /**
     * Same setup as the buffer constructor, but storing a LogRequest, which makes startTask choose
     * InfoRegistryTask.
     */
    public InfoRegistry(Context context, short type, LogRequest request) {
        mBackgroundParam.context = context;
        mBackgroundParam.url = BASIC_REGISTRY_URL;
        if (type == TYPE_START || type == TYPE_APP || type == TYPE_MANUAL_APP) {
            mBackgroundParam.url = INFO_REGISTRY_URL;
        }

        mType = type;
        mBackgroundParam.request = request;
        mBackgroundParam.registry = this;
        mIsInfoRegistered = false;

        if (mType == TYPE_MANUAL_APP) { // 强制上传要设置时间
            setLastManualCheckDate(mBackgroundParam.context, System.currentTimeMillis());
        }

        ULog.k(ENABLE_LOG, TAG, "InfoRegistry creator");
    }

    /**
     * False when there is no connectivity service or no active network.
     */
    public static boolean checkNetwork(Context context) {
        NetworkInfo network = getActiveNetworkInfo(context);
        if (network != null) {
            return network.isAvailable();
        }

        return false;
    }

    /**
     * The connect timeout is fixed at 60 s, and a readTimeout of 0 or less leaves the socket
     * timeout unset. The second Content-Type call replaces the first value stored under that name.
     */
    public static HttpParams buildHttpParams(int readTimeout) {
        HttpParams temp = new BasicHttpParams();
        //联接超时
        temp.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 1000 * 60);
        //读取超时
        if (readTimeout > 0) {
            temp.setParameter(CoreConnectionPNames.SO_TIMEOUT, readTimeout);
        }

        temp.setParameter("Content-Type", "text/html; charset=UTF-8");
        temp.setParameter("Accept", "*/*");
        temp.setParameter("User-Agent", "Android");
        temp.setParameter("Accept-Language", "zh-CN");
        temp.setParameter("Connection", "Keep-Alive");
        temp.setParameter("Content-Type", "application/octet-stream");
        temp.setParameter("Pragma", "no-cache");

        return temp;
    }

    /**
     * called by backgroundTask. <br/>
     * Try to retry until RETRY_TIMES.
     */
    void onInfoTaskFailed() {
        ULog.k(ENABLE_LOG, TAG, "retry times:" + mRetryTimes);
        // Trace with RETRY_TIMES 2: counts 0 and 1 each schedule a retry and increment. At count 2
        // the instance gives up, clears mIsSending so broadcasts are handled again, and
        // unregisters.
        if (mRetryTimes < RETRY_TIMES) {

            mRetryHandler.postDelayed(mRetryRunnable, RETRY_DELAY);
            mRetryTimes++;
        } else {
            ULog.k(ENABLE_LOG, TAG, "failed and retry failed! unregister listener:" + mType);
            mIsFailedThisTime = true;
            mIsSending = false;

            ((InfoRegistryService) mBackgroundParam.context).unregisterInfoRegistry(mType);
        }
    }

    /**
     * called by backgroundTask. <br/>
     * sent succeed.
     */
    void onInfoTaskSucceed() {
        ULog.k(ENABLE_LOG, TAG, "succeed! unregister listener:" + mType);
        // Only TYPE_BASIC sets basic_logged, and only the other three types stamp the last check
        // day; every success clears the feedback upload flag.
        if (mType == TYPE_BASIC) {
            setBasicInfoRegistered(mBackgroundParam.context, true);
        }

        mIsInfoRegistered = true;
        mIsSending = false;

        ((InfoRegistryService) mBackgroundParam.context).unregisterInfoRegistry(mType);
        if (mType == TYPE_START || mType == TYPE_APP || mType == TYPE_MANUAL_APP) {
            setLastCheckDate(mBackgroundParam.context, System.currentTimeMillis());
        }

        SharedPreferencesUtil.setFeedBackUpload(mBackgroundParam.context, false);
    }

    /**
     * Get the default http client. <br/>
     * <li> connection timeout is 60s.
     * <li> read timeout is 120s.
     *
     * @return http client.
     */
    public static HttpClient getDefaultHttpClient() {
        return new DefaultHttpClient(mParams);
    }

    /**
     * Send the byteArray to WEB. You should make sure that network is available before
     * call this method.
     *
     * @param url       url will send to.
     * @param sendData  content of byteArray.
     * @return true if succeed, else false.
     */
    public static boolean sendBufToWeb(Context context, String url, InfoBuffer sendData) {
        boolean ret = false;

        HttpClient httpClient = getDefaultHttpClient();
        HttpPost nodePost = new HttpPost(url);

        nodePost.setEntity(new ByteArrayEntity(sendData.getData()));

        HttpResponse httpresponse = null;
        try {
            httpresponse = httpClient.execute(nodePost);
        } catch (Exception e) {
            // The client is shut down here and nulled, so the shutdown at the end is skipped;
            // httpresponse stays null, so the status checks are skipped as well.
            httpClient.getConnectionManager().shutdown();
            httpClient = null;
            ret = false;
        }
        if (httpresponse != null) {
            int respCode = httpresponse.getStatusLine().getStatusCode();

            if (respCode == HttpStatus.SC_OK) {
                ret = true;

                InputStream is = null;
                try {
                    is = httpresponse.getEntity().getContent();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    ret = false;
                } catch (IOException e) {
                    e.printStackTrace();
                    ret = false;
                }

                if (ret && is != null) {
                    AppUpdater.parseAndRecordUpdateResponse(context, is);

                    // Reads the static code left by the parse call just above; any code other than
                    // 2000 turns a 200 reply into a failure.
                    if (InfoResolver.update_resp_code != NETWORK_SUCCESS) {
                        ret = false;
                    }
                }
            }

            ULog.k(ENABLE_LOG, TAG, "respCode:" + respCode + " server_resp:"
                    + InfoResolver.update_resp_code);
        }

        if (httpClient != null) {
            httpClient.getConnectionManager().shutdown();
        }

        return ret;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return null;
        }

        NetworkInfo active = connectivity.getActiveNetworkInfo();
        if (active == null) {
            return null;
        }
        return active;
    }

    /**
     * Start sending data when network is becoming available.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Ignores every broadcast while a send or its retries are in progress.
        if (mIsSending == true) return;

        boolean connected = false;

        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo gprs = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        // Kept in fields because InfoTask reads mGprsOk on its background thread to pick
        // mConnectionType.
        mGprsOk = gprs != null && gprs.isConnected();
        mWifiOk = wifi != null && wifi.isConnected();
        connected = mGprsOk || mWifiOk;

        if (connected == false) {
            ULog.k(ENABLE_LOG, TAG, "network down!");

            // Drops any scheduled retry and resets the count, so the next connection gets the full
            // retry allowance; the receiver stays registered so it hears when the network returns.
            mRetryHandler.removeCallbacks(mRetryRunnable);
            mRetryTimes = 0;

            // do not unregisterReceiver
        } else {
            ULog.k(ENABLE_LOG, TAG, "network connected, start sending data!");

            mIsSending = true;
            startTask();
        }
    }

    private void startTask() {
        // When a LogRequest is present it takes precedence over sendData.
        if (mBackgroundParam.request != null) {
            new InfoRegistryTask().execute(mBackgroundParam);
        } else {
            new InfoTask().execute(mBackgroundParam);
        }
    }

    /**
     * Get the value whether basic info has been registered.
     */
    public static boolean getBasicInfoRegistered(Context context) {
        boolean registered = context.getSharedPreferences(LOG_PREFERENCES, Context.MODE_PRIVATE)
                .getBoolean("basic_logged", false);
        return registered;
    }

    /**
     * Set basic info registered.
     */
    public static void setBasicInfoRegistered(Context context, boolean set) {
        SharedPreferences sp = context.getSharedPreferences(LOG_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putBoolean("basic_logged", set);
        editor.commit();
    }

    /**
     * Get the last check date.
     */
    public static long getLastCheckDate(Context context) {
        // The stored value is a day count written by setLastCheckDate, not milliseconds; it is 0
        // when never set.
        long lastDate = context.getSharedPreferences(LOG_PREFERENCES, Context.MODE_PRIVATE)
                .getLong("last_log_date", 0);
        ULog.k(ENABLE_LOG, TAG, "getLastCheckDate:" + lastDate);

        return lastDate;
    }

    /**
     * Set the last check date to the param
     */
    public static void setLastCheckDate(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(LOG_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        // Stores whole days, so several uploads on the same day store the same value.
        editor.putLong("last_log_date", time / INTERVAL_DIVIDER);
        ULog.k(ENABLE_LOG, TAG, "setLastCheckDate:" + time / INTERVAL_DIVIDER);
        editor.commit();
    }

    /**
     * Always returns 0 and does not read the check_interval preference.
     */
    static int getCheckInterval(Context context) {
        int interval = 0;
        return interval;
    }

    public static void setCheckInterval(Context context, int interval) {
        SharedPreferences sp = context.getSharedPreferences(LOG_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putInt("check_interval", interval);
        editor.commit();
    }

    /**
     * Get the last manually check date.
     */
    public static long getLastManualCheckDate(Context context) {
        long lastManualDate = context.getSharedPreferences(LOG_PREFERENCES, Context.MODE_PRIVATE)
                .getLong("last_manual_log_date", 0);
        return lastManualDate;
    }

    /**
     * Set the last manually check date to the param
     */
    public static void setLastManualCheckDate(Context context, long time) {
        SharedPreferences sp = context.getSharedPreferences(LOG_PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        editor.putLong("last_manual_log_date", time / INTERVAL_DIVIDER);
        editor.commit();
    }

    static int getManualCheckInterval(Context context) {
        int interval = 0;
        return interval;
    }

    /**
     * Whether AppInfo should be logged: true when at least the check interval (in days)
     * has passed since the last upload time stored in prefs.
     */
    public static boolean shouldLogAppInfo(Context context) {
        boolean should = true;
        ULog.k(ENABLE_LOG, TAG, "shouldLogAppInfo...:" + System.currentTimeMillis());
        // Because getCheckInterval returns 0, any day difference is >= 0, so this branch is always
        // taken and the method returns true.
        if (Math.abs(System.currentTimeMillis() / INTERVAL_DIVIDER
                - getLastCheckDate(context)) >= getCheckInterval(context)) {
            ULog.k(ENABLE_LOG, TAG, "       yes");
            should = true;
        } else {
            ULog.k(ENABLE_LOG, TAG, "       no");
            should = false;
        }

        return should;
    }

    public static boolean allowManualLogAppInfo(Context context) {
        // Strict > against an interval of 0, so this is true only on a later day than the stored
        // one: stored day 2 gives false on day 2 and true on day 3. Day numbers come from integer
        // division of epoch milliseconds, so they change at UTC midnight.
        if (System.currentTimeMillis() / INTERVAL_DIVIDER
                - getLastManualCheckDate(context) > getManualCheckInterval(context))
            return true;
        else
            return false;
    }

    /**
     * Carries the inputs for both task types; each constructor sets only one of request or
     * sendData and leaves the other null.
     */
    private class DoInBackgroundParam {
        Context context;
        String url;

        LogRequest request;
        InfoBuffer sendData;
        InfoRegistry registry;
    }

    /**
     * Do http-post request in doInBackground()
     */
    class InfoTask extends AsyncTask<DoInBackgroundParam, Integer, Boolean> {
        DoInBackgroundParam mParam;

        @Override
        protected void onPostExecute(Boolean sent) {
            if (sent) {
                ULog.k(ENABLE_LOG, TAG, "sending data succeed!");
                mParam.registry.onInfoTaskSucceed();
            } else {
                ULog.k(ENABLE_LOG, TAG, "sending data failed...");
                mParam.registry.onInfoTaskFailed();
            }
        }

        @Override
        protected Boolean doInBackground(DoInBackgroundParam... params) {
            boolean ret = false;

            mParam = params[0];

            // Uses mGprsOk from the last onReceive, so Wi-Fi alone gives type 0; when no
            // TelephonyManager is available, the previous value is kept.
            if (mGprsOk) {
                TelephonyManager tm = (TelephonyManager) mParam.context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    int type = tm.getNetworkType();
                    switch (type) {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            // 2G networks
                            mConnectionType = 1;
                            break;
                        default:
                            mConnectionType = 3;
                            break;
                    }
                }
            } else {
                mConnectionType = 0;
            }

            try {
                // Exceptions from the send are caught here, so onPostExecute sees false and the
                // retry path runs.
                ret = sendBufToWeb(mParam.context, mParam.url, mParam.sendData);
            } catch (Exception e) {
                ret = false;
                ULog.k(ENABLE_LOG, TAG, "background inforegister:" + e);
            }

            return ret;
        }

    }

    public static final BeanCodecSupportTLV codec = new BeanCodecSupportTLV();



    /**
     * Do http-post request in doInBackground()
     */
    class InfoRegistryTask extends AsyncTask<DoInBackgroundParam, Void, LogResponse> {

        private Exception exception;

        DoInBackgroundParam mParam;


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected LogResponse doInBackground(DoInBackgroundParam... params) {

            mParam = params[0];

            HttpClient httpClient = getDefaultHttpClient();
            try {
                // Posts to BASIC_REGISTRY_URL directly, whatever url the constructor chose.
                HttpPost httpPost = new HttpPost(BASIC_REGISTRY_URL);
                ULog.k(ENABLE_LOG, TAG, " request=" + mParam.request.toString());
                // Encodes the request with the shared codec; the reply bytes are decoded with the
                // same codec into a LogResponse.
                byte[] requetByte = CodecUtils.encode(mParam.request, codec);
                httpPost.setEntity(new ByteArrayEntity(requetByte));
                InputStream inputStream = httpClient.execute(httpPost).getEntity().getContent();
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                byte[] buff = new byte[100]; //buff用于存放循环读取的临时数据
                int rc;
                // Reads the whole body in chunks of up to 100 bytes until read reports end of
                // stream.
                while ((rc = inputStream.read(buff, 0, 100)) > 0) {
                    swapStream.write(buff, 0, rc);
                }
                inputStream.close();

                byte[] responseBytes = swapStream.toByteArray(); //转换之后的结果
                LogResponse response = (LogResponse) CodecUtils.decode(responseBytes, codec, LogResponse.class);
                ULog.k(ENABLE_LOG, TAG, " errorcode=" + response.getResult().getErrorCode() + "   errormessage=" + response.getResult().getErrorMessage());
                return response;

            } catch (Exception e) {
                // Any failure in encoding, networking or decoding is stored and null is returned;
                // the finally block shuts the client down in every case.
                this.exception = e;
                e.printStackTrace();
            } finally {
                httpClient.getConnectionManager().shutdown();
            }

            return null;
        }

        protected void onPostExecute(LogResponse feedback) {

            super.onPostExecute(feedback);

            // Only error code 200 counts as success. Codes 402001 and 402002, any other code, a
            // null result or a stored exception all go to onInfoTaskFailed and so to the retry
            // path.
            if (this.exception == null) {
                ULog.k(ENABLE_LOG, TAG, " errorcode=" + feedback.getResult().getErrorCode());
                if (feedback.getResult() != null) {
                    if (feedback.getResult().getErrorCode() == 200) {
                        mParam.registry.onInfoTaskSucceed();
                    } else if (feedback.getResult().getErrorCode() == 402001) {
                        mParam.registry.onInfoTaskFailed();
                    } else if (feedback.getResult().getErrorCode() == 402002) {
                        mParam.registry.onInfoTaskFailed();
                    } else {
                        mParam.registry.onInfoTaskFailed();
                    }
                } else {
                    mParam.registry.onInfoTaskFailed();
                }
            } else {
                mParam.registry.onInfoTaskFailed();
            }


        }
    }

}
