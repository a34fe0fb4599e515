/*
 * Uploads stored launcher user-action and error records when a broadcast arrives while mobile or
 * Wi-Fi is connected. onReceive posts a runnable that sets mIsSendingData and runs
 * launcherUserDataTask. In the background the task reads the records, requests a session id and
 * saves it, then posts the records as zipped JSON inside an encoded request. onPostExecute calls
 * onLauncherDataSucceed or onLauncherDataFailed, and the failure path reposts the runnable until
 * mLoopCount reaches MAX_LOOP_COUNT. Both end paths record the post time and ask the owning
 * UpdateUserDataService, which the constructor's context must be, to unregister this receiver.
 */
package com.mellario.skyappselfupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Handler;

import com.skymarket.appstore.commons.codec.bean.CodecUtils;
import com.mellario.json.JSONArray;
import com.mellario.json.JSONException;
import com.mellario.json.JSONObject;
import com.mellario.skyappselfupdate.tlv.request.SessionBaseRequest;
import com.mellario.skyappselfupdate.tlv.request.ZipUtil;
import com.mellario.skyappselfupdate.tlv.respone.LauncherRespone;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LauncherDataReceiver extends BroadcastReceiver {
	/**
	 * Built once for the class and shared by every client it creates. getHttpParams runs while
	 * this field initializes, yet it still sees both timeouts because those are compile-time
	 * constants.
	 */
	private static HttpParams mHttpParams = getHttpParams();
	public static final String POST_USER_DATA_URL = "http://log.example:8888/appLog/clientLog";
	public static final String OVERSEA_POST_USER_DATA_URL = "http://global.example:80/appLog/clientLog";
	public static final String POST_USER_DATA_URL_SESSION = "http://log.example:8888/mis/sessionId";
	public static final String OVERSEA_POST_USER_DATA_URL_SESSION = "http://global.example:80/mis/sessionId";
	
	/**
	 * Static and mutable: onLauncherDataFailed sets it to 1 after the last retry and
	 * onLauncherDataSucceed sets it back to 8.
	 */
	public static int USER_DATA_STEP_HOUR = 8; //上报发送数据的时间间隔
	/**
	 * With mLoopCount starting at 0, failures 1 to 3 each repost the runnable and raise it to 3,
	 * so the fourth failed attempt gives up.
	 */
	private static final int MAX_LOOP_COUNT = 3;  //上传发送数据的最大失败次数
	
	/**
	 * Overwritten by the decoded server result in postLauncherData; if decoding fails it keeps its
	 * previous value, and only 2000 makes the success path clear the stored records.
	 */
	private int mLauncherRetCode = 200;
	private static final int CONNECTION_TIMEOUT = 20000;
	private static final int SO_TIMEOUT = 60000;
	/**
	 * onReceive does nothing while this is true; the runnable sets it and both result handlers
	 * clear it.
	 */
	private boolean mIsSendingData = false;
	private Context mContext;
	private int mLoopCount = 0;
	/**
	 * Bound to the looper of the thread that constructs the receiver, so the runnable and the
	 * task's execute call run there.
	 */
	private Handler mLoopHandler = new Handler();
	private Runnable mLoopLauncherRunnable = new Runnable() {

		@Override
		public void run() {
			mIsSendingData = true;
			new launcherUserDataTask().execute();
		}
	};

	private static HttpParams getHttpParams() {
		final HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
		params.setParameter("content-type", "application/octet-stream");
		return params;
	}

	public LauncherDataReceiver(Context context) {
		mContext = context;
	}
	
	private void onLauncherDataFailed()
	{
		mIsSendingData = false;
		if(mLoopCount < MAX_LOOP_COUNT)
		{
			mLoopCount++;
			mLoopHandler.postDelayed(mLoopLauncherRunnable, 10);
		}else
		{
			mLoopCount = 0;
			// Giving up still records the post time and sets USER_DATA_STEP_HOUR to 1 before the
			// receiver is dropped.
			USER_DATA_STEP_HOUR = 1;
			LauncherDataUtil.setPostLauncherDataTime(mContext.getApplicationContext());
			((UpdateUserDataService)mContext).unregisterLauncherDataReceiver();
		}
	}
	
	private void onLauncherDataSucceed()
	{
		mIsSendingData = false;
		mLoopCount = 0;
		LauncherDataUtil.setPostLauncherDataTime(mContext.getApplicationContext());
		// Only a server result of 2000 clears the stored records; any other code on a successful
		// post keeps them.
		if(mLauncherRetCode == 2000)
		{
			LauncherDataUtil.clearLauncherUserDataRecord(mContext);
		}
		USER_DATA_STEP_HOUR = 8;
		((UpdateUserDataService)mContext).unregisterLauncherDataReceiver();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(!mIsSendingData)
		{
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			boolean gprsIsOk = false;
			boolean wifiIsOk = false;
			NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (gprs != null && gprs.isConnected()) {
				gprsIsOk = true;
			}
			NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null && wifi.isConnected()) {
				wifiIsOk = true;
			} 
			// Resetting the count and removing any queued runnable before posting means repeated
			// connectivity broadcasts schedule a single attempt with a fresh retry budget.
			if ((gprsIsOk || wifiIsOk)) {
				mLoopCount = 0;
				mLoopHandler.removeCallbacks(mLoopLauncherRunnable);
				mLoopHandler.postDelayed(mLoopLauncherRunnable, 10);
			}else
			{
				// With no connection, a queued retry is cancelled and not rescheduled here.
				mLoopCount = 0;
				mLoopHandler.removeCallbacks(mLoopLauncherRunnable);
			}
		}
	}

	/**
	 * The session id comes from the preferences that postLauncherDataGetSessionID writes, or is
	 * empty if none was saved. Records are wrapped as {"json": [...]}, turned into UTF-8 bytes,
	 * zipped into the request data and encoded with Util.mLauncherCodec. An encode failure is
	 * printed and null is returned.
	 */
	public byte[] getLauncherDataByte(ArrayList<LauncherDataEventTime> arrayList,Context context) throws Exception {
		SharedPreferences sp = context.getSharedPreferences("LauncherData.preferences", Context.MODE_PRIVATE);

		SessionBaseRequest br = new SessionBaseRequest();
		br.setSession(sp.getString("SESSION_ID", ""));
		br.setChannelID(Util.getChannelId(context));
		br.setStoreId(0);
		br.setClintType((short) 0x33);

		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < arrayList.size(); i++) {
			JSONObject obj = getLauncherDataJson(arrayList.get(i), context,br.getSesionId());
			if (obj != null)
				jsonArray.put(obj);
		}

		JSONObject json = new JSONObject();
		json.put("json", jsonArray);
		br.setData(ZipUtil.zip((json.toString().getBytes("utf-8"))));

		byte[] req = null;
		try {
			req = CodecUtils.encode(br, Util.mLauncherCodec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}

	private class launcherUserDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			ArrayList<LauncherDataEventTime> arrayList = Util.ReadArrayListFromSharePreference(mContext);
			Boolean isPostLauncherDataSucceed = false;
			// A null or empty record list skips both requests and returns false, which
			// onPostExecute treats as a failure and so starts the retry path.
			if(arrayList != null &&arrayList.size() > 0)
			{
				// The session request runs first so getLauncherDataByte reads the new id; if it
				// fails, the previously saved id, if any, is sent.
				postLauncherDataGetSessionID(mContext);
				isPostLauncherDataSucceed = postLauncherData(arrayList, mContext);
			}
			return isPostLauncherDataSucceed;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result)
				onLauncherDataSucceed();
			else
				onLauncherDataFailed();
		}
	}

	private void postLauncherDataGetSessionID(Context context)
	{
		String url = null;
		if (Util.isOversea(context))
			url = OVERSEA_POST_USER_DATA_URL_SESSION;
		else
			url = POST_USER_DATA_URL_SESSION;
		HttpClient httpClient = new DefaultHttpClient(mHttpParams);
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new ByteArrayEntity(Util.getSessionIDRequest(mContext.getApplicationContext())));
		} catch (Exception e1) {
			e1.printStackTrace();
			return;
		}
		
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only a 200 status whose decoded result is 2000 replaces the saved session id; every
			// other outcome leaves it as it was.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				InputStream is = null;
				try {
					is = httpResponse.getEntity().getContent();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(is != null)
				{
					try{
						ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
						byte[] buff = new byte[1024]; 
						int rc = 0;
						// Reads the body in 1024-byte chunks until read returns 0 or -1.
						while ((rc = is.read(buff, 0, buff.length)) > 0) {  
							swapStream.write(buff, 0, rc);  
						}  
						byte[] in2b = swapStream.toByteArray();  
						LauncherRespone respone = (LauncherRespone) CodecUtils.decode(in2b, Util.mLauncherCodec, LauncherRespone.class);
						if(respone.getResult() == 2000)
						{
							putSessionIdXml(respone.getSessionID(), mContext);
						}
					}
					catch (Exception e) {
						e.printStackTrace();
					}
					finally {
						try { is.close(); } catch (Exception e) { }
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Each call creates its own client, and shutting down its connection manager here
			// releases it on every path once the request block is entered.
			httpClient.getConnectionManager().shutdown();
		}

	}

	/**
	 * Posts launcher user data to the server.
	 */
	private boolean postLauncherData(ArrayList<LauncherDataEventTime> arrayList,Context context) {
		String url = null;
		if (Util.isOversea(context))
			url = OVERSEA_POST_USER_DATA_URL;
		else
			url = POST_USER_DATA_URL;
		boolean ret = false;
		HttpClient httpClient = new DefaultHttpClient(mHttpParams);
		HttpPost httpPost = new HttpPost(url);
		try {
			httpPost.setEntity(new ByteArrayEntity(getLauncherDataByte(arrayList, context)));
		} catch (Exception e1) {
			e1.printStackTrace();
			return false;
		}
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse != null) {
				int statusCode = httpResponse.getStatusLine().getStatusCode();
				if (statusCode == HttpStatus.SC_OK) {
					InputStream is = null;
					boolean isException = false;
					try {
						is = httpResponse.getEntity().getContent();
					} catch (Exception e) {
						e.printStackTrace();
						isException = true;
					}
					if(is == null || isException)
					{
						ret = false;
					}else
					{
						ret = true;
						try{
							ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
							byte[] buff = new byte[128]; 
							int rc = 0;
							while ((rc = is.read(buff, 0, buff.length)) > 0) {  
								swapStream.write(buff, 0, rc);  
							}  
							byte[] in2b = swapStream.toByteArray();
							LauncherRespone result = (LauncherRespone) CodecUtils.decode(in2b, Util.mLauncherCodec, LauncherRespone.class);
							mLauncherRetCode = result.getResult();
							
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						finally {
							try { is.close(); } catch (Exception e) { }
						}
					}
				}else
				{
					ret = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}

	/**
	 * Writes the id under SESSION_ID in LauncherData.preferences, the same file and key that
	 * getLauncherDataByte reads.
	 */
	private void putSessionIdXml(String respsnse,Context context) {
		SharedPreferences sp = context.getSharedPreferences("LauncherData.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("SESSION_ID", respsnse);
		edit.commit();
	}

	/**
	 * A record with a non-null error reason becomes a desktop.system.error entry carrying the
	 * reason and time. Any other record becomes a desktop.user.action entry with device, network
	 * and action fields. A JSONException is printed and the partly filled object is still
	 * returned.
	 */
	private JSONObject getLauncherDataJson(LauncherDataEventTime launcherData,Context context,String sessionID)throws Exception {
		JSONObject jsonObject = null;
		try {
			if (launcherData.getErrorReason() != null) {
				jsonObject = new JSONObject();
				jsonObject.put("@LogCategory", "desktop.system.error");
				jsonObject.put("SESSION_ID", sessionID);
				jsonObject.put("type", "");
				jsonObject.put("error_desc",launcherData.getErrorReason());
				jsonObject.put("time",launcherData.getAccessTime());

			} else {
				jsonObject = new JSONObject();
				jsonObject.put("@LogCategory", "desktop.user.action");
				jsonObject.put("SESSION_ID", sessionID);
				jsonObject.put("imsi", Util.getImsi(mContext));
				jsonObject.put("imei", Util.getImei(mContext));
				jsonObject.put("network_type", Util.getNetType(mContext));
				jsonObject.put("network_status",Util.checkNetworkStatus(mContext));
				jsonObject.put("network_type", Util.getNetWorkStats(mContext));
				jsonObject.put("action_type", launcherData.getActionType());
				jsonObject.put("action_style",launcherData.getActionStyle());
				jsonObject.put("action_content",launcherData.getActionContent());
				jsonObject.put("access_time", launcherData.getAccessTime());
			}
		} catch (JSONException e) {
			e.printStackTrace();
			
		}
		return jsonObject;
	}

}
