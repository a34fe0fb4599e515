/*
 * Static helpers built on ApplicationInfo flag bits and the launcher's application context. They
 * classify an app as system, user or updated system, open the system uninstall screen for a
 * package, and report the launcher's own package name.
 */
package com.mellario.launcher3d.pbc.util;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.mellario.launcher3d.pbc.LauncherApplication;

/**
 * 包工具类。
 * 
 */
public class PackageUtil {

    /**
     * 是否是系统应用。
     * 
     * @param flag 应用信息中，flags标志
     * @return 应用是否是系统应用
     */
    public static boolean isSystemApp(int flag) {
        // Only the FLAG_SYSTEM bit is tested; any other bits in flag are ignored.
        boolean isSystemApp = (flag & ApplicationInfo.FLAG_SYSTEM) != 0;
        return isSystemApp;
    }

    /**
     * 是否是非系统应用。
     * 
     * @param flag 应用信息中，flags标志
     * @return 应用是否是非系统应用
     */
    public static boolean isUserApp(int flag) {
        // An updated system app still carries FLAG_SYSTEM, so it counts as a system app and not as
        // a user app.
        boolean isUserApp = !isSystemApp(flag);
        return isUserApp;
    }

    /**
     * 是否是系统升级过的应用。
     * 
     * @param flag 应用信息中，flags标志
     * @return 应用是否是系统升级过的应用
     */
    public static boolean isSystemUpdateApp(int flag) {
        // Tested on its own, without checking FLAG_SYSTEM.
        boolean isUpdateApp = (flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
        return isUpdateApp;
    }
    
    /**
     * 卸载应用。
     * 
     * @param pkgName 应用包名
     */
    public static void uninstallApplication(String pkgName) {
        // The name is appended as given, so a null pkgName becomes "package:null".
        Uri packageURI = Uri.parse("package:" + pkgName);
        Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);
        // The activity is started from the application context rather than from an Activity, and
        // Android needs FLAG_ACTIVITY_NEW_TASK in that case.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        LauncherApplication.getInstance().startActivity(intent);
    }
    
    /**
     * 获取程序本身的包名
     * @return 程序本身的包名
     */
    public static String getPackageNameOfMe() {
        String pkgname = LauncherApplication.getInstance().getPackageName();
        return pkgname;
    }
}
