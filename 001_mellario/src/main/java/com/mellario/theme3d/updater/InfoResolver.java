/*
 * Collects device, SIM, network, screen and memory details into public static fields and writes
 * them as tag-length-value records into an InfoBuffer, or into a LogRequest for usage logs. Each
 * record is a 4-byte big-endian tag, a 4-byte big-endian length, then that many payload bytes. The
 * same format is parsed back: parseCheckUpdateResponse walks a response with parseNextColunm,
 * stores the values in static fields and sets sNeedUpdateApp. The download helpers build a request
 * whose offset records can be rewritten in place, find the data block in a reply, and derive the
 * apk save path from latest_remote_version_code. Every method reads and overwrites the shared
 * static state, so the fields hold whatever the most recent call stored.
 */
package com.mellario.theme3d.updater;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.mellario.launcher3d.pbc.util.ULog;
import com.mellario.theme3d.R;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.request.LogRequest;
import com.mellario.theme3d.util.LogUtil;
import com.mellario.theme3d.util.SharedPreferencesUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;

public class InfoResolver {
    private static final String LOG_TAG = "Theme-InfoResolver";
    private static final boolean ENABLE_LOG = true;
	public static boolean sUpdateAppAvailable = true;
    public static final int CONNECTION_TYPE_WIFI = 0;
    public static final int CONNECTION_TYPE_GPRS = 1;
    public static final int CONNECTION_TYPE_3G = 3;
    /**
     * Upper bound for the persisted start count; setStartCount caps the stored value at MAX_VALUE
     * - 1, which is 99999997.
     */
    public static final int MAX_VALUE = 99999998;
    /**
     * Set by initAppInfo from the "start_count" preference and sent under TAG_MY_START_COUNT_INT.
     */
    public static int my_start_count= 0;

    /**
     * Base of the apk file name; with a version code of 42 the file is "MPLauncher_42.apk".
     */
    public static final String FILENAME = "MPLauncher";
    /**
     * Appended to the external storage root to form the folder that holds downloaded apks.
     */
    public static final String FOLDERNAME = "/MPLauncher";
    
	/**
	 * 服务器返回是否有新版本
	 */
	public static boolean sNeedUpdateApp = false;

    /* 我自身的信息 */
    public static String my_pacakge_name = null;
    /**
     * Version code of this package, filled by initBasicInfo; it stays 0 when the package lookup
     * fails.
     */
    public static int    my_version_code = 0;

    public static String brand       = null;/* 品牌                          */
    public static String model       = null;/* 型号                          */
    public static String rom_name    = null;/* ROM 型号                      */
    /**
     * Build.VERSION.SDK_INT, written as an int record under TAG_SDK_VERSION_CODE_INT.
     */
    public static int    sdk_version_code = 0;

    public static String imsi        = null;/* Subscriber ID (SIM卡序列号)   */
    public static String imei        = null;/* Device ID     (手机设备号)    */
    public static String channelStr  = null;
    /**
     * When getChannelId yields null or an empty string, its decimal text becomes channelStr; with
     * the initial value 0 that text is "0".
     */
    public static int    channelInt  = 0; 

    public static short  ext_sdk_version_code = 0;//手机终端SK版本
    
    /**
     * Both this and cell_id are cast to short from the GSM cell location, so values above 32767
     * wrap. For example, a cid of 70000 is stored as 4464.
     */
    public static short  lac         = 0;          /* 当前基站区域码      */
    /**
     * Falls back to 1234 when the cell location is missing or not a GsmCellLocation.
     */
    public static short  cell_id     = 0;          /* 当前 CELL ID        */
    /**
     * Derived only from the MNC in initBasicInfo: MNC 1 gives 1, MNC 3 gives 2, any other MNC
     * gives 0.
     */
    public static short  businessType= 0;          /* 业务类型            */
    public static String mcc         = null;       /* MCC 移动国家代码    */
    public static String mnc         = null;       /* mnc 移动网络代码    */

    /**
     * Pixel sizes narrowed to short for the basic info records.
     */
    public static short width        = 0;
    public static short height       = 0;
    /**
     * Density bucket from 0 to 3, computed by the threshold chain in initBasicInfo.
     */
    public static byte  density      = 0;

    /**
     * MemTotal from /proc/meminfo converted from kB to MB; it keeps its previous value when the
     * file can't be read.
     */
    public static int    ramSize     = 0;          /* RAM SIZE     (MB)   */
    /**
     * Total size of the data partition in MB, computed from StatFs block size times block count.
     */
    public static int    romSize     = 0;          /* ROM SIZE     (MB)   */

    /**
     * Only overwritten when Wi-Fi reports a non-null address, so it can keep a value from an
     * earlier call.
     */
    public static String mac         = null;       /* MAC 地址            */

    public static short  user_action = 0;

    public static final int USER_ACTION_START        = 0;
    public static final int USER_ACTION_AUTOCHECK    = 1;
    public static final int USER_ACTION_MANUALCHECK  = 2;
    public static final int USER_ACTION_UPLOAD       = 3;

    public static final int TYPE_BASIC = 1;
    public static final int TYPE_APP   = 2;

    /**
     * Maximum kept length for brand and model; longer strings are cut with substring(0, 32).
     */
    private static final int STRING_LEN      = 32;
    /**
     * Maximum kept length for rom_name (Build.DISPLAY).
     */
    private static final int STRING_LEN_LONG = 64;
    private static final int STRING_LEN_MAX  = 127;

    /* check update 请求/响应 的 TAG 列表 */
    public static final int TAG_CHECK_UPDATE_RESP_INT    = 1;/* 版本检测响应              */
    /**
     * Tag for the client type record in the download request, which initDownloadRequestBlock
     * always fills with 3.
     */
    public static final int TAG_CLIENT_TYPE_SHORT        = 3;


    /**
     * Tags from here to TAG_CHANNEL_STR key the records written by initBasicInfo, initAppInfo and
     * appendMacInfo.
     */
    public static final int TAG_SDK_VERSION_CODE_INT     = 52;/* 终端终端版本号            */
    public static final int TAG_EXT_SDK_VERSION_CODE_SHORT = 53;


    public static final int TAG_CELL_ID_SHORT            = 63;  /* CELL_ID/基站区域码   */

    public static final int TAG_IMSI_STR                 = 59;/* IMSI (Subscriber ID)      */
    public static final int TAG_IMEI_STR                 = 60;/* IMEI (Device ID)          */
    public static final int TAG_MCC_STR                  = 64;/* MCC  (移动国家代码)       */
    public static final int TAG_MNC_STR                  = 65;/* MNC  (移动网络代码)       */
    public static final int TAG_BUSINESSTYPE_SHORT       = 66;/* 业务类型           */

    public static final int TAG_LAC_SHORT                = 62;  /* LAC */
    public static final int TAG_WIDTH_SHORT              = 54;/* 终端分辨率:宽            */
    public static final int TAG_HEIGHT_SHORT             = 55;/* 终端分辨率:高            */
    public static final int TAG_DENSITY_BYTE             = 56;/* 屏幕密度(低中高)          */

    public static final int TAG_BRAND_STR                = 50;/* brand  (品牌)             */
    public static final int TAG_MODEL_STR                = 51;/* model  (型号)             */
    public static final int TAG_ROM_NAME                 = 67;

