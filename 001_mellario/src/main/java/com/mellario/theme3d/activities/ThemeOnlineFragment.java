/*
 * Fetches the list of online themes from a server and shows it, swapping between a loading
 * spinner, a network panel, a no-content panel and the list. onCreateView sizes the list and
 * buttons to the screen width, then either starts a RequestThemeListTask or shows the network
 * panel when no connection is found. The task builds a ThemeListRequest from screen size, device
 * identifiers, launcher data and a channel string read from an asset, encodes it with the shared
 * TLV codec, posts it and decodes the reply. A successful reply that carries themes is serialized
 * to private storage and its update time saved, so a later successful reply with no theme list is
 * answered from that cached copy. onPostExecute marks each theme as downloaded, free or paid and
 * refills the shared themes list, while onVisibilityChanged and the retry button reload only while
 * that list is empty and no load is running.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.skymarket.appstore.commons.codec.bean.BeanCodecSupportTLV;
import com.skymarket.appstore.commons.codec.bean.CodecUtils;
import com.mellario.launcher3d.pbc.util.FileUtil;
import com.mellario.theme3d.R;
import com.mellario.theme3d.adapter.OnlineThemeListViewAdapter;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeConstants;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.OnListChangedListener;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.request.ThemeListRequest;
import com.mellario.theme3d.response.ThemeInfoResponse;
import com.mellario.theme3d.response.ThemeInfoResponse.State;
import com.mellario.theme3d.response.ThemeListResponse;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.NetworkUtil;
import com.mellario.theme3d.util.SharedPreferencesUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * Implements the pager visibility callback so that the page becoming visible can start the first
 * load.
 */
public class ThemeOnlineFragment extends Fragment implements ThemeMgrActivity.ViewPagerVisibilityListener {
	private static final String TAG = "Theme-ThemeOnlineFragment";
	private ConnectivityManager mConnectivityManager;
	private DisplayMetrics mDisplayMetrics;
	private ListView mListView;
	private OnlineThemeListViewAdapter mListViewAdapter;
	/**
	 * Handed to the adapter once in onCreateView and then cleared and refilled in place, so
	 * notifyDataSetChanged is enough for the list to show new contents.
	 */
	private ArrayList<ThemeInfoResponse> themes = new ArrayList<ThemeInfoResponse>();
	private RelativeLayout mLinearLayoutNetwork;
	private LinearLayout mLinearLayoutNoContent;
	private Button mButtonSettingNetwork;
	/**
	 * One static codec serves both encoding the request and decoding the reply.
	 */
	private static final BeanCodecSupportTLV codec =
            new BeanCodecSupportTLV();
	private LinearLayout mLoadingLinearLayout;
	private ImageView mLoadingImageView;
	private RotateAnimation mRotateAnimation;
	private Button mButtonRetry;
	/**
	 * Static flag set through setNotificationIn and read when the view is created.
	 */
	public static boolean isNotificationIn = false;
	
	private RequestThemeListTask mRequestThemeListTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mConnectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

		mDisplayMetrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		
		// Spins the loading image about its own centre (0.5 of its width and height), one full
		// turn per 500 ms, repeating until onPostExecute cancels it; the linear interpolator keeps
		// the speed even.
		mRotateAnimation = new RotateAnimation(0.0f, 360.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnimation.setRepeatMode(Animation.RESTART);
		mRotateAnimation.setInterpolator(new LinearInterpolator());
		mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		mRotateAnimation.setDuration(500);
		mRotateAnimation.setFillAfter(false);
		mRotateAnimation.setFillBefore(false);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background thread and makes AsyncTask call onCancelled
		// instead of onPostExecute, so no view updates arrive after the fragment is destroyed.
		if (mRequestThemeListTask != null && !mRequestThemeListTask.isCancelled()) {
			mRequestThemeListTask.cancel(true);
			Log.e(TAG, "ondestory cancle");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.theme_online, null);
		mListView = (ListView) view.findViewById(R.id.listView1);
		int rawWidth = ThemeApplication.getInstance().getResources().getDisplayMetrics().widthPixels; 
		// Divider is a twelfth of the screen width, e.g. 720 px wide gives 60 px.
		mListView.setDividerHeight(rawWidth /4 / 3);
		
		mListViewAdapter = new OnlineThemeListViewAdapter(this.getActivity());
		mListViewAdapter.setThemes(themes);
		mListView.setAdapter(mListViewAdapter);
		mLoadingImageView = (ImageView) view.findViewById(R.id.imageview_loading);
		mLoadingLinearLayout = (LinearLayout) view.findViewById(R.id.linearlayout_loading);
		
		mButtonSettingNetwork = (Button) view.findViewById(R.id.settting_network);
		
		// The cast requires the button's parent to be a LinearLayout; any other parent throws
		// ClassCastException here.
		LayoutParams lp =  (LayoutParams) mButtonSettingNetwork.getLayoutParams();
		// Integer arithmetic truncates each step: at 720 px, 720*14/100 is 100 and 720/4/6 is 30,
		// so the margin is 70 and the width 244.
		lp.leftMargin = rawWidth * 14 /100 - rawWidth / 4 / 6;
		lp.width = rawWidth * 34/100;
		
		mButtonSettingNetwork.setLayoutParams(lp);
		
		
		mButtonRetry = (Button) view.findViewById(R.id.settting_try);
		lp =  (LayoutParams) mButtonRetry.getLayoutParams();
		lp.leftMargin = rawWidth * 4 /100;
		lp.width = rawWidth * 34/100;
		mButtonRetry.setLayoutParams(lp);
		
		mButtonRetry.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reuses the visibility path, so a retry does nothing while themes are already
				// shown or a load is running.
				onVisibilityChanged(true);
			}
		});
		
		mButtonSettingNetwork.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent wifiSettingsIntent= 
				        new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				ThemeOnlineFragment.this.startActivity(wifiSettingsIntent);
			}
		});
		
		
		mLinearLayoutNetwork = (RelativeLayout) view.findViewById(R.id.linearLayout_network);
		mLinearLayoutNoContent = (LinearLayout) view.findViewById(R.id.linearLayout_nocontent);
		if (isNotificationIn && !NetworkUtil.isNetworkAvailable(mConnectivityManager)) {
			mRequestThemeListTask = new RequestThemeListTask();
			mRequestThemeListTask.execute();
		} 
		// While the task runs, only the loading panel is visible; onPostExecute decides which
		// panel replaces it.
		if (NetworkUtil.isNetworkAvailable(mConnectivityManager)) {
			mLinearLayoutNetwork.setVisibility(View.GONE);
			mLinearLayoutNoContent.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);
			mLoadingLinearLayout.setVisibility(View.VISIBLE);
			mLoadingImageView.startAnimation(mRotateAnimation);
			mRequestThemeListTask = new RequestThemeListTask();
			mRequestThemeListTask.execute();
			
		} else {
			mLinearLayoutNetwork.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
			mLoadingLinearLayout.setVisibility(View.GONE);
		}
		return view;
	}
	
	public static void setNotificationIn(boolean isIn) {
		isNotificationIn = isIn;
	}
	
	/**
	 * Guards against starting a second task; each task flips it on in onPreExecute and off in
	 * onPostExecute.
	 */
	private boolean isLoading = false;
	@Override
	public void onVisibilityChanged(boolean visible) {
		if(visible && themes.size()==0 && !isLoading) {
			if (NetworkUtil.isNetworkAvailable(mConnectivityManager)) {
				mLinearLayoutNetwork.setVisibility(View.GONE);
				mLinearLayoutNoContent.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mLoadingLinearLayout.setVisibility(View.VISIBLE);
				mLoadingImageView.startAnimation(mRotateAnimation);
				mRequestThemeListTask = new RequestThemeListTask();
				mRequestThemeListTask.execute();
				
			} else {
				mLinearLayoutNetwork.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mLoadingLinearLayout.setVisibility(View.GONE);
			}
		} else {
			LogUtil.log("dont load " + themes.size());
		}
	}

	public void onDelete(String id) {
		for (ThemeInfoResponse t : themes) {
			// The numeric id is turned into a string for the comparison, so "42" matches an id of
			// 42, and every matching entry goes back to FREE.
			if (("" + t.getId()).equals(id)) {
				t.setState(State.FREE);
			} 
		}
		mListViewAdapter.notifyDataSetChanged();
	}

	class RequestThemeListTask extends AsyncTask <Void, Void, ThemeListResponse> {
		/**
		 * Set on the background thread when the request fails and read in onPostExecute to choose
		 * the network panel over result handling.
		 */
		private Exception exception;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isLoading = !isLoading;
		}
		
		@Override
		protected ThemeListResponse doInBackground(Void... params) {
			try {
				final HttpClient httpClient = new DefaultHttpClient();
				// Connecting may take up to 20 s and waiting for data up to 60 s before the
				// request throws.
				httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
				httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
				final HttpPost httpPost = new HttpPost("http://launcher.example:8888/mopolauncher/getThemeList");
				ThemeListRequest request = new ThemeListRequest();
				request.setScreenWidth(mDisplayMetrics.widthPixels);
				request.setScreenHeight(mDisplayMetrics.heightPixels);
				request.setVersionCode(Build.VERSION.SDK_INT);
				
				TelephonyManager mTelephonyMgr = (TelephonyManager) 
				ThemeApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE); 
				// Null identifiers are sent as empty strings.
				String imsi = mTelephonyMgr.getSubscriberId();// 获得用户的 IMSI
				request.setImsi(imsi==null?"":imsi);
				String imei = mTelephonyMgr.getDeviceId();// 获得用户的 IMEI
				request.setImei(imei==null?"":imei);
				request.setLauncher("com.mellario.launcher3d.pbc");
				request.setLauncherVer(ThemeUtils.getLauncherVersion());
				request.setThemePkgName(ThemeApplication.getInstance().getPackageName());
				request.setCurId(ThemeUtils.getCurrentTheme());
				// Asks for the first 100 themes and sends the update time saved from the last
				// successful reply.
				request.setPositionStart(0);
				request.setSize(100);
				request.setLastUpdateTime(SharedPreferencesUtil.getLastRequestThemeListTime(getActivity()));
				LogUtil.log("request " + SharedPreferencesUtil.getLastRequestThemeListTime(getActivity()));
				
				// channel id is bundled as an asset
				final InputStream sinputStream = getActivity().getAssets().open("mellario_a");
		        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream(); 
				byte[] buf = new byte[1024];
				int len;
		        try {
		        	while ((len = sinputStream.read(buf)) != -1) {
		        		outputStream.write(buf, 0, len);
		        	}
		        } finally {
		        	sinputStream.close();
		        }
		        
		        outputStream.close();
		        
		        String channel  = new String(outputStream.toByteArray());
		        LogUtil.log("channel " + channel);
		        
		        request.setChannel(channel);
				
				
				byte[] requetByte = CodecUtils.encode(request, codec);
				httpPost.setEntity(new ByteArrayEntity(requetByte));
				final HttpResponse response = httpClient.execute(httpPost);
				final InputStream inputStream = response.getEntity().getContent();
				
				final ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte[] responseBytes = null;
				byte[] readBuf = new byte[1024];
				int rc = 0;

				try {
					// Each read takes at most 100 bytes into the 1024-byte buffer; the loop stops
					// when read returns -1.
					while ((rc = inputStream.read(readBuf, 0, 100)) > 0) {
						baos.write(readBuf, 0, rc);
					}
				} finally {
					inputStream.close();
				}

				responseBytes = baos.toByteArray();
				
				ThemeListResponse themeList = (ThemeListResponse) CodecUtils.decode(responseBytes, codec, ThemeListResponse.class);
				baos.close();
				// An error code of 200 counts as success; if the list is then null, the cached
				// reply from the "object" file is returned, and readObject yields null when no
				// cache exists, which onPostExecute shows as the no-content panel.
				if (themeList.getResult().getErrorCode() == 200) {
					if (themeList.getThemeInfos() == null) {
						LogUtil.log("request ReadLocalThemeList");
						return readObject("object");
					}
					// The cache and the saved update time are written only for a successful reply
					// that carries a list.
					saveObject("object", themeList);
					SharedPreferencesUtil.saveLastRequestThemeListTime(getActivity(), themeList.getUpdateTime());
					LogUtil.log("request SaveLocalThemeList");
				} else {
					LogUtil.log("request " + themeList.getResult().getErrorCode());
				}
				// Non-200 replies are still returned, and onPostExecute shows whatever themes they
				// carry.
				return themeList;
			} catch(Exception e) {
				this.exception = e;
				e.printStackTrace();
				return null;
			} 
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
			Log.e(TAG, "OnlineThemeFragment");
		}
		
		@Override
		protected void onPostExecute(ThemeListResponse result) {
			super.onPostExecute(result);
			// All panels are reset and the spinner stopped first; the branches below then choose
			// what is shown.
			mListView.setVisibility(View.VISIBLE);
			mLinearLayoutNetwork.setVisibility(View.GONE);
			mLoadingLinearLayout.setVisibility(View.GONE);
			mLinearLayoutNoContent.setVisibility(View.GONE);
			mRotateAnimation.cancel();
			
			isLoading = !isLoading;
			
			if (exception == null) {
				// A null reply, a missing list or an empty list all lead to the no-content panel.
				if (result != null && result.getThemeInfos() != null && result.getThemeInfos().size() != 0) {
					LogUtil.log("get online theme list success! count=" + result.getThemeInfos().size());
					themes.clear();
					
					for (ThemeInfoResponse t: result.getThemeInfos()) {
						// For a theme already on storage the state becomes DOWNLOADED; if the
						// stored update time is set and differs from the server's, its config XML
						// is rewritten in the theme directory under its id and the application's
						// list listener, when registered, is told.
						if (ExternalStorageUtil.hasDownload(t.getId())) {
							ThemeInfo info = ExternalStorageUtil.loadThemeInfo(Long.toString(t.getId()));
							t.setState(State.DOWNLOADED);
							
							ThemeInfo online = ThemeInfo.copyFrom(t);
							online.setType(ThemeConstants.THEME_TYPE_DOWNLOAD);
							if (info.getUpdateTime() != null && !info.getUpdateTime().equals(online.getUpdateTime())) {
								ExternalStorageUtil.saveConfig(ThemeInfo.createXml(online), ExternalStorageUtil.getThemeDirectory().getAbsolutePath() + File.separator + online.getId());
								
								if (ThemeApplication.getInstance() != null) {
									OnListChangedListener onListChangedListener = ThemeApplication.getOnListChangedListener();
									if (onListChangedListener != null)
										onListChangedListener.onOnlineUpdateListener(online);
								}
								
							}
						} else if (t.getFee() == 0) {
							t.setState(State.FREE);
						} else {
							t.setState(State.NOTFREE);
						}
						
						
						
						//默认theme
						if (!t.getDescription().equals(ThemeUtils.getDefaultThemeSummary())) {
							themes.add(t);
						}
					}
					
					mLinearLayoutNetwork.setVisibility(View.GONE);
					mLoadingLinearLayout.setVisibility(View.GONE);
					mLinearLayoutNoContent.setVisibility(View.GONE);
					mListView.setVisibility(View.VISIBLE);
					
					mListViewAdapter.notifyDataSetChanged();
					LogUtil.log("request notifyDataSetChanged" + themes.size());
				} else {
					mLinearLayoutNoContent.setVisibility(View.VISIBLE);
					mListView.setVisibility(View.GONE);
					mLoadingLinearLayout.setVisibility(View.GONE);
				}
				
				try {
					// Counted only when the request did not throw; a failure here is printed and
					// ignored so it cannot undo the display.
					SharedPreferencesUtil.saveUserRequestCount(getActivity().getApplicationContext());
				} catch (Exception e) {
					e.printStackTrace();	
				}
			} else {
				// A failed request shows the network panel with its settings and retry buttons.
				mLinearLayoutNetwork.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.GONE);
				mLoadingLinearLayout.setVisibility(View.GONE);
				Log.e(TAG, "request failed");
			}
		}
	}
	/**
	 * Writes the string in the platform default charset to a private app file, replacing any
	 * earlier contents.
	 */
	public void save(String filename, String string) throws IOException {
		FileOutputStream fos = getActivity().openFileOutput(filename, getActivity().MODE_PRIVATE);
		fos.write(string.getBytes());
		fos.close();
	}
	/**
	 * Uses Java serialization, so ThemeListResponse and its fields must be Serializable, otherwise
	 * the exception reaches doInBackground's catch.
	 */
	public void saveObject(String filename, ThemeListResponse respose) throws IOException {
		FileOutputStream fos = getActivity().openFileOutput(filename, getActivity().MODE_PRIVATE);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(respose);
		oos.close();
		fos.close();
	}
	
	/**
	 * Returns the cached reply, or null when the file is missing, cannot be read or holds a
	 * different class.
	 */
	public ThemeListResponse readObject(String filename ) {
		FileInputStream in = null;
		ThemeListResponse  response = null;
		try {
		    in = getActivity().openFileInput(filename);
		    ObjectInputStream ois  =  new  ObjectInputStream(in);
		    response = (ThemeListResponse) ois.readObject();
		    if (in != null)
		    	in.close();
		    if (ois != null)
		    	ois.close();
		}  catch (Exception e) {
		    e.printStackTrace();
		} finally {
		    FileUtil.closeQuietly(in);
		}
		return response;
	}
	
	/**
	 * Sizes the array from available() and fills it with one read call; returns null if the file
	 * cannot be opened.
	 */
	public byte[] read(String filename) {
		FileInputStream in = null;
		byte[] b = null;
		try {
		    in = getActivity().openFileInput(filename);
		    BufferedInputStream bu = new BufferedInputStream(in);
		    int l = in.available();
		    b = new byte[l];
		    bu.read(b);
		    bu.close();
		    in.close();
		}  catch (Exception e) {
		    e.printStackTrace();
		}
		return b;
	}
}
