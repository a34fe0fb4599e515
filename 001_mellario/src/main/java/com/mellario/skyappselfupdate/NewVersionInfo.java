/*
 * Plain data holder for an available update, returned by Util.checkHasUpdateVersion and passed to
 * the new-version callback; numeric fields start at 0.
 */
package com.mellario.skyappselfupdate;

public class NewVersionInfo {
	public boolean mIsHaveNewVersion= false;	// 用户是否拥有更新系统
	public String mAppName;
	public String mAppPackageName;
	public String mAppShowVersion;
	public long mDstAppVersion = 0;
	public int mUpdateType = 0;	// 更新类型
	public int mUpdateMode = 0;	// 是否强制更新
	public long mApkSize = 0;	// Apk文件大小
	public String mFileFullPath;
	public String mTitle;
	public String mDescription;
}