    /**
     * Written only by appendMacInfo, together with the MAC record.
     */
    public static final int TAG_CONNECTION_TYPE_SHORT    = 75;/* 当前网络类型              */
    public static final int TAG_RAMSIZE_INT              = 57;/* RAM SIZE (MB)             */
    public static final int TAG_ROMSIZE_INT              = 58;/* ROM SIZE (MB)             */

    public static final int TAG_MAC_STRING               = 76;  /* MAC 地址        */

    public static final int TAG_LONGITUDE_STRING         = 77;/* 经度                      */
    public static final int TAG_LATITUDE_STRING          = 78;/* 纬度                      */

    /**
     * The download request sends the fixed session string "123456" under this tag.
     */
    public static final int TAG_SESSION_ID_STRING        = 100;/* 会话ID                    */
    public static final int TAG_APP_POS_INT			  = 4507;/*文件当前位置*/


    public static final int TAG_CHANNEL_INT              = 69;/* 渠道号          */
    public static final int TAG_CHANNEL_STR              = 83;/* 渠道号          */

    /* update/download 请求 TAG 		  */
    public static final int TAG_APP_NAME          	   = 10004; 
    /**
     * 10001 to 10012 and 10024 to 10025 are the request tags written by initAppUpdateInfo.
     */
    public static final int TAG_APP_PACKAGE_NAME        = 10005;
    public static final int TAG_APP_VER = 10006;//app_ver
    public static final int TAG_CHANNEL_ID = 10007;//渠道号
    public static final int TAG_CLIENT_SCREEN_WIDTH     = 10001;
    public static final int TAG_CLIENT_SCREEN_HEIGHT    = 10002;
    public static final int TAG_CLIENT_ANDROID_SDK_VER  = 10003;
    public static final int TAG_CLIENT_IMEI             = 10008;
    public static final int TAG_CLIENT_IMSI             = 10009;
    public static final int TAG_CLIENT_ROM_SIZE         = 10010;
    public static final int TAG_CLIENT_RAM_SIZE         = 10011;
    public static final int TAG_CLIENT_NET_TYPE         = 10012;
    public static final int TAG_CLIENT_SUPPORT_DYN      = 10024;  // 是否支持动态加载
    public static final int TAG_CLIENT_FIXED_DPI        = 10025;  // 服务器偏好DPI


    /**
     * Response tags from 10013 upward are read by parseNextColunm. Those without a case, such as
     * 10018, 10019, 10022 and 10023, take the default branch and are skipped by their length.
     */
    public static final int TAG_UPDATE_MODE        = 10013; 
    public static final int TAG_UPDATE_APK_URL        = 10014; 
    public static final int TAG_UPDATE_TITLE        = 10015; 
    public static final int TAG_UPDATE_DESCRIPTION        = 10016; 
    public static final int TAG_UPDATE_PACKAGE_SOURCE        = 10017; 
    public static final int TAG_UPDATE_DYN_LOC             = 10018;
    public static final int TAG_UPDATE_DYN_CEN             = 10019;
    public static final int TAG_UPDATE_LOC_LEN             = 10020;
    public static final int TAG_UPDATE_CEN_LEN             = 10021;
    public static final int TAG_UPDATE_MD5        	       = 10022;
    public static final int TAG_UPDATE_DYN_URL             = 10023;
    public static final int TAG_UPDATE_ERROR_CODE = 10100; 
    public static final int TAG_UPDATE_ERROR_MESSAGE = 10101; 
    /**
     * parseNextColunm does not skip this record's payload, so the walk continues inside it and any
     * records nested there are read like top-level ones.
     */
    public static final int TAG_UPDATE_RESULT       = 20001; 

    public static final int TAG_UPDATE_APP_SIZE       = 10026; 
    public static final int TAG_UPDATE_APP_VER = 10027; 

    /* download 请求/响应 TAG */
    public static final int TAG_APP_ID_INT         = 2000;/* SOFT ID                   */
    /**
     * Tags from here to TAG_END_OFFSET_INT key the download request built by
     * initDownloadRequestBlock and the reply scanned by findDataBlockPos.
     */
    public static final int TAG_APP_VERSION_STRING = 2002;/* VERSION                  */
    public static final int TAG_MY_VERSION_CODE_INT = 2001;/* version code              */
    public static final int TAG_PACKAGE_NAME_STR = 2003;/* package name                */

    public static final int TAG_APP_RESP_ARRAY     = 4201;/* APP 响应数组              */
    public static final int TAG_APP_DATA_ARRAY     = 4506;

    public static final int TAG_APP_DATA_NODE_ARRAY= 600;//返回数据节点
    
    
    public static final int TAG_APP_CHECK_ARRAY    = 4200;/* APP 检测数组              */

    public static final int TAG_APP_SIZE_INT      = 2004;/* SIZE                     */

    public static final int TAG_DATA_LEN_INT       = 2011;/* data block 数据长度       */
    /**
     * findDataBlockPos returns the payload start of the first record with this tag.
     */
    public static final int TAG_DATA_CONTENT_ARRAY = 2012;/* data block 数据数组       */
    /**
     * updateStartEndOffset overwrites the first four payload bytes of this record and of
     * TAG_END_OFFSET_INT in place.
     */
    public static final int TAG_START_OFFSET_INT   = 2009;/* 开始偏移位置              */
    public static final int TAG_END_OFFSET_INT     = 2010;/* 结束偏移位置              */
    
    public static final int TAG_UPDATE_INTERVAL_INT = 2025;
    public static final int TAG_UPDATE_TIME_BYTE = 2024;
    
    public static final int TAG_DESCRIPTION_STRING = 2022;//描述信息
    public static final int TAG_PUBLISH_TIME_LONG = 2018;//发布信息

    /* 客户上传日志时的数据块 TAG */
    public static final int TAG_MY_START_COUNT_INT = 4500;

    public static final int TAG_USER_ACTION_SHORT  = 4501;/* 用户交互动作              */
    public static final int TAG_SYSTEM_TIME_LONG   = 4502;/* 系统时间                  */
    public static final int TAG_SCREEN_BRIGHTNESS_INT = 4503;//屏幕亮度
    public static final int TAG_USER_CONFIG_STRING = 4504;
    public static final int TAG_DEFAULT_SCREEN_BYTE = 4505;//手机默认大屏

    /* download 请求/响应 RESPONSE CODE  */
    public static final int RESP_UPDATE_NO_NEW                     = 402000;
    /**
     * Codes 402001 to 402008 are logged as errors by parseErrorCode and leave sNeedUpdateApp
     * unchanged. 402000 clears the flag, and any other code sets it.
     */
    public static final int RESP_UPDATE_PARAM_ERROR                = 402001;
    public static final int RESP_UPDATE_SERVICE_ERROR      		   = 402002;
    public static final int RESP_UPDATE_PARAM_ILLIGLE           = 402003;
    public static final int RESP_UPDATE_RESOURCE_NOT_FOUND                     = 402004;
    public static final int RESP_UPDATE_FASTDFS_ERROR = 402005;
    public static final int RESP_UPDATE_KEYSTORE_NOT_FOUND = 402006;
    public static final int RESP_UPDATE_ADDITION_NOT_CREATION = 402007;
    public static final int RESP_UPDATE_UPLOAD_FASTDFS_ERROR = 402008;

