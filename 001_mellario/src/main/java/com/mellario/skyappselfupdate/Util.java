/*
 * Gathers device, network and storage facts, packs them into TLV-encoded requests for an app
 * update server, and compares installed, downloaded and server-announced version codes to decide
 * which update to offer. getUpdateFromServer posts the encoded BaseRequest, decodes the reply and
 * stores its fields through UpdateUtil. It also sets the static mIsHaveUpdateServerData flag,
 * which callers can pass as isHaveServerData to checkHasUpdateVersion. The channel id is cached in
 * the static sChannelId, backed first by a system setting and then by a bundled asset. Launcher
 * event records are merged into a private SharedPreferences file as one hex string, capped per
 * action type.
 */
package com.mellario.skyappselfupdate;

import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.skymarket.appstore.commons.codec.bean.BeanCodecSupportTLV;
import com.skymarket.appstore.commons.codec.bean.CodecUtils;
import com.mellario.launcher3d.pbc.util.FileUtil;
import com.mellario.skyappselfupdate.tlv.request.BaseRequest;
import com.mellario.skyappselfupdate.tlv.request.EventItem;
import com.mellario.skyappselfupdate.tlv.request.EventLog;
import com.mellario.skyappselfupdate.tlv.request.SessionBaseRequest;
import com.mellario.skyappselfupdate.tlv.request.StatsAppLog;
import com.mellario.skyappselfupdate.tlv.request.UserDataRequest;
import com.mellario.skyappselfupdate.tlv.respone.UpdateRespone;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;

public class Util {
	/**
	 * Channel id cached for the process once getLauncherChannelId or getExistedChannelId has
	 * filled it.
	 */
	private static String sChannelId;
	/**
	 * Prefix of the system-setting name; getKeyChannelId appends the package name so each app gets
	 * its own entry.
	 */
	private static final String KEY_CHANNELID = "key_mp_channelid";
	
	/**
	 * The downloaded APK's location is owned by DownloadUtil; this getter and the setter below
	 * just forward to it.
	 */
	public static String getLocalFileFullPath(Context context) {
		return DownloadUtil.getDownloadFilePath(context);
	}
	
	public static void setLocalFileFullPath(Context context,String filePath) {
		DownloadUtil.setDownloadFilePath(context,filePath);
	}
	
	/**
	 * Reads versionCode from the APK at the download path without installing it. A missing file,
	 * or any exception while reading the archive, yields 0, which checkHasUpdateVersion treats as
	 * nothing downloaded newer than the installed app.
	 */
	public static long getLocalFileVersion(Context context) {
		long version = 0;
		
		String path = getLocalFileFullPath(context);
		File file = new File(path);
		if (file.exists()) {
			try {
				version = context.getPackageManager().getPackageArchiveInfo(path, 0).versionCode;
			} catch (Exception e) {
				version = 0;
				e.printStackTrace();
			}
		} else {
			version = 0;
		}
		return version;
	}
	
