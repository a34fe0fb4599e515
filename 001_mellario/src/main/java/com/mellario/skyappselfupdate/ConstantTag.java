/*
 * Declares int tag constants for device, app, update, dynamic-load, statistics-event and error
 * fields, plus three result and event tags, with no logic. Field tags run from 10001 to 10047 in
 * steps of one, error tags sit at 10100 and 10101, and result and event tags at 20001 to 20003, so
 * no two constants share a number.
 */
package com.mellario.skyappselfupdate;

public class ConstantTag {

	/**
	 * These three use the 20000 range, apart from every 10000-range tag below, so a value alone
	 * tells which group it belongs to.
	 */
	public static final int TAG_RESULT = 20001;
	public static final int TAG_EVENT_LOG = 20002;
	public static final int TAG_EVENT_ITEM = 20003;

	/**
	 * Field tags from here to TAG_PLUGIN_APP_VERSION are consecutive, so a new one that keeps the
	 * run should take 10048, below the error block.
	 */
	public static final int TAG_SCREEN_WIDTH = 10001;
	public static final int TAG_SCREEN_HEIGHT = 10002;
	public static final int TAG_ANDROID_OS_VERSION = 10003;
	public static final int TAG_APP_NAME = 10004;
	public static final int TAG_APP_PACKAGE_NAME = 10005;
	public static final int TAG_APP_VERSION = 10006;
	public static final int TAG_CHANNEL_ID = 10007;
	public static final int TAG_IMEI = 10008;
	public static final int TAG_IMSI = 10009;
	public static final int TAG_DATA_ROM_SIZE = 10010;
	public static final int TAG_RAM_SIZE = 10011;
	public static final int TAG_NET_TYPE = 10012;
	public static final int TAG_UPDATE_MODE = 10013;
	public static final int TAG_DOWNLOAD_APK_URL = 10014;
	public static final int TAG_TITLE = 10015;
	public static final int TAG_DESCRIPTION = 10016;
	public static final int TAG_PACKAGE_SOURCE = 10017;
	/** @Desc: 动态加载的本地文件路径 **/
	public static final int TAG_DYN_LOC = 10018;
	/** @Desc: 动态加载时解析CEN得到的本地文件路径 **/
	public static final int TAG_DYN_CEN = 10019;
	/** @Desc: 本地文件路径长度 **/
	public static final int TAG_LOC_LEN = 10020;
	/** @Desc: CEN的长度 **/
	public static final int TAG_CEN_LEN = 10021;
	/** @Desc: MD5验证 **/
	public static final int TAG_MD5 = 10022;
	/**
	 * TAG_DYN_URL at 10023 falls inside the run of dynamic-load tags from 10018 to 10024.
	 */
	public static final int TAG_DYN_URL = 10023;
	/** @Desc: 是否支持动态加载 **/
	public static final int TAG_SUPPORT_DYN = 10024;

	public static final int TAG_FIXED_DPI = 10025;
	public static final int TAG_APK_SIZE = 10026;
	/**
	 * @Desc: 目标应用版本号
	 */
	public static final int TAG_DST_APP_VERSION = 10027;
	/**
	 * @Desc: 应用版本：例如：1.2(126)
	 */
	public static final int TAG_APP_SHOW_VERSION = 10028;
	/**
	 * @Desc:应用所属码：发布应用的工程标识
	 */
	public static final int TAG_BELONG_CODE = 10029;
	/**
	 * @Desc: 厂商:
	 */
	public static final int TAG_HOST_MAN = 10030;
	/**
	 * @Desc: 型号 :
	 */
	public static final int TAG_HOST_MODEL = 10031;
	/**
	 * @Desc: dpi:
	 */
	public static final int TAG_DPI = 10032;
	/**
	 * @Desc: 子网类型
	 */
	public static final int TAG_SUB_NET_TYPE = 10033;
	/**
	 * @Desc: 剩余系统空间:
	 */
	public static final int TAG_LEFT_DATA_ROM_SIZE = 10034;

	/**
	 * @Desc: 外存空间大小:
	 * */
	public static final int TAG_EXT_ROM_SIZE = 10035;
	/**
	 * @Desc: 剩余外存空间大小:
	 * */
	public static final int TAG_LEFT_EXT_ROM_SIZE = 10036;
	/**
	 * @Desc: T-card空间大小 :
	 */
	public static final int TAG_T_CARD_SIZE = 10037;
	/**
	 * @Desc: 剩余T-card空间大小
	 */
	public static final int TAG_LEFT_T_CARD_ZIE = 10038;
	/**
	 * @Desc: 当前系统语言
	 */
	public static final int TAG_LANGUAGE = 10039;
	/**
	 * @Desc: 是否有静默安装权限：0：否，1：是
	 */
	public static final int TAG_HAVE_SILENT_INST_PERMISSION = 10040;
	/**
	 * @Desc: 当前app-version所处阶段：-1:全部，0：test阶段，1：free阶段，2：old阶段
	 */
	public static final int TAG_APP_STATUS = 10041;
	/**
	 * se统计 事件ID
	 */
	public static final int TAG_EVENT_ID = 10042;

	/** 客户端向se上传统计时间 */
	public static final int TAG_EVENT_TIME = 10043;

	public static final int TAG_EVENT_COUNT = 10044;

	public static final int TAG_EVENT_ERROR_CODE = 10045;

	public static final int TAG_EVENT_ERROR_MSG = 10046;

	public static final int TAG_PLUGIN_APP_VERSION = 10047;

	/** 错误信息 **/
	public static final int TAG_ERROR_CODE = 10100;
	/**
	 * The error message tag pairs with TAG_ERROR_CODE one below it, and this class leaves the
	 * numbers from 10048 to 10099 unused.
	 */
	public static final int TAG_ERROR_MESSAGE = 10101;

}