    /**
     * Fields from here to feedback_content are refilled by initAppUpdateInfo and initUserDataInfo
     * on every call.
     */
    public static String user_cur_theme_id = null;
    public static String package_name = null;
    /**
     * Version code of this package as a long; it is 0 if the package lookup fails.
     */
    public static long app_ver = 0;
    public static int sdk_ver = 0;
    public static int screen_width = 0;
    public static int screen_height = 0;
    public static long system_time = 0;
    public static int screen_brightness = 0;
    public static String user_config = null;
    /**
     * Read from SharedPreferencesUtil in initUserDataInfo; the start, cancel, confirm and manual
     * counts below are loaded the same way.
     */
    public static int user_request_count = 0;//添加浏览次数
    public static int user_update_manual_count = 0;
    public static int user_update_confirm_count = 0;
    public static int user_update_cancel_count = 0;
    public static int user_start_count = 0;
    public static String app_name = null;
    /**
     * Both request builders reset this to 0 before writing it.
     */
    public static int support_dyn = 0;//0表示不使用动态下载，1使用
    /**
     * Reset to 0 by both request builders before it is written under TAG_CLIENT_FIXED_DPI.
     */
    public static int fixed_dpi = 0;

    /**
     * The update_* fields are filled only by parseNextColunm from a check-update response, and
     * keep their previous values for tags that are absent.
     */
    public static String update_title = null;
    public static String update_apk_url = null;
    public static String update_description = null;
    public static int update_cen_len = 0;
    public static int update_loc_len = 0;
    public static int update_mode = 0;
    public static int update_package_source = 0;
    public static long update_app_ver = 0;
    public static long update_app_size = 0;
    public static int update_interval = 0;
    public static int update_resp_code = 0;


    public static String client_imsi = null;  
    public static String client_imei = null;
    public static int rom_size = 0;
    public static int ram_size = 0;

    /**
     * 1 when the Wi-Fi radio is enabled and 2 otherwise. This differs from the CONNECTION_TYPE_*
     * values, and a radio that is on but not connected still yields 1.
     */
    public static int net_type = 0;

    /**
     * Replaced by the whole content of the "mellario_a" asset when that asset can be read;
     * otherwise it keeps its current value.
     */
    public static String channel_id = "mopotheme_test"; 

    public static byte default_screen = 0;

    /** 返回错误码及错误信息 */
    public static int update_error_code = 0;
    /**
     * Text from a TAG_UPDATE_ERROR_MESSAGE record, kept as is.
     */
    public static String update_error_message = null;

    /*下载的apk信息*/
    public static int latest_remote_app_id             = 0;
    /**
     * These latest_remote_* fields feed initDownloadRequestBlock and the save-file names. They
     * must hold the target app's values before those methods run, or the request asks for app 0
     * with an end offset of 0.
     */
    public static int latest_remote_app_size           = 0;
    public static long latest_remote_app_publish_time  = 0;
    public static byte latest_remote_app_update_type   = 0;
    public static int latest_remote_version_code       = 0;
    public static String latest_remote_app_description = null;
    public static String latest_remote_version_string  = null;
    public static String latest_remote_package_name    = null;
    
    //用户行为日志相关参数
    public static ArrayList<String> user_downloaded_list = new ArrayList<String>();//用户历史下载列表
    /**
     * These static lists are filled in place by SharedPreferencesUtil.loadArray and handed to the
     * LogRequest, so every request built shares the same list objects.
     */
    public static ArrayList<String> user_deleted_list = new ArrayList<String>();//用户删除过的主题列表
    public static ArrayList<String> user_click_download_list = new ArrayList<String>();//用户点击下载次数列表
    public static ArrayList<String> user_click_cancel_list = new ArrayList<String>();//用户下载后取消次数列表
    /**
     * Filled by ThemeUtils.getLauncherList before it is passed to the log request.
     */
    public static ArrayList<String> launcher_list = new ArrayList<String>();//用户当前手机所有launcher包名
	/**
	 * Package name of the launcher reported by ThemeUtils, sent with the log request.
	 */
	public static String current_launcher = "";//用户当前launcher

	/**
	 * Built as content and contact joined by ";", and only when the feedback-upload flag is set.
	 */
	public static String feedback_content = "";//用户反馈内容及联系方式

    public static final int LOG_CONTAINER_DESKTOP = 1;
    public static final int LOG_CONTAINER_DOCKBAR = 2;