	/**
	 * Removes the downloaded APK if present; failures are printed and otherwise ignored.
	 */
	public static void deleteLocalFile(Context context) {
		String path = getLocalFileFullPath(context);
		File file = new File(path);
		if (file.exists()) {
			try {
				file.delete();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	

	
	/**
	 * Compares three version codes: installed, downloaded APK, and the target stored from the last
	 * server reply; the server value only counts when isHaveServerData is true. Example: installed
	 * 10, no file (0), server 11 gives type 1 with an empty path. Installed 10, file 12, server 12
	 * gives type 2 with the file path, because the download already matches. File 12 with server
	 * 13 gives type 1, so the newer build is fetched.
	 */
	public static NewVersionInfo checkHasUpdateVersion(Context context,boolean isHaveServerData) {
		long currVersion = getAppVersion(context);
		long fileVersion = getLocalFileVersion(context);
		long serverVersion = UpdateUtil.getUpdateDstAppVersion(context);
		
		// 0: no newer version, 1: newer version on server, 2: newer version already downloaded
		int flag = 0;
		// The downloaded file is not newer than the installed app, so only the server can offer
		// something.
		if (currVersion >= fileVersion) {
			if (isHaveServerData) {
				if (currVersion < serverVersion) flag = 1;
			} else {
				flag = 0;
			}
		} else {
			// The downloaded file is newer than the installed app; it is offered unless the server
			// announces a still newer one.
			if (isHaveServerData) {
				if (fileVersion < serverVersion) {
					flag = 1;
				} else {
					flag = 2;
				}
			} else {
					flag = 2;
			}		
		}
		
		// Apart from the type and path, every field is read back from what getUpdateFromServer
		// last stored, even when the type is 0.
		NewVersionInfo info = new NewVersionInfo();
		info.mUpdateType = flag;
		info.mUpdateMode = UpdateUtil.getUpdateMode(context);
		if (flag == 0) {
			info.mIsHaveNewVersion = false;
			info.mFileFullPath = "";
		} else if (flag == 1){
			info.mIsHaveNewVersion = true;
			info.mFileFullPath = "";
		} else {
			info.mIsHaveNewVersion = true;
			info.mFileFullPath = getLocalFileFullPath(context);
		}
		info.mTitle = UpdateUtil.getUpdateTitle(context);
		info.mDescription = UpdateUtil.getUpdateDescription(context);
		info.mAppName = UpdateUtil.getUpdateAppName(context);
		info.mAppPackageName = UpdateUtil.getUpdateAppPackageName(context);
		info.mApkSize = UpdateUtil.getUpdateApkSize(context);
		info.mDstAppVersion = UpdateUtil.getUpdateDstAppVersion(context);
		info.mAppShowVersion = UpdateUtil.getUpdateAppShowVersion(context);

		return info;
	}
	

	/**
	 * Current local time as text; getDateFormatString parses the same pattern back.
	 */
	public static String getStringFormatDate() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		return sdf.format(new Date());
	}

	/**
	 * Parses the pattern written by getStringFormatDate; on a parse error the current time is
	 * returned instead, so the caller gets a date either way.
	 */
	public static Date getDateFormatString(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.US);
		Date date = new Date();
		try {
			date = format.parse(str);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return date;
	}

	/**
	 * Milliseconds since the epoch.
	 */
	public static long getLongTime() {
		
		Date date = new Date();
		long ts = date.getTime();
		
		return ts;
	}
	
	/**
	 * Device brand clipped to at most 32 characters; for example, a 40-character brand keeps only
	 * its first 32.
	 */
	public static String getHostMan() {
		String hostMan = "";
		try {
			hostMan = Build.BRAND;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(hostMan.length() > 32) {
			return hostMan.substring(0, 32);
		}
		else {
			return hostMan;
		}
	}
	
	/**
	 * Same 32-character clipping as getHostMan, applied to the model name.
	 */
	public static String getHostModel() {
		String hostType = "";
		try {
			hostType = Build.MODEL;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if(hostType.length() > 32) {
			return hostType.substring(0, 32);
		}
		else {
			return hostType;
		}
	}
	
	public static int getAndroidOsVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static int getScreenWidth(Context context) {
		int screenWidth = 0;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenWidth = displayMetrics.widthPixels;

		return screenWidth;
	}

	public static int getScreenHeight(Context context) {
		int screenHeight = 0;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		screenHeight = displayMetrics.heightPixels;

		return screenHeight;
	}

	/**
	 * Maps the density bucket to a small code: low 0, medium 1, high 2, xhigh 3, xxhigh 4. Any
	 * other density, for example 400 or 640, falls back to 2.
	 */
	public static int getScreenDpi(Context context) {
		int screenDpi = 0;
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int dpi = displayMetrics.densityDpi;

		if (dpi == DisplayMetrics.DENSITY_LOW) {
			screenDpi = 0;
		} else if (dpi == DisplayMetrics.DENSITY_MEDIUM) {
			screenDpi = 1;
		} else if (dpi == DisplayMetrics.DENSITY_HIGH) {
			screenDpi = 2;
		} else if (dpi == DisplayMetrics.DENSITY_XHIGH) {
			screenDpi = 3;
		} else if (dpi == DisplayMetrics.DENSITY_XXHIGH) {
			screenDpi = 4;
		} else {
			screenDpi = 2;
		}

		return screenDpi;
	}

	/**
	 * Returns an empty string if the label lookup throws.
	 */
	public static String getAppName(Context context) {
		String app_name = "";

		PackageManager packageManager = context.getPackageManager();
		try {
			app_name = packageManager.getApplicationLabel(
					packageManager.getApplicationInfo(context.getPackageName(), 0)).toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return app_name;
	}

	public static String getAppPackageName(Context context) {
		return context.getPackageName();
	}

	/**
	 * Installed versionCode of this package, or 0 when the lookup throws.
	 */
	public static long getAppVersion(Context context) {
		long version = 0;
		try {
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}
	
	/**
	 * Fixed value sent as pluginAppVer by both request builders.
	 */
	private static final long PLUGIN_APP_VERSION = 1000;

	public static long getPluginAppVersion() {
		return PLUGIN_APP_VERSION;
	}

	/**
	 * Constant request fields: dynamic support and fixed DPI both report 0.
	 */
	public static int getSupportDyn() {
		return 0;
	}

	public static int getFixedDpi() {
		return 0;
	}

	/**
	 * Business codes sent as logBizCode; the requests built here use "appupdate".
	 */
	public static String getBelongCode() {
		return "appupdate";
	}
	
	public static String getLauncherBelongCode() {
		return "launcher";
	}
	
	

	/**
	 * mCodec encodes the update and user-data requests and decodes update replies; mLauncherCodec
	 * is used only for the session request.
	 */
	public static final BeanCodecSupportTLV mCodec = new BeanCodecSupportTLV();
	public static final BeanCodecSupportTLV mLauncherCodec = new BeanCodecSupportTLV();
	
	/**
	 * Only truncates the fraction; the size helpers already return megabytes, so 7812.0 becomes
	 * 7812.
	 */
	public static int calculateByteToM(double byt) {
		return (int) (byt);
	}
	
	/**
	 * Reads the whole bundled asset "mellario_a" as text and trims it. Returns null for an empty
	 * asset and throws when the asset cannot be opened; getLauncherChannelId catches that, but
	 * getSessionIDRequest passes it on.
	 */
	public static String getChannelId(Context context) throws Exception {
		InputStream is = null;
		is = context.getAssets().open("mellario_a");
		
		String channel = null;
		
		try {
			// The buffer is sized from available() and filled by a single read.
			int len = is.available();
			if (len != 0) {
				byte[] tmp = new byte[len];
				is.read(tmp);
				channel = new String(tmp);
				channel = channel.trim();
			}
		} finally {
			// Closed in finally so the asset stream is released even if reading throws.
			is.close();
		}
		return channel;
	}
	
	
	
	/**
	 * Builds the setting name as the prefix, a dot and the package name, e.g.
	 * key_mp_channelid.com.example.app.
	 */
	private static String getKeyChannelId(Context context) {
		StringBuffer sb = new StringBuffer(KEY_CHANNELID);
		sb.append(".");
		sb.append(context.getPackageName());
		return sb.toString();
	}
	
	/**
	 * As a side effect, overwrites sChannelId with whatever the setting holds, including null.
	 */
	private static String getExistedChannelId(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			sChannelId = Settings.System.getString(resolver, getKeyChannelId(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sChannelId;
	}
	
	/**
	 * Writing to Settings.System needs the write-settings permission; any exception is printed and
	 * the value simply stays unstored.
	 */
	private static void setExistedChannelId(Context context,String channelId) {
		try {
			ContentResolver resolver = context.getContentResolver();
			Settings.System.putString(resolver, getKeyChannelId(context), channelId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Three-level lookup: the static cache, then the per-package system setting, then the bundled
	 * asset. A value taken from the asset is written back to the setting so later processes find
	 * it there. Any exception leaves sChannelId as it was at that point.
	 */
	private static String getLauncherChannelId(Context context) {
		try {
			if (TextUtils.isEmpty(sChannelId)) {
				sChannelId = getExistedChannelId(context);
				if (TextUtils.isEmpty(sChannelId)) {
					sChannelId = getChannelId(context);
					setExistedChannelId(context, sChannelId);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return sChannelId;
	}
	
	/**
	 * Device id, or the placeholder "0" when none is reported.
	 */
	public static String getImei(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		if (imei == null) {
			imei = "0";
		}
		
		return imei;
	}

	/**
	 * Subscriber id, or "0" when none is reported; isOversea treats this one-character value as no
	 * SIM data.
	 */
	public static String getImsi(Context context) {
		TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imsi = mTelephonyMgr.getSubscriberId();
		if (imsi == null) {
			imsi = "0";
		}

		return imsi;
	}

	/**
	 * Total size of the data partition in megabytes. Blocks are divided by 1024 first: with
	 * 2,000,000 blocks of 4096 bytes, 2,000,000/1024 = 1953, times 4096 = 7,999,488, divided by
	 * 1024 = 7812. All of this is int arithmetic, so fractions are dropped before the result
	 * becomes a double.
	 */
	public static double getDataRomSize() {
		double res = 0;
		String path = Environment.getDataDirectory().getPath();		
		if (!TextUtils.isEmpty(path)) {
			try {
				StatFs statfs = new StatFs(path);
				int blockCount = statfs.getBlockCount();
				blockCount = blockCount / 1024;
				int blocksize = statfs.getBlockSize();
				res = (blockCount * blocksize) / 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}

	/**
	 * Same calculation as getDataRomSize, but over available blocks, giving free megabytes.
	 */
	public static double getDataRomLeftSize() {
		double res = 0;
		String path = Environment.getDataDirectory().getPath();
		if (!TextUtils.isEmpty(path)) {
			try {
				StatFs statfs = new StatFs(path);
				int blockCount = statfs.getAvailableBlocks();
				blockCount = blockCount / 1024;
				int blocksize = statfs.getBlockSize();
				res = (blockCount * blocksize) / 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}

	/**
	 * Reads total RAM from the kernel's meminfo file and converts kB to MB with integer division,
	 * e.g. 2048000 kB gives 2000. Returns 0 if the file cannot be read.
	 */
	public static double getRamSize(Context context) {
		double res = 0;
		
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(memoryInfo);

		BufferedReader reader = null;

		try {
			FileReader fileReader = new FileReader("/proc/meminfo");
			reader = new BufferedReader(fileReader);
			// first line of /proc/meminfo is "MemTotal: <kB> kB"
			res = Integer.valueOf(reader.readLine().split("\\s+")[1]) / 1024;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		return res;
	}

	/**
	 * Active network coded as 1 for mobile, 2 for Wi-Fi, and 0 for no connection or any other
	 * type.
	 */
	public static int getNetType(Context context) {
		int netType = 0;
		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
		
		if (info != null) {
			int type = info.getType();
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				netType = 1;
				break;
			case ConnectivityManager.TYPE_WIFI:
				netType = 2;
				break;
			default:
				break;
			}
		}
		
		return netType;
	}

	/**
	 * Radio subtype for mobile connections; Wi-Fi, other types and no connection all report 0.
	 */
	public static int getSubNetType(Context context) {
		int netType = 0;
		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityMgr.getActiveNetworkInfo();
		
		if (info != null) {
			int type = info.getType();
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				netType = info.getSubtype();
				break;
			case ConnectivityManager.TYPE_WIFI:
				netType = 0;
				break;
			default:
				break;
			}
		}
		
		return netType;
	}
	
	/**
	 * Subtype name only for mobile connections; everything else, including no connection, reports
	 * "UNKNOW".
	 */
	public static String getSubNetTypeName(Context context) {
		String netType = "UNKNOW";
		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityMgr.getActiveNetworkInfo();

		
		if (info != null) {
			int type = info.getType();
			switch (type) {
			case ConnectivityManager.TYPE_MOBILE:
				netType = info.getSubtypeName();
				break;
			default:
				netType = "UNKNOW";
				break;
			}
		}
		
		return netType;
	}

	/**
	 * External storage total in megabytes, computed as in getDataRomSize.
	 */
	public static double getExtRomSize() {
		double res = 0;
		String path = Environment.getExternalStorageDirectory().getPath();
		if (!TextUtils.isEmpty(path)) {
			try {
				StatFs statfs = new StatFs(path);
				int blockCount = statfs.getBlockCount();
				blockCount = blockCount / 1024;
				int blocksize = statfs.getBlockSize();
				res = (blockCount * blocksize) / 1024;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return res;
	}

	/**
	 * External storage free space in megabytes, computed as in getDataRomLeftSize.
	 */
	public static double getExtRomLeftSize() {
		double res = 0;
		String path = Environment.getExternalStorageDirectory().getPath();
		if (!TextUtils.isEmpty(path)) {
			try {
				StatFs statfs = new StatFs(path);
				int blockCount = statfs.getAvailableBlocks();
				blockCount = blockCount / 1024;
				int blocksize = statfs.getBlockSize();
				res = (blockCount * blocksize) / 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}

	/**
	 * Runs the mount command and collects the mount point (second space-separated field) of each
	 * line containing fuse but not secure or asec. Fewer than two such lines, or any failure
	 * running the command, gives an empty path.
	 */
	public static String getTCardPath() {
		String tCardPath = "";
		ArrayList<String> strList = new ArrayList<String>();
		
		Process process = null;
		BufferedReader br = null;
		try {
			process = Runtime.getRuntime().exec("mount");
			InputStream is = process.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			br = new BufferedReader(isr);

			String line = null;
			while ((line = br.readLine()) != null) {
				if (!(line.contains("secure") || line.contains("asec"))) {
					if (line.contains("fuse")) {
						String[] strArray = line.split(" ");
						if (strArray != null && strArray.length > 1) {
							strList.add(strArray[1]);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The reader is closed and the process destroyed in finally, so the child process does
			// not outlive an exception.
			FileUtil.closeQuietly(br);
			if (process != null) {
				process.destroy();
			}
		}
		
		// the second fuse mount point is taken as the external card
		if (strList.size() > 1) {
			tCardPath = strList.get(1);
		}
		
		return tCardPath;
	}
	
	/**
	 * Card size in megabytes at the path from getTCardPath; an empty path skips StatFs and gives
	 * 0.
	 */
	public static double getTCardSize() {
		double res = 0;
		String path = getTCardPath();
		if (!TextUtils.isEmpty(path)) {
			try {
				StatFs statfs = new StatFs(path);
				int blockCount = statfs.getBlockCount();
				blockCount = blockCount / 1024;
				int blocksize = statfs.getBlockSize();
				res = (blockCount * blocksize) / 1024;
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}
	
	/**
	 * Free card space, following the same rules as getTCardSize.
	 */
	public static double getTCardLeftSize() {
		double res = 0;
		String path = getTCardPath();
		if (!TextUtils.isEmpty(path)) {
			try {
				StatFs statfs = new StatFs(path);
				int blockCount = statfs.getAvailableBlocks();
				blockCount = blockCount / 1024;
				int blocksize = statfs.getBlockSize();
				res = (blockCount * blocksize) / 1024;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return res;
	}
	
	/**
	 * Language code of the default locale, e.g. "en".
	 */
	public static String getLanguage() {
		return Locale.getDefault().getLanguage().toString();
	}
	
	/**
	 * "1" when this package or its caller holds the install-packages permission, otherwise "2".
	 */
	public static String getHaveSilentInstallPermission(Context context) {
		String res = "1";
		int permission = context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES");
		if (permission == PackageManager.PERMISSION_GRANTED) {
			res = "1";
		} else {
			res = "2";
		}
		
		return res;
	}
	
	/**
	 * With an IMSI longer than one character, its prefix decides: a prefix of 460 is domestic and
	 * any other is overseas. Without one, for example the "0" placeholder, only the locale country
	 * CN counts as domestic.
	 */
	public static boolean isOversea(Context context) {
		String imsi = getImsi(context);
		boolean res = false;
		if (imsi.length() > 1) {
			if (!imsi.startsWith("460")) {
				res = true;
			}else{				
				res = false;
			}
		} else {
			String countryCode = Locale.getDefault().getCountry();
            if (countryCode.equals("CN")) {
            	res = false;
            } else {
            	res = true;
            }
		}
		
		return res;
	}
	
	/**
	 * Cleared at the start of each getUpdateFromServer call and set only after a reply with result
	 * code 200 has been stored.
	 */
	public static boolean mIsHaveUpdateServerData = false;
	/**
	 * Blocking network call. Returns true when the HTTP status is 200 and the body is read and
	 * decoded, even if the decoded result code is not 200. Returns false on connection errors,
	 * other statuses or decode errors.
	 */
	public static boolean getUpdateFromServer(Context context) {
		boolean res = false;
		mIsHaveUpdateServerData = false;
		HttpParams params = new BasicHttpParams();
		// 20-second connect timeout and 60-second read timeout.
		params.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20 * 1000);
		params.setParameter(CoreConnectionPNames.SO_TIMEOUT, 60 * 1000);
		params.setParameter("content-type", "application/octet-stream");
		
		String url;
		
		// isOversea picks the endpoint: one host for overseas devices, another for domestic ones.
		if (isOversea(context)) {
			url = "http://intl.update.example:8888/app/update";
		} else {
			url = "http://update.example:8888/app/update";
		}
		if (!TextUtils.isEmpty(url)) {
			HttpClient httpClient = new DefaultHttpClient(params);
			HttpPost request = new HttpPost(url);
			// The body is the TLV encoding built by getUpdateRequest.
			request.setEntity(new ByteArrayEntity(getUpdateRequest(context)));
			
			HttpResponse response = null;
			try {
				response = httpClient.execute(request);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			if (response != null) {
				int code = response.getStatusLine().getStatusCode();
				if (code == HttpStatus.SC_OK) {
					InputStream is = null;
					boolean isException = false;
					try {
						is = response.getEntity().getContent();
					} catch (Exception e) {
						e.printStackTrace();
						isException = true;
					}
					
					if (is != null && !isException) {
						try {
							// Set before reading, so any read or decode exception below flips it
							// back to false.
							res = true;
							ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
							byte[] buff = new byte[1024]; 
							int rc = 0;
							// Reads the whole body into memory in 1 KB chunks until read returns 0
							// or -1.
							while ((rc = is.read(buff, 0, buff.length)) > 0) { 
								swapStream.write(buff, 0, rc); 
							} 
							byte[] in2b = swapStream.toByteArray();
							
							UpdateRespone respone = (UpdateRespone) CodecUtils.decode(in2b, mCodec, UpdateRespone.class);
							// Only result code 200 causes the reply to be stored;
							// checkHasUpdateVersion later reads these values back.
							if (respone.getResult().getResultCode() == 200) {
								UpdateUtil.setUpdateApkSize(context, respone.getApkSize());
								UpdateUtil.setUpdateDownloadApkUrl(context, respone.getApkUrl());
								UpdateUtil.setUpdateAppName(context, respone.getAppName());
								UpdateUtil.setUpdateAppPackageName(context, respone.getAppPackage());
								UpdateUtil.setUpdateAppShowVersion(context, respone.getAppShowVer());
								UpdateUtil.setUpdateDescription(context, respone.getDescription());
								UpdateUtil.setUpdateDstAppVersion(context, respone.getDstAppVer());
								UpdateUtil.setUpdatePackageSource(context, respone.getPackageSource());
								UpdateUtil.setUpdateTitle(context, respone.getTitle());
								UpdateUtil.setUpdateMode(context, respone.getUpdateMode());

								Log.v("", "UPD,132,"
										+ "respone.getApkSize()=" + respone.getApkSize()
										+ ",respone.getApkUrl()=" + respone.getApkUrl()
										+ ",respone.getDescription()=" + respone.getDescription()
										+ ",respone.getUpdateMode()=" + respone.getUpdateMode()
										);
								
								mIsHaveUpdateServerData = true;
							}
						} catch (Exception e) {
							e.printStackTrace();
							res = false;
						}
					} else {
						res = false;
					} 
				} else {
					res = false;
				}
			}
			
			if (httpClient != null) {
				// Releases the client's connections after each attempt, since every call builds a
				// new client.
				httpClient.getConnectionManager().shutdown();
			}
		}
		
		return res;
	}
	
	/**
	 * Fills a BaseRequest with app, device, storage and network facts, passing sizes through
	 * calculateByteToM. Returns null if encoding throws.
	 */
	private static byte[] getUpdateRequest(Context context) {
		byte[] req = null;

		BaseRequest br = new BaseRequest();
		br.setWidth(getScreenWidth(context));
		br.setHeight(getScreenHeight(context));
		br.setAndroidVer(getAndroidOsVersion());
		br.setAppName(getAppName(context));
		br.setAppPackage(getAppPackageName(context));
		br.setAppVer(getAppVersion(context));
		br.setChannel(getLauncherChannelId(context));
		br.setImei(getImei(context));
		br.setImsi(getImsi(context));
		br.setRomSize(calculateByteToM(getDataRomSize()));
		br.setRamSize(calculateByteToM(getRamSize(context)));
		br.setClientNetType(getNetType(context));
		br.setSupportDyn(getSupportDyn());
		br.setFixedDpi(getFixedDpi());
		br.setLogBizCode(getBelongCode());
		br.setHsman(getHostMan());
		br.setHstype(getHostModel());
		br.setDpi(getScreenDpi(context));
		br.setClientNetSubType(getSubNetType(context));
		br.setAvailRomSize(calculateByteToM(getDataRomLeftSize()));
		br.setExtRomSize(calculateByteToM(getExtRomSize()));
		br.setAvailExtRomSize(calculateByteToM(getExtRomLeftSize()));
		br.setTcardSize(calculateByteToM(getTCardSize()));
		br.setAvailTcardSize(calculateByteToM(getTCardLeftSize()));
		br.setLang(getLanguage());
		br.setSilentInstPermFl(getHaveSilentInstallPermission(context));
		br.setPluginAppVer(getPluginAppVersion());	

		Log.v("", "UPD,132,packageName=" + br.getAppPackage() + ",version=" + br.getAppVer());
		
		try {
			req = CodecUtils.encode(br, mCodec);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		return req;
	}
	
	/**
	 * Same device fields as getUpdateRequest, plus an event log filled by UserDataUtil, encoded
	 * with mCodec; returns null when encoding throws.
	 */
	public static byte[] getUserDataRequest(Context context) {
		byte[] req = null;

		UserDataRequest br = new UserDataRequest();
		br.setWidth(getScreenWidth(context));
		br.setHeight(getScreenHeight(context));
		br.setAndroidVer(getAndroidOsVersion());
		br.setAppName(getAppName(context));
		br.setAppPackage(getAppPackageName(context));
		br.setAppVer(getAppVersion(context));
		br.setChannel(getLauncherChannelId(context));
		br.setImei(getImei(context));
		br.setImsi(getImsi(context));
		br.setRomSize(calculateByteToM(getDataRomSize()));
		br.setRamSize(calculateByteToM(getRamSize(context)));
		br.setClientNetType(getNetType(context));
		br.setSupportDyn(getSupportDyn());
		br.setFixedDpi(getFixedDpi());
		br.setLogBizCode(getBelongCode());
		br.setHsman(getHostMan());
		br.setHstype(getHostModel());
		br.setDpi(getScreenDpi(context));
		br.setClientNetSubType(getSubNetType(context));
		br.setAvailRomSize(calculateByteToM(getDataRomLeftSize()));
		br.setExtRomSize(calculateByteToM(getExtRomSize()));
		br.setAvailExtRomSize(calculateByteToM(getExtRomLeftSize()));
		br.setTcardSize(calculateByteToM(getTCardSize()));
		br.setAvailTcardSize(calculateByteToM(getTCardLeftSize()));
		br.setLang(getLanguage());
		br.setSilentInstPermFl(getHaveSilentInstallPermission(context));
		br.setPluginAppVer(getPluginAppVersion());	

		ArrayList<EventItem> eventItemList = new ArrayList<EventItem>();
		// UserDataUtil appends its items into the list passed in.
		UserDataUtil.getUserDataToEventItenList(context,eventItemList);
		EventLog eventLog = new EventLog();
		eventLog.setEventItemList(eventItemList);
		br.setEventLog(eventLog);
		
		try {
			req = CodecUtils.encode(br, mCodec);
		} catch (Exception e) {
			e.printStackTrace();
		}	

		return req;
	}
	
	
	/**
	 * True when either a mobile or a Wi-Fi connection is up; only these two types are checked.
	 */
	public static boolean checkNetWork(Context mContext) {
		ConnectivityManager connectivityMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean gprsIsOk = false;
		if (gprs != null && gprs.isConnected()) {
			gprsIsOk = true;
		}

		NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifiIsOk = false;
		if (wifi != null && wifi.isConnected()) {
			wifiIsOk = true;
		}

		if (gprsIsOk || wifiIsOk) {
			return true;
		}

		return false;
	}
	
	/**
	 * Wi-Fi is checked first and takes precedence over mobile. Without Wi-Fi, the telephony
	 * network type is classified, and unlisted types or a missing telephony service fall back to
	 * 1.
	 */
	public static int getNetWorkStats(Context context) {
		int type = 0;
		ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		NetworkInfo wifi = connectivityMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifiIsOk = false;
		if (wifi != null && wifi.isConnected()) {
			wifiIsOk = true;
		}

		// 0: wifi, 1: 2G, 2: 3G, 3: 4G (LTE)
		if (!wifiIsOk) {
			if (tm != null) {
				int netType = tm.getNetworkType();
				switch (netType) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					type = 1;
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
				case TelephonyManager.NETWORK_TYPE_HSDPA:
				case TelephonyManager.NETWORK_TYPE_HSUPA:
				case TelephonyManager.NETWORK_TYPE_HSPA:
				case TelephonyManager.NETWORK_TYPE_EVDO_B:
				case TelephonyManager.NETWORK_TYPE_EHRPD:
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					type = 2;
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					type = 3;
					break;
				default:
					type = 1;
					break;
				}
			} else {
				type = 1;
			}
		}
		return type;
	}
	
	/**
	 * Same test as checkNetWork, but returns 0 when connected and 1 when not.
	 */
	public static int checkNetworkStatus(Context mContext) {
		ConnectivityManager connectivityMgr = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo gprs = connectivityMgr
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean gprsIsOk = false;
		if (gprs != null && gprs.isConnected()) {
			gprsIsOk = true;
		}

		NetworkInfo wifi = connectivityMgr
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		boolean wifiIsOk = false;
		if (wifi != null && wifi.isConnected()) {
			wifiIsOk = true;
		}

		if (gprsIsOk || wifiIsOk) {
			return 0;
		}

		return 1;
	}
	
	
	/**
	 * Builds the launcher session request with an empty session, fixed client type 51, store id 0
	 * and density 0, narrowing the screen size to short. It calls getChannelId directly instead of
	 * using the setting cache, so it throws if the channel asset cannot be opened. Encoded with
	 * mLauncherCodec; returns null if encoding fails.
	 */
	public static byte[] getSessionIDRequest(Context context) throws Exception  {
		byte[] req = null;
		SessionBaseRequest br = new SessionBaseRequest();
		br.setSession("");
		br.setClintType((short) 51);
		br.setChannelID(Util.getChannelId(context));
		br.setHsman(Util.getHostMan());
		br.setHstype(Util.getHostModel());
		br.setSkdVersion(Util.getAndroidOsVersion());
		br.setScreenWidth((short) Util.getScreenWidth(context));
		br.setScreenHeight((short) Util.getScreenHeight(context));
		br.setDpi((byte) 0);
		br.setRam(Util.calculateByteToM(Util.getRamSize(context)));
		br.setRom(Util.calculateByteToM(Util.getDataRomSize()));
		br.setImsi(Util.getImsi(context));
		br.setImei(Util.getImei(context));
		br.setNetType((short)Util.getNetType(context));
		br.setChannelID(Util.getChannelId(context));
		br.setStoreId(0);
		br.setPackName(Util.getAppPackageName(context));
		try {
			req = CodecUtils.encode(br, Util.mLauncherCodec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return req;
	}
	
	public static ArrayList<StatsAppLog> mLastList = null;
	
	/**
	 * Merges list into the stored events and saves the result. For action types above 1, once 20
	 * or more stored events share the incoming event's type, the first one in list order is
	 * removed before the new one is added. So with 20 stored type-3 events, a new one replaces the
	 * earliest. Types 0 and 1 are not capped. Because the count runs over the growing merged list,
	 * several incoming events of one type also respect the cap.
	 */
	public static void SaveArrayListToSharePreference(Context context, ArrayList<LauncherDataEventTime> list) {
		SharedPreferences noteSharedPreferences = context.getSharedPreferences("LauncherData.preferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor noteEditor = noteSharedPreferences.edit();
		ArrayList<LauncherDataEventTime> oldList = ReadArrayListFromSharePreference(context);
		if(oldList != null){
			// keep at most 20 stored events per action type (types above 1), dropping the oldest
			for(LauncherDataEventTime in:list){
				int count = 0;
				LauncherDataEventTime temp = null;
				for(LauncherDataEventTime old:oldList){
					if(in.mActionType > 1 &&  in.mActionType == old.mActionType){
						count++;
						if(temp == null){
							temp = old;
						}
					}
				}
				if(count >= 20){
					oldList.remove(temp);
				}
				oldList.add(in);
			}
		}else{
			// Nothing readable was stored, so the incoming list itself becomes the stored list.
			oldList = list;
		}
		// Serialized, hex-encoded and committed under one key; the change time is then recorded
		// with getStringFormatDate.
		byte[] data = LauncherDataEventTime.serialize(oldList);
		String s;
		try {
			s = LauncherDataEventTime.toHex(data);
			noteEditor.putString("post_launcher_data_event_time", s);
			noteEditor.commit();
			LauncherDataUtil.setPostLauncherChangeTime(context, getStringFormatDate());
			// The caller's list is emptied only when no exception occurred, so a failed save keeps
			// its events for the next call.
			list.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public static ArrayList<LauncherDataEventTime> mArrayList = new ArrayList<LauncherDataEventTime>();
	
	/**
	 * Reads the hex string back, empty when nothing is stored, and deserializes it. Any exception
	 * yields null, which SaveArrayListToSharePreference treats as no stored events.
	 */
	public static ArrayList<LauncherDataEventTime> ReadArrayListFromSharePreference(Context context) {
		SharedPreferences noteSharedPreferences = context.getSharedPreferences("LauncherData.preferences", Context.MODE_PRIVATE);
		String hex = noteSharedPreferences.getString("post_launcher_data_event_time", "");
		ArrayList<LauncherDataEventTime> arrayList = null;
		try {
			arrayList = LauncherDataEventTime.deserialize(LauncherDataEventTime.toByte(hex));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayList;
	}
}
