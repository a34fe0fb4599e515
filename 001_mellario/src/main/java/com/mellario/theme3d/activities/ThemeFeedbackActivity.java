/*
 * Collects feedback text and a contact string, keeps an unsent draft in shared preferences, and
 * posts it with device details to a feedback service. onCreate refills both fields from the saved
 * draft. It also wires the submit button, which needs non-empty content and a connected mobile or
 * Wi-Fi network before it starts FeedbackTask. The task shows a progress dialog and blocks the
 * button. It then builds a LogRequest in the background, encodes it with the shared codec, posts
 * it and decodes a LogResponse. Back on the UI thread, result code 200 clears the draft and closes
 * the screen; every other outcome saves the draft instead.
 */
package com.mellario.theme3d.activities;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.skymarket.appstore.commons.codec.bean.BeanCodecSupportTLV;
import com.skymarket.appstore.commons.codec.bean.CodecUtils;
import com.mellario.theme3d.R;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.request.LogRequest;
import com.mellario.theme3d.response.LogResponse;
import com.mellario.theme3d.util.SharedPreferencesUtil;
import com.mellario.theme3d.util.StringUtils;
import com.mellario.theme3d.widgets.CustomProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 反馈信息
 */
public class ThemeFeedbackActivity extends Activity {

	/**
	 * Used both to encode the request and to decode the response, so the two sides share one TLV
	 * bean codec instance.
	 */
	public static final BeanCodecSupportTLV codec = new BeanCodecSupportTLV();
	private ImageView mImageViewBack;
	private EditText mEditTextContent;
	private EditText mEditTextContact;
	private Button mButtonSubmit;
	// 上下文，读取默认配置有用
	private Context mContext;
	/**
	 * Filled in onCreate and read later on the background thread for the request's screen width
	 * and height.
	 */
	private DisplayMetrics mDisplayMetrics;

	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so each submission has its own
	 * dialog.
	 */
	private CustomProgressDialog mFeedbackProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_feedback);

		mContext = getBaseContext();
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);

		// 反馈内容
		mEditTextContent = (EditText) findViewById(R.id.edittext_feedback_content);
		// Restores the draft that saveFeedBackInfo kept after an earlier failed submission;
		// cleanFeedBackInfo resets it to empty after a success.
		mEditTextContent.setText(SharedPreferencesUtil.getFeedBackContent(this));
		// The watcher enforces the 150-character limit on the content field only; the contact
		// field gets no listener.
		mEditTextContent.addTextChangedListener(mTextWatcher);

		// 反馈联系人
		mEditTextContact = (EditText) findViewById(R.id.edittext_feedback_contact);
		mEditTextContact.setText(SharedPreferencesUtil.getFeedBackContact(this));

		// back button
		mImageViewBack = (ImageView) findViewById(R.id.btn_back);
		mImageViewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// 反馈提交按钮
		mButtonSubmit = (Button) findViewById(R.id.button_feedback_submit);
		mButtonSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 反馈内容为空
				if (isEmpty()) {
					Toast.makeText(ThemeFeedbackActivity.this, R.string.app_mop_feedback_default, Toast.LENGTH_SHORT).show();
				} else if (!getNetWorkInfo()) {
					Toast.makeText(ThemeFeedbackActivity.this, R.string.network_unavailable, Toast.LENGTH_SHORT).show();
				} else {
					// A new task per click, because an AsyncTask instance can execute only once;
					// the button stays unclickable until that task finishes.
					new FeedbackTask().execute();
				}
			}
		});
	}

	/**
	 * 文本框监听器-监听字符变化
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		// Holds the CharSequence passed to beforeTextChanged; afterTextChanged checks its length
		// to detect an edit that went past the limit.
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			editStart = mEditTextContent.getSelectionStart();
			editEnd = mEditTextContent.getSelectionEnd();
			// Over 150 characters, the character just before the cursor is removed. For example,
			// typing at the end of 150 characters leaves the cursor at 151, so delete(150, 151)
			// drops the new character and the cursor goes back to 150.
			if (temp.length() > 150) {
				Toast.makeText(ThemeFeedbackActivity.this, R.string.app_mop_feedback_limit, Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				// The text and cursor are set again after the delete so the caret sits where the
				// removed character was.
				mEditTextContent.setText(s);
				mEditTextContent.setSelection(tempSelection);
			}

		}

	};

	public boolean isEmpty() {
		// Decides the submit path: empty content shows a hint toast instead of sending anything.
		return StringUtils.isEmpty(getContent());
	}

	public String getContent() {
		return mEditTextContent.getText().toString();
	}

	public String getContact() {
		return mEditTextContact.getText().toString();
	}

	/**
	 * Returns true when either the mobile or the Wi-Fi network reports connected; a network type
	 * with no NetworkInfo counts as disconnected.
	 */
	private boolean getNetWorkInfo() {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean isMobileConnected = false;
		boolean isWifiConnected = false;
		if (gprs != null) {
			isMobileConnected = gprs.isConnected();
		}
		if (wifi != null) {
			isWifiConnected = wifi.isConnected();
		}
		if (isMobileConnected || isWifiConnected) {
			result = true;
		}
		return result;
	}

	/**
	 * 提交数据
	 * 
	 */
	class FeedbackTask extends AsyncTask<Void, Void, LogResponse> {
		// 是否是异常提示框
		private Exception exception;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			mFeedbackProgress = CustomProgressDialog.createDialog(ThemeFeedbackActivity.this);
			mFeedbackProgress.setText(getString(R.string.app_mop_feedback_submit_hint));
			mFeedbackProgress.show();
			// Re-enabled in onPostExecute, which keeps a second submit from starting while one is
			// in flight.
			mButtonSubmit.setClickable(false);
		}

		@Override
		protected LogResponse doInBackground(Void... params) {
			try {

				// Runs off the UI thread; any exception from the asset read, the post or the
				// decode is caught below, turning into a null result with exception set.
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost("http://feedback.example:8888/service/uploadLog");
				LogRequest request = new LogRequest();
				request.setScreenWidth(mDisplayMetrics.widthPixels);
				request.setScreenHeight(mDisplayMetrics.heightPixels);
				request.setVersionCode(ThemeUtils.getVersionCode(ThemeFeedbackActivity.this));
				// 更换默认桌面字段信息赋值
				request.setLauncher(ThemeUtils.getLauncherPackageName());
				request.setLauncherVer(ThemeUtils.getLauncherVersion());
				request.setThemePkgName(ThemeApplication.getInstance().getPackageName());
				request.setPlatformVersion(Build.VERSION.SDK_INT);
				request.setRomSize(ThemeUtils.getRomSize());
				request.setRamSize(ThemeUtils.getRamSize());
				request.setImei(ThemeUtils.getImei(ThemeFeedbackActivity.this));
				request.setImsi(ThemeUtils.getImsi(ThemeFeedbackActivity.this));
				request.setNetType(ThemeUtils.getNetworkType(ThemeFeedbackActivity.this));

				// 从assets读取渠道号
				InputStream sinputStream = getAssets().open("mellario_a");
				// Reads the whole asset in 1 KB chunks into memory, then turns it into the channel
				// string with the platform default charset.
				ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
				byte[] buf = new byte[1024];
				int len = 0;
				try {
					while ((len = sinputStream.read(buf)) != -1) {
						outputStream.write(buf, 0, len);
					}
				} finally {
					sinputStream.close();
				}
				outputStream.close();
				String channel = new String(outputStream.toByteArray());

				request.setChannel(channel);

				// Content and contact are sent as one string joined by a semicolon.
				request.setFeedback(getContent() + ";" + getContact());
				byte[] requetByte = CodecUtils.encode(request, codec);

				HttpEntity httpEntity = new ByteArrayEntity(requetByte);
				httpPost.setEntity(httpEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost);
				InputStream inputStream = httpResponse.getEntity().getContent();
				ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
				// The response body is read 100 bytes at a time until read returns no more data.
				// The stream is closed and the client's connection manager shut down even if
				// reading throws.
				byte[] buff = new byte[100];
				int rc = 0;
				try {
					while ((rc = inputStream.read(buff, 0, 100)) > 0) {
						swapStream.write(buff, 0, rc);
					}
				} finally {
					inputStream.close();
					httpClient.getConnectionManager().shutdown();
				}
				byte[] in2b = swapStream.toByteArray();
				LogResponse response = (LogResponse) CodecUtils.decode(in2b, codec, LogResponse.class);
				return response;
			} catch (Exception e) {
				exception = e;
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(LogResponse logResponse) {
			super.onPostExecute(logResponse);
			// The dialog and button are restored before the outcome is checked, on every path.
			mFeedbackProgress.dismiss();
			mButtonSubmit.setClickable(true);

			// An exception, a null result or any code other than 200 keeps the draft through
			// saveFeedBackInfo and shows an error toast. 402001 has its own message; 402002 and
			// unknown codes share the generic one.
			if (exception == null) {
				if (logResponse.getResult() != null) {
					// 反馈成功
					if (logResponse.getResult().getErrorCode() == 200) {
						cleanFeedBackInfo();
						Toast.makeText(ThemeFeedbackActivity.this, R.string.app_mop_feedback_success, Toast.LENGTH_SHORT).show();
					} else if (logResponse.getResult().getErrorCode() == 402001) {
						// 反馈内容错误
						saveFeedBackInfo();
						Toast.makeText(ThemeFeedbackActivity.this, R.string.app_mop_feedback_error, Toast.LENGTH_SHORT).show();
					} else if (logResponse.getResult().getErrorCode() == 402002) {
						// 服务器异常
						saveFeedBackInfo();
						Toast.makeText(ThemeFeedbackActivity.this, R.string.app_mop_feedback_exception, Toast.LENGTH_SHORT).show();
					} else {
						saveFeedBackInfo();
						Toast.makeText(ThemeFeedbackActivity.this, R.string.app_mop_feedback_exception, Toast.LENGTH_SHORT).show();
					}
				} else {
					saveFeedBackInfo();
					Toast.makeText(ThemeFeedbackActivity.this, R.string.app_mop_feedback_exception, Toast.LENGTH_SHORT).show();
				}
			} else {
				saveFeedBackInfo();
				Toast.makeText(ThemeFeedbackActivity.this, R.string.app_mop_feedback_exception, Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * 反馈失败，异常保存
		 */
		private void saveFeedBackInfo() {
			String feedContentInfo = SharedPreferencesUtil.getFeedBackContent(mContext);
			String feedContactInfo = SharedPreferencesUtil.getFeedBackContact(mContext);
			boolean isUpload = false;

			// Writes the current fields to preferences only when they differ from the stored
			// draft, and sets the upload flag true just in that case; an unchanged draft sets it
			// to false.
			if (!(feedContentInfo.equals(getContent()) && feedContactInfo.equals(getContact()))) {
				SharedPreferencesUtil.saveFeedBackContent(mContext, getContent());
				SharedPreferencesUtil.saveFeedBackContact(mContext, getContact());
				isUpload = true;
			}
			SharedPreferencesUtil.setFeedBackUpload(mContext, isUpload);
		}

		/**
		 * 反馈成功
		 */
		private void cleanFeedBackInfo() {
			// Empties the stored draft and upload flag, then finishes the activity, so a
			// successful send leaves nothing to restore on the next open.
			SharedPreferencesUtil.saveFeedBackContent(mContext, "");
			SharedPreferencesUtil.saveFeedBackContact(mContext, "");
			SharedPreferencesUtil.setFeedBackUpload(mContext, false);
			finish();
		}

	}
}