    /**
     * Refreshes the device, SIM, cell, display, memory and Wi-Fi fields and returns them as a new
     * InfoBuffer of basic-info records. A MAC record is included only when an address is known;
     * appendMacInfo can add one later.
     */
    public static InfoBuffer initBasicInfo(Context context) {

        // This is the installed package name of the Context; if no package of that name is
        // installed, the version code falls back to 0.
        my_pacakge_name = new String(context.getPackageName());
		try {
			my_version_code = context.getPackageManager().getPackageInfo(my_pacakge_name, PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			my_version_code = 0;
		}

        // Example: a 40-character brand is cut to its first 32 characters, while a 10-character
        // brand is kept whole.
        brand = Build.BRAND.length() > STRING_LEN ? Build.BRAND.substring(0, STRING_LEN) :
                Build.BRAND;

        model = Build.MODEL.length() > STRING_LEN ? Build.MODEL.substring(0, STRING_LEN) :
                Build.MODEL;
        ULog.k(true, "HomeLoaders", "brand:"+brand+" model:"+model);
        rom_name = Build.DISPLAY.length() > STRING_LEN_LONG ?
                Build.DISPLAY.substring(0, STRING_LEN_LONG) : Build.DISPLAY;

        // Taken from the running platform rather than from the package.
        sdk_version_code = android.os.Build.VERSION.SDK_INT;

        TelephonyManager mTelephonyMgr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String _imsi = mTelephonyMgr.getSubscriberId();
        // Null identifiers become empty strings, so the string records are always appended with a
        // non-null value.
        imsi = _imsi == null ? "" : _imsi;
        String _imei = mTelephonyMgr.getDeviceId();
        imei = _imei == null ? "" : _imei;


		//生成渠道号
		try {
			// getChannelId throws when the asset can't be opened; the catch then leaves channelStr
			// with its previous value.
			channelStr = getChannelId(context);
			
			// A null or empty channel falls back to the text of channelInt, so the channel string
			// record gets a value whenever getChannelId returns normally.
			if(TextUtils.isEmpty(channelStr)){
				channelStr = String.valueOf(channelInt);
			}
		} catch (Exception e) {
			//可能是发送没有打上渠道号的包
			e.printStackTrace();
		}
        ULog.k(true, "HomeLoaders", "channelInt:"+channelInt+" channelStr:"+channelStr);

        CellLocation cell = null;
        try {
			// A null location or a non-GSM location makes the cast or the getters throw, which
			// selects the fallback pair lac 0 and cell_id 1234.
			cell = mTelephonyMgr.getCellLocation();
			GsmCellLocation gsm = (GsmCellLocation) cell;
			lac = (short) gsm.getLac();
			cell_id = (short) gsm.getCid();
		} catch (Exception e) {
			lac = 0;
			cell_id = 1234;
		}

        Configuration tConfiguration = context.getResources().getConfiguration();
        // Configuration reports 0 for an undefined MCC or MNC, so these fields can hold the string
        // "0".
        int _mcc = tConfiguration.mcc;
        int _mnc = tConfiguration.mnc;
        mcc = Integer.toString(_mcc);
        mnc = Integer.toString(_mnc);

		// Example: a configuration MNC of 3 sets businessType to 2, and an MNC of 7 takes the
		// default and sets 0.
		switch (_mnc){
		case 1:
			businessType=1;
			break;
		case 2:
			businessType=0;
			break;
		case 3:
			businessType=2;
			break;
		default:
			businessType=0;
			break;
		}

        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        width = (short) dm.widthPixels;
        height = (short) dm.heightPixels;
        
		// Only exact matches select buckets 1 and 2. For example, 0.75 gives 0, 1.0 gives 1, 1.5
		// gives 2, and 1.33 or 2.0 both give 3.
		float den = dm.density;
		if (den <= 0.75) {
			density = 0;
		} else if (den == 1.0f) {
			density = 1;
		} else if (den == 1.5f) {
			density = 2;
		} else {
			density = 3;
		}

        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(mi);

        // 第一行为 MemTotal (kB)，换算成 MB
        BufferedReader br = null;
        try {
            // The first line of /proc/meminfo is expected to be the MemTotal entry.
            br = new BufferedReader(new FileReader("/proc/meminfo"));
            String line = br.readLine();
            // Example: "MemTotal:  2048000 kB" splits into "MemTotal:", "2048000" and "kB", and
            // 2048000 / 1024 gives 2000 MB.
            ramSize = Integer.valueOf(line.split("\\s+")[1]) / 1024;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        File root = Environment.getDataDirectory();
        StatFs sf = new StatFs(root.getPath());
        long blockSize = sf.getBlockSize();
        long blockCount = sf.getBlockCount();
        // The product is computed in long before the cast to avoid int overflow. Example:
        // 4096-byte blocks times 2,000,000 blocks is 8,192,000,000 bytes, which is 7812 MB after
        // integer division.
        romSize = (int) ((blockSize * blockCount / 1024 / 1024));

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

		// Each null check guards a lookup step, leaving mac unchanged when any step yields null.
		if (wifi != null) {
			WifiInfo info = wifi.getConnectionInfo();
			if (info != null) {
				String _mac = info.getMacAddress();
				if (_mac != null) {
					mac = _mac;
				}
			}
		}

        // Records are appended one after another in this order; each append adds its own tag and
        // length header.
        InfoBuffer ib = new InfoBuffer();
        ib.appendTagLengthShort(TAG_CELL_ID_SHORT, cell_id);
        ib.appendTagLengthString(TAG_ROM_NAME, rom_name);
        ib.appendTagLengthShort(TAG_BUSINESSTYPE_SHORT, businessType);

        ib.appendTagLengthShort(TAG_LAC_SHORT, lac);
        ib.appendTagLengthByte(TAG_DENSITY_BYTE, density);
        ib.appendTagLengthShort(TAG_WIDTH_SHORT, width);

        ib.appendTagLengthShort(TAG_HEIGHT_SHORT, height);
        ib.appendTagLengthInt(TAG_RAMSIZE_INT, ramSize);

        ib.appendTagLengthInt(TAG_ROMSIZE_INT, romSize);
        ib.appendTagLengthInt(TAG_SDK_VERSION_CODE_INT, sdk_version_code);
        ib.appendTagLengthInt(TAG_MY_VERSION_CODE_INT, my_version_code);

        ib.appendTagLengthString(TAG_BRAND_STR, brand);

        ib.appendTagLengthString(TAG_PACKAGE_NAME_STR, my_pacakge_name);

        ib.appendTagLengthString(TAG_IMEI_STR, imei);
        ib.appendTagLengthString(TAG_IMSI_STR, imsi);
        ib.appendTagLengthString(TAG_MCC_STR, mcc);
        ib.appendTagLengthString(TAG_MNC_STR, mnc);

        ib.appendTagLengthString(TAG_MODEL_STR, model);
        ib.appendTagLengthInt(TAG_CHANNEL_INT, channelInt);
        ib.appendTagLengthString(TAG_CHANNEL_STR, channelStr);

        // Setting the flag here makes a later appendMacInfo call on this buffer return without
        // adding a second MAC record.
        if (mac != null && mac.length() != 0)
        {
            ib.mHasMacAcquired = true;
            ib.appendTagLengthString(TAG_MAC_STRING, mac);
        }

        return ib;
    }

    /**
     * Adds a MAC record and a connection-type record to a buffer that doesn't yet have a MAC, and
     * does nothing for a null buffer or one that already has one. When no address can be read now,
     * it sends the placeholder "not initialized!", even if an older value sits in mac. Because
     * initBasicInfo sets the flag when it writes a MAC, a buffer built that way gets no
     * connection-type record from this method.
     */
    public static void appendMacInfo(Context context, InfoBuffer ib, short cnxtType) {
        if (ib == null) {
            return;
        }

        if (!ib.mHasMacAcquired) {
            boolean aquired = false;
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

            if (wifi != null) {
                WifiInfo info = wifi.getConnectionInfo();
                if (info != null) {
                    String _mac = info.getMacAddress();
                    if (_mac != null) {
                        mac = _mac;
                        aquired = true;
                    }
                }
            }
            if (mac == null || mac.length() == 0 || !aquired) {
                mac = "not initialized!";
            }
            // The flag makes a second call on the same buffer a no-op.
            ib.mHasMacAcquired = true;
            ib.appendTagLengthString(TAG_MAC_STRING, mac);
            ib.appendTagLengthShort(TAG_CONNECTION_TYPE_SHORT, cnxtType);
        }
    }

    /**
     * Refreshes the SIM identifiers, the channel and the persisted start count, then returns a new
     * buffer with five records: IMEI, IMSI, the channel as int and string, and the start count.
     */
    public static InfoBuffer initAppInfo(Context context) {

        InfoBuffer ib = new InfoBuffer();

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _imsi = mTelephonyMgr.getSubscriberId();
		imsi = _imsi == null ? "" : _imsi;
		String _imei = mTelephonyMgr.getDeviceId();
		imei = _imei == null ? "" : _imei;

		//生成渠道号
		try {
			channelStr = getChannelId(context);

			if (TextUtils.isEmpty(channelStr)) {
				channelStr = String.valueOf(channelInt);
			}
		} catch (Exception e) {
			//可能是发送没有打上渠道号的包
			e.printStackTrace();
		}

        // Only reads the stored count; incrementing and saving it is left to callers through
        // setStartCount.
        my_start_count = getStartCount(context);

        ib.appendTagLengthString(TAG_IMEI_STR, imei);
        ib.appendTagLengthString(TAG_IMSI_STR, imsi);
        ib.appendTagLengthInt(TAG_CHANNEL_INT, channelInt);
        ib.appendTagLengthString(TAG_CHANNEL_STR, channelStr);

        ib.appendTagLengthInt(TAG_MY_START_COUNT_INT, my_start_count);

        return ib;
    }

    /**
     * Reads key "start_count" from the private "log.preferences" file, returning 0 when nothing
     * has been stored.
     */
    static int getStartCount(Context context){
        SharedPreferences sp = context.getSharedPreferences("log.preferences", Context.MODE_PRIVATE);
        int startCount = sp.getInt("start_count", 0);
        return startCount;
    }

    /**
     * Values above the cap are clamped. For example, 100000000 is stored as 99999997, while
     * negative values pass through unchanged. commit writes synchronously before returning.
     */
    public static void setStartCount(Context context, int mStartCount){
        if (mStartCount > MAX_VALUE - 1) {
            mStartCount = MAX_VALUE - 1;
        }
        SharedPreferences sp = context.getSharedPreferences("log.preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("start_count", mStartCount);
        editor.commit();
    }

    /**
     * Fills the package, version, screen, SIM, channel, storage and network fields, then returns
     * them as update-request records under the 10001 to 10025 tags. Unlike initBasicInfo, the
     * channel here is the raw "mellario_a" asset content, not the value from getChannelId.
     */
    public static InfoBuffer initAppUpdateInfo(Context context) {
        package_name = new String(context.getPackageName());
        try {
            app_ver = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	app_ver = 0;
        }
        if (package_name == null) {
		    package_name = "com.mellario.theme3d";
		}
	    DisplayMetrics metrics = new DisplayMetrics(); 
	    metrics = context.getResources().getDisplayMetrics(); 
	    screen_width= metrics.widthPixels; 
	    screen_height= metrics.heightPixels; 
        sdk_ver = ThemeUtils.getAndroidOSVersion();
        app_name = context.getResources().getString(R.string.theme_manager);

        TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _imsi = mTelephonyMgr.getSubscriberId();
		client_imsi = _imsi == null ? "" : _imsi;
		String _imei = mTelephonyMgr.getDeviceId();
		client_imei = _imei == null ? "" : _imei;

	    try {
	        // The asset is copied in 1024-byte chunks into memory until read returns -1, so a file
	        // of any size is taken whole.
	        InputStream is = context.getAssets().open("mellario_a"); 
			ByteArrayOutputStream byteout=new ByteArrayOutputStream();
	        byte[] tempbytes = new byte[1024];  
		    int byteread = 0;  
		    
		    while ((byteread = is.read(tempbytes)) != -1) {  
		    	byteout.write(tempbytes, 0, byteread);  
		    }
		    

		    byteout.close();
			is.close();
			// Decoded with the platform default charset, including any trailing whitespace or
			// newline in the asset.
			channel_id = new String(byteout.toByteArray());
			
		} catch (Exception e) {
			//可能是发送没有打上渠道号的包
			e.printStackTrace();
		}
        if (ENABLE_LOG) {
            LogUtil.k(true, LOG_TAG, "channel_id:" + channel_id);
        }
		// Storage and memory sizes come from ThemeUtils here, not from the StatFs and
		// /proc/meminfo code used by initBasicInfo.
		rom_size = ThemeUtils.getRomInfo();
		ram_size = ThemeUtils.getRamInfo(context);
		support_dyn = 0;
		net_type = 0;
		fixed_dpi = 0;
        boolean bWifi = false;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			bWifi = wifi.isWifiEnabled();
		}
		// Only whether the Wi-Fi radio is enabled is checked, not whether traffic actually uses
		// it.
		if (bWifi) {
			net_type = 1;
		}else {
			net_type = 2;
		}
    	if (ENABLE_LOG) {
            LogUtil.k(true, LOG_TAG, "package_name="+ package_name);
            LogUtil.k(true, LOG_TAG, "app_ver="+app_ver);
            LogUtil.k(true, LOG_TAG, "net_type="+net_type);
        }
		InfoBuffer ib = new InfoBuffer();
        ib.appendTagLengthInt(TAG_CLIENT_SCREEN_WIDTH, screen_width);
        ib.appendTagLengthInt(TAG_CLIENT_SCREEN_HEIGHT, screen_height);
        ib.appendTagLengthInt(TAG_CLIENT_ANDROID_SDK_VER, sdk_ver);

        ib.appendTagLengthString(TAG_APP_NAME, app_name);
        ib.appendTagLengthString(TAG_APP_PACKAGE_NAME, package_name);
        // The version goes out as a long record even though it comes from an int version code.
        ib.appendTagLengthLong(TAG_APP_VER, app_ver);
        ib.appendTagLengthString(TAG_CHANNEL_ID, channel_id);
        //向服务器请求新版本需要以下信息(IMEI，IMSI，ROM，RAM)；
        ib.appendTagLengthString(TAG_CLIENT_IMEI, client_imei);
        ib.appendTagLengthString(TAG_CLIENT_IMSI, client_imsi);
        ib.appendTagLengthInt(TAG_CLIENT_ROM_SIZE, rom_size);
        ib.appendTagLengthInt(TAG_CLIENT_RAM_SIZE, ram_size);
        ib.appendTagLengthInt(TAG_CLIENT_SUPPORT_DYN, support_dyn);
        ib.appendTagLengthInt(TAG_CLIENT_FIXED_DPI, fixed_dpi);
        //网络类型:
        ib.appendTagLengthInt(TAG_CLIENT_NET_TYPE, net_type);

        return ib;

    }

    /**
     * Collects the same client fields as initAppUpdateInfo, then fills a LogRequest with persisted
     * usage counters, the stored theme lists, launcher details and, if flagged, the user's
     * feedback. The static lists are reused, so the request holds references to the same objects
     * this class keeps.
     */
    public static LogRequest initUserDataInfo(Context context) {

    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "initUserDataInfo");
        }
        package_name = new String(context.getPackageName());
        try {
            app_ver = context.getPackageManager().getPackageInfo(package_name, PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        	app_ver = 0;
        }
        if (package_name == null) {
		    package_name = "com.mellario.theme3d";
		}
	    DisplayMetrics metrics = new DisplayMetrics(); 
	    metrics = context.getResources().getDisplayMetrics(); 
	    screen_width= metrics.widthPixels; 
	    screen_height= metrics.heightPixels; 
        sdk_ver = ThemeUtils.getAndroidOSVersion();
        app_name = context.getResources().getString(R.string.theme_manager);

        TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String _imsi = mTelephonyMgr.getSubscriberId();
		client_imsi = _imsi == null ? "" : _imsi;
		String _imei = mTelephonyMgr.getDeviceId();
		client_imei = _imei == null ? "" : _imei;

	    try {
	        InputStream is = context.getAssets().open("mellario_a"); 
			ByteArrayOutputStream byteout=new ByteArrayOutputStream();
	        byte[] tempbytes = new byte[1024];  
		    int byteread = 0;  
		    
		    while ((byteread = is.read(tempbytes)) != -1) {  
		    	byteout.write(tempbytes, 0, byteread);  
		    }
		    

		    byteout.close();
			is.close();
			channel_id = new String(byteout.toByteArray());
			
		} catch (Exception e) {
			//可能是发送没有打上渠道号的包
			e.printStackTrace();
		}
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "channel_id:" + channel_id);
        }
		rom_size = ThemeUtils.getRomInfo();
		ram_size = ThemeUtils.getRamInfo(context);
		support_dyn = 0;
		net_type = 0;
		fixed_dpi = 0;
        boolean bWifi = false;
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (wifi != null) {
			bWifi = wifi.isWifiEnabled();
		}
		if (bWifi) {
			net_type = 1;
		}else {
			net_type = 2;
		}
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "package_name:" + package_name+
            		"   app_ver="+app_ver);
        }
		// The LogRequest receives the same screen, version, channel, SIM, storage and network
		// values that initAppUpdateInfo would encode.
		LogRequest request = new LogRequest();
		request.setScreenWidth(screen_width);
		request.setScreenHeight(screen_height);
		request.setPlatformVersion(sdk_ver);
		request.setVersionCode(app_ver);
		request.setChannel(channel_id);
		request.setImei(client_imei);
		request.setImsi(client_imsi);
		request.setRomSize(rom_size);
		request.setRamSize(ram_size);
		request.setNetType(net_type);
		user_start_count = SharedPreferencesUtil.getUserStartCount(context);
		request.setStartCount(user_start_count);
		user_request_count = SharedPreferencesUtil.getUserRequestCount(context);
		request.setRequestCount(user_request_count);
		// The current theme id is read once into the field; the log line below calls ThemeUtils a
		// second time.
		user_cur_theme_id = ThemeUtils.getCurrentTheme();
		if (ENABLE_LOG) {
			ULog.k(true, LOG_TAG, "cur_theme ="+ThemeUtils.getCurrentTheme());
			ULog.k(true, LOG_TAG, "user_cur_theme_id ="+user_cur_theme_id);
        }
		request.setCurId(user_cur_theme_id);
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "user_start_count:" + user_start_count+
            		"   user_request_count="+user_request_count+
            		"   user_cur_theme_id:"+user_cur_theme_id);
        }
		user_update_cancel_count = SharedPreferencesUtil.getUserUpdateCancelCount(context);
		request.setCancelCount(user_update_cancel_count);
		user_update_confirm_count = SharedPreferencesUtil.getUserUpdateConfirmCount(context);
		request.setConfirmCount(user_update_confirm_count);
		user_update_manual_count = SharedPreferencesUtil.getUserUpdateManualCount(context);
		request.setUpdateCount(user_update_manual_count);
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "user_update_cancel_count:" + user_update_cancel_count+
            		"   user_update_confirm_count="+user_update_confirm_count+
            		"   user_update_manual_count:"+user_update_manual_count);
        }
		// Each loadArray call reads a stored array into the shared static list, under a preference
		// name that ends with "ListTheme".
		SharedPreferencesUtil.loadArray(context,"userDownloadedThemeListTheme",user_downloaded_list);
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "user_downloaded_list len="+user_downloaded_list.size());
        }
		request.setDownloadList(user_downloaded_list);
		SharedPreferencesUtil.loadArray(context,"userDeletedThemeListTheme",user_deleted_list);
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "user_deleted_list len="+user_deleted_list.size());
        }
		request.setDeleteList(user_deleted_list);
		SharedPreferencesUtil.loadArray(context,"userClickDownloadThemeListTheme",user_click_download_list);
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "user_click_download_list len="+user_click_download_list.size());
        }
		request.setStartList(user_click_download_list);
		SharedPreferencesUtil.loadArray(context,"userCancelDownloadThemeListTheme",user_click_cancel_list);
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "user_click_cancel_list len="+user_click_cancel_list.size());
        }
		request.setCancelList(user_click_cancel_list);
		ThemeUtils.getLauncherList(launcher_list);
    	if (ENABLE_LOG) {
            ULog.k(true, LOG_TAG, "launcher_list len="+launcher_list.size());
        }
		request.setLauncherList(launcher_list);
		current_launcher = ThemeUtils.getLauncherPackageName();
		request.setCurLauncher(current_launcher);
		request.setLauncherVer(ThemeUtils.getLauncherVersion());
		// The package name comes from the application instance, not from the context argument.
		request.setThemePkgName(ThemeApplication.getInstance().getPackageName());
		boolean feefbackUpload = SharedPreferencesUtil.getFeedBackUpload(context);
		if (feefbackUpload) {
			// Example: content "crash on start" and contact "user-1" become "crash on
			// start;user-1".
			feedback_content = SharedPreferencesUtil.getFeedBackContent(context)+";"+SharedPreferencesUtil.getFeedBackContact(context);
			request.setFeedback(feedback_content);
		}
        return request;

    }

    /**
     * Returns false only for a null buffer or null data; any non-null data returns true, even if
     * no record could be read. Parsing starts at offset 0 and repeats until parseNextColunm
     * returns 0. Each step moves at least 8 bytes forward, so the loop always ends.
     */
    public static boolean parseCheckUpdateResponse(Context context, InfoBuffer ib) {
        boolean ret = false;
        if (ib == null)
            return ret;
        byte[] infoSource = ib.getData();
        if (infoSource != null) {
            int offset = 0;
            offset = parseNextColunm(offset, infoSource);
        	if (ENABLE_LOG) {
                ULog.d(LOG_TAG, "offset=" + offset);
            }
        	while (offset != 0) {
                offset = parseNextColunm(offset, infoSource);
            }
            ret = true;

        }
        return ret;
    }
    
    /** 解析返回码，并进行标记 */
    private static void parseErrorCode(int errCode) {
        switch (errCode) {
            case RESP_UPDATE_NO_NEW:
        	    if (ENABLE_LOG) {
                    ULog.d(LOG_TAG,"response no new version");
                }
                sNeedUpdateApp = false;
                break;
            case RESP_UPDATE_PARAM_ERROR:
            case RESP_UPDATE_SERVICE_ERROR:
            case RESP_UPDATE_PARAM_ILLIGLE:
            case RESP_UPDATE_RESOURCE_NOT_FOUND:
            case RESP_UPDATE_FASTDFS_ERROR:
            case RESP_UPDATE_KEYSTORE_NOT_FOUND:
            case RESP_UPDATE_ADDITION_NOT_CREATION:
            case RESP_UPDATE_UPLOAD_FASTDFS_ERROR:
				if (ENABLE_LOG) {
	            	ULog.d(LOG_TAG, "response error");
				}
				break;
			default:
				if (ENABLE_LOG) {
	    			ULog.d(LOG_TAG, "response has new version");
				}
				sNeedUpdateApp = true;
				break;
        }
    }

    /**
     * Reads one record header at offset, stores the payload in the matching static field, and
     * returns the offset at which the next header starts. It returns 0 when the header or payload
     * does not fit, which the caller treats as the end of the data. A real next offset is never 0,
     * because it is always at least offset + 8.
     */
    private static int parseNextColunm(int offset, byte[] infoSource) {
        int ret = 0;
        int tag = 0;
        int length = 0;
    		if (ENABLE_LOG) {
                ULog.k(true, LOG_TAG, "parseNextColunm offset=" + offset+"  array="+infoSource.length);
            }
        // A header needs 8 bytes. With a 20-byte array, offset 12 is accepted and offset 13
        // returns 0.
        if (offset < 0 || offset > infoSource.length - 8) {
            ret = 0;
            return ret;
        } else {
			int index = 0;
			// The mask after each shift drops the sign extension of Java's signed bytes. Without
			// it, a byte of 0x80 shifted by 16 would set the upper bits too.
			tag |= (infoSource[index+offset]<<24) & (0xFF000000);
			tag |= (infoSource[index+1+offset]<<16) & (0xFF0000);
			tag |= (infoSource[index+2+offset]<<8) & (0xFF00);
			tag |= (infoSource[index+3+offset]) & (0xFF);
			index=4;
			length |= (infoSource[index+offset]<<24) & (0xFF000000);
			length |= (infoSource[index+1+offset]<<16) & (0xFF0000);
			length |= (infoSource[index+2+offset]<<8) & (0xFF00);
			length |= (infoSource[index+3+offset]) & (0xFF);

            offset += 4;
            offset += 4;
    		if (ENABLE_LOG) {
                ULog.k(true, LOG_TAG, "parseNextColunm tag=" + tag+"  len="+length);
            }
            // Rejects a length with the top bit set, which decodes as negative, and any payload
            // longer than the bytes left after the header.
            if (length < 0 || length > infoSource.length - offset) {
                ret = 0;
                return ret;
            }

            switch (tag) {
            	case TAG_UPDATE_MODE:
            		// Integer fields read the four payload bytes at offset no matter what length
            		// says; the offset then advances by the declared length.
            		update_mode = InfoBuffer.getIntFromByteArray(offset, infoSource);
            		offset = offset + length;
            		if (ENABLE_LOG) {
                        ULog.k(true, LOG_TAG, "update_mode!:" + update_mode);
                    }
            		break;
	            case TAG_UPDATE_APK_URL:
	            	update_apk_url = InfoBuffer.getStringFromByteArray(offset, length,infoSource);
	            	offset = offset + length;
            		if (ENABLE_LOG) {
                        ULog.k(true, LOG_TAG, "update_apk_url!:" + update_apk_url);
                    }
	            	break;
	        	case TAG_UPDATE_TITLE:
	        		update_title = InfoBuffer.getStringFromByteArray(offset, length,infoSource);
	        		offset = offset + length;
	        		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "TAG_UPDATE_TITLE!:" + update_title);
	                }
	        		break;
	        	case TAG_UPDATE_DESCRIPTION:
	        		update_description = InfoBuffer.getStringFromByteArray(offset, length,infoSource);
	        		offset = offset + length;
	        		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "TAG_UPDATE_DESCRIPTION!:" + update_description);
	                }
	        		break;
	        	case TAG_UPDATE_PACKAGE_SOURCE:
	        		update_package_source = InfoBuffer.getIntFromByteArray(offset, infoSource);
	        		offset = offset + length;
	        		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "update_package_source!:" + update_package_source);
	                }
	        		break;
	        	case TAG_UPDATE_LOC_LEN:
	        		update_loc_len = InfoBuffer.getIntFromByteArray(offset, infoSource);
	        		offset = offset + length;
	        		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "update_loc_len!:" + update_loc_len);
	                }
	        		break;
	        	case TAG_UPDATE_CEN_LEN:
	        		update_cen_len = InfoBuffer.getIntFromByteArray(offset, infoSource);
	        		offset = offset + length;
	        		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "update_cen_len!:" + update_cen_len);
	                }
	        		break;
	        	case TAG_UPDATE_APP_SIZE:
	        		// Size and version are read as longs from the payload start.
	        		update_app_size = InfoBuffer.getLongFromByteArray(offset, infoSource);
	        		offset = offset + length;
	        		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "TAG_UPDATE_APP_SIZE!:" + update_app_size);
	                }
	        		break;
	        	case TAG_UPDATE_APP_VER:
	        		update_app_ver = InfoBuffer.getLongFromByteArray(offset, infoSource);
	        		offset = offset + length;
	        		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "TAG_UPDATE_APP_VER!:" + update_app_ver);
	                }
	        		break;
	            case TAG_UPDATE_ERROR_CODE:
	            	update_error_code = InfoBuffer.getIntFromByteArray(offset, infoSource);
	            	offset = offset + length;
	            	if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "update_error_code!:" + update_error_code);
	                }
	            	// The error code is applied immediately, so sNeedUpdateApp reflects the last
	            	// error-code record in the response.
	            	parseErrorCode(update_error_code);
	            	break;
	            case TAG_UPDATE_ERROR_MESSAGE:
	            	update_error_message = InfoBuffer.getStringFromByteArray(offset, length,infoSource);
	            	offset = offset + length;
	            	if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "update_error_message!:" + update_error_message);
	                }
	            	break;
	        	case TAG_UPDATE_RESULT:
	        		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "TAG_UPDATE_RESULT");
	                }
	                break;
            	// Unknown tags are skipped by their declared length, so new fields in a response
            	// don't derail the walk.
            	default:
    	    		if (ENABLE_LOG) {
	                    ULog.k(true, LOG_TAG, "unknown tag!:" + tag);
	                }
            		offset = offset + length;
            		break;
            }
            if (ENABLE_LOG) {
                ULog.k(true, LOG_TAG, "offset!:" + offset);
            }

            ret = offset;

        }
        return ret;
    }

    /**
     * Builds a download request for the app described by latest_remote_app_id and
     * latest_remote_version_code. It asks for the first chunk: start 0 and end min(app size,
     * bufferSize). For example, a 300000-byte app with a 65536-byte buffer yields end 65536. Later
     * chunks reuse the same bytes after updateDownloadRequestBlockOffsets rewrites both offsets.
     */
    public static InfoBuffer initDownloadRequestBlock(int bufferSize) {
        String sessionID = "123456";
        Short clientType = 3;
        int appID = 0;
        int versionCode = 0;
        int startOffset = 0;
        int endOffset = 0;

        appID = latest_remote_app_id;
        versionCode = latest_remote_version_code;

        startOffset = 0;
        endOffset = latest_remote_app_size < bufferSize ? latest_remote_app_size : bufferSize;

        InfoBuffer ib = new InfoBuffer();
        ib.appendTagLengthString(TAG_SESSION_ID_STRING, sessionID);
        ib.appendTagLengthShort(TAG_CLIENT_TYPE_SHORT, clientType);
        ib.appendTagLengthInt(TAG_APP_ID_INT, appID);
        ib.appendTagLengthInt(TAG_MY_VERSION_CODE_INT, versionCode);
        ib.appendTagLengthInt(TAG_START_OFFSET_INT, startOffset);
        ib.appendTagLengthInt(TAG_END_OFFSET_INT, endOffset);

        return ib;
    }

    /**
     * Walks every record of a serialized download request and overwrites the start and end offset
     * payloads in place. It stops when updateStartEndOffset returns 0.
     */
    public static void updateDownloadRequestBlockOffsets(byte[] array, int start, int end) {
        int offset = 0;
        offset = updateStartEndOffset(offset, array, start, end);
        while (offset != 0) {
            offset = updateStartEndOffset(offset, array, start, end);
        }
    }

    /**
     * Rewrites one record if its tag is a start or end offset, and returns the next header offset,
     * or 0 once offset has passed the last byte. For example, when the last record ends at array
     * length 60, offset 60 exceeds 59 and the walk stops. Each matched record must carry at least
     * four payload bytes, since four are written at its payload start.
     */
    private static int updateStartEndOffset(int offset, byte[] array, int start, int end) {
        int ret = 0;
        int tag = 0;
        int length = 0;

        if (offset > array.length - 1) {
            ret = 0;
            return ret;
        } else {
			int index = 0;
			tag |= (array[index+offset]<<24) & (0xFF000000);
			tag |= (array[index+1+offset]<<16) & (0xFF0000);
			tag |= (array[index+2+offset]<<8) & (0xFF00);
			tag |= (array[index+3+offset]) & (0xFF);
			index=4;
			length |= (array[index+offset]<<24) & (0xFF000000);
			length |= (array[index+1+offset]<<16) & (0xFF0000);
			length |= (array[index+2+offset]<<8) & (0xFF00);
			length |= (array[index+3+offset]) & (0xFF);

            offset += 4;
            offset += 4;

            switch (tag) {
                case TAG_START_OFFSET_INT:
                    // Writes the value big-endian. For example, start 70000 (0x11170) becomes the
                    // bytes 00 01 11 70.
                    array[offset] = (byte) (start >> 24);
                    array[offset + 1] = (byte) (start >> 16);
                    array[offset + 2] = (byte) (start >> 8);
                    array[offset + 3] = (byte) (start >> 0);

                    offset = offset + length;
                    break;
                case TAG_END_OFFSET_INT:
                    array[offset] = (byte) (end >> 24);
                    array[offset + 1] = (byte) (end >> 16);
                    array[offset + 2] = (byte) (end >> 8);
                    array[offset + 3] = (byte) (end >> 0);

                    offset = offset + length;
                    break;
                default:
                    offset = offset + length;
                    break;
            }

            ret = offset;
        }
        return ret;
    }

    /* 查找 data block 数据数组的起始位置，找不到返回 0 */
    public static int findDataBlockPos(int offset, byte[] array) {
        do {
            int tag = 0;
            int length = 0;

            if (offset < 0 || offset > array.length - 9) {
                return 0;
            }
			int index = 0;
			tag |= (array[index+offset]<<24) & (0xFF000000);
			tag |= (array[index+1+offset]<<16) & (0xFF0000);
			tag |= (array[index+2+offset]<<8) & (0xFF00);
			tag |= (array[index+3+offset]) & (0xFF);
			index=4;
			length |= (array[index+offset]<<24) & (0xFF000000);
			length |= (array[index+1+offset]<<16) & (0xFF0000);
			length |= (array[index+2+offset]<<8) & (0xFF00);
			length |= (array[index+3+offset]) & (0xFF);

            offset += 4;
            offset += 4;

            // Same length rule as parseNextColunm: negative lengths or payloads past the array end
            // stop the search.
            if (length < 0 || length > array.length - offset) {
                return 0;
            }

            switch (tag) {
                case TAG_CHECK_UPDATE_RESP_INT:
                    offset = offset + length;
                    break;
                case TAG_DATA_LEN_INT:
                    InfoBuffer.getIntFromByteArray(offset, array);
                    offset = offset + length;
                    break;
                case TAG_DATA_CONTENT_ARRAY:
                    return offset;
                default:
                    offset = offset + length;
                    break;
            }
        } while (offset != 0);

        return offset;
    }

    /**
     * The path is the external storage root followed by "/MPLauncher"; it is not checked for
     * existence here.
     */
    public static String getFolderNameToBeSaved() {

           return Environment.getExternalStorageDirectory() + FOLDERNAME;
    }
    
    /**
     * Uses latest_remote_version_code; for example, 42 gives "MPLauncher_42.apk".
     */
    public static String getFileNameToBeSaved() {
        return FILENAME + "_" + latest_remote_version_code + ".apk";
    }
    
    public static String getFileNameNToBeSaved(int versionCode) {
        return FILENAME + "_" + versionCode + ".apk";
    }

    /**
     * Full path joined with "/" between the folder and the file name.
     */
    public static String getFullNameToBeSaved() {
        String fullName = getFolderNameToBeSaved() + "/" + getFileNameToBeSaved();
        
        return fullName;
    }
    
    public static String getFullNameNToBeSaved(int versionCode) {
        String fullName = getFolderNameToBeSaved() + "/" + getFileNameNToBeSaved(versionCode);
        
        return fullName;
    }

    /* check existence of apk file to be saved*/
    public static boolean isSaveFileExists() {
    	// The path is rebuilt from latest_remote_version_code, so it matches the file
    	// createFileToBeSaved would create.
    	String fullName = getFolderNameToBeSaved() + "/" + getFileNameToBeSaved();
    	File fSave = new File(fullName);
    	if(fSave.exists()) {
    		return true;
    	} else {
    		return false;
    	}
    }
    
    /**
     * Makes sure the save folder and file exist and returns the file, or null when the folder
     * can't be made or file creation throws. mkdir creates only the last path level, and an
     * existing file is returned untouched, contents included.
     */
    public static File createFileToBeSaved() {
    	File dir = new File(InfoResolver.getFolderNameToBeSaved());
        File fSave = new File(InfoResolver.getFullNameToBeSaved());
        try{
                if (!dir.exists() && !dir.mkdir()) {
                        fSave = null;
                } else if (!fSave.exists()) {
                        fSave.createNewFile();
                }
        } catch (IOException ioe) {
                fSave = null;
        }

        return fSave;
    }
    
    /**
     * Builds a channel string from the "mellario_a" asset and two Build fields read by reflection.
     * It throws if the asset can't be opened; the callers catch that. The channel is built only
     * when the asset text has an underscore and its part before the first underscore is exactly
     * "1"; otherwise it returns null. For example, asset "1_x", field A and project P give
     * "1_A_!P_", and without a project "1_A_".
     */
    public static String getChannelId(Context context) throws Exception {
		InputStream is = context.getAssets().open("mellario_a");
		String channel = null;
		try {

		// available() is taken as the full asset size and read in a single call.
		if (is.available() != 0) {
			byte[] buf = new byte[is.available()];
			is.read(buf);
			String mellario_a_str = new String(buf);

			if (mellario_a_str.contains("_")) {
				String number = mellario_a_str.subSequence(0,
						mellario_a_str.indexOf("_")).toString();

				if (number.equals("1")) {
					String mellario_a = getMellaRioA();

					// A missing first field leaves channel null even when the prefix is "1".
					if (mellario_a != null) {
						String comma = "_";
						
						String mobi_project = getMellaRioProject();
						// A project value that is null or empty gives the form without the "_!"
						// section.
						if(mobi_project != null && !mobi_project.equals("")){
							String rear_comma = "_!";
							channel = number + comma + mellario_a + rear_comma
							+ mobi_project + comma;
						}else{
							channel = number + comma + mellario_a + comma;
						}
					}
				}
			}
		}

		} finally {
			is.close();
		}
		return channel;
	}
	
	/**
	 * Reads a public static field named MELLARIO_A from android.os.Build. It returns null when the
	 * field is absent or isn't a String, since every exception is swallowed.
	 */
	private static String getMellaRioA(){
		String mellario_a = null;
		
		try{
			Class<?> clz = android.os.Build.class;  
            Field field = clz.getField("MELLARIO_A");  
            mellario_a = (String) field.get(null);  
		}catch(Exception e){
		}
		
		return mellario_a;
	}
	
/**
 * Reads MELLARIO_PROJECT from android.os.Build. It returns "" when the field is absent or
 * unreadable, or null if the field holds null.
 */
private static String getMellaRioProject (){
		
		String mobi_project = "";
		
		try{
			Class<?> clz = android.os.Build.class;  
            Field field = clz.getField("MELLARIO_PROJECT");  
            mobi_project = (String) field.get(null);  
		}catch(Exception e){
		}
		
		return mobi_project;
	}
}
