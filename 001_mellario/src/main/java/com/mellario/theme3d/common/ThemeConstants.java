/*
 * Shared constants for the theme module: preference file and key names, server address, directory
 * and file names for stored themes, broadcast action strings, DPI labels, viewpager size and the
 * numeric theme types. ThemeOperator uses the theme type values to choose how a theme is applied,
 * THEMEFILE_NAME as the file it places in a launcher's files directory, and ACTION_THEME_CHANGED
 * plus LAUNCHER_PACKAGE_NAME for the broadcast it sends.
 */
package com.mellario.theme3d.common;

import android.os.Environment;

import java.io.File;

/**
 * Theme常量定义
 */
public class ThemeConstants {
    // 主题应用前SharedPreferences中的设置，用来标识主题包名
    public static final String THEME_PACKAGE_DEFAULT = "Theme.Default";
    // SharedPreferences(记录当前应用的包名和启动器包名)
    public static final String SKYLAUNCHER_PREFERENCES = "mplauncher.preferences";
    /**
     * Also used as the extra key for the launcher package in the ThemeOperator broadcast.
     */
    public static final String LAUNCHER_PACKAGE_NAME = "LauncherPackageName";
    // 主题包名前缀
    public static final String THEME_PKGNAME_PREFIX = "com.mellario.theme3d.";

    // SharedPreferences(记录当前应用的主题名称)
    public static final String THEME_FREF = "ThemePreferences";
    public static final String THEME_NAME = "ThemeName";
    // 默认为default
    public static final String THEME_NAME_DEFAULT = "default";
    // 启动器应用前SharedPreferences中的设置，用来标识启动器包名
    public static final String LAUNCHER_PACKAGE_DEFAULT = "Launcher.Default";
    // 网络请求地址
    public static final String HTTP_SERVER = "themes.example";
    /**
     * Host and port are written out literally here, not built from HTTP_SERVER and HTTP_PORT, so a
     * port change must be made in both places.
     */
    public static final String REQUEST = "themes.example:8888";
    public static final int HTTP_PORT = 8888;
    // 空URL
    public static final String INVALID_URL = "unknow";
    // 3D启动器包名
    public static final String LAUNCHER3D_PACKAGE_NAME = "com.mellario.launcher3d.pbc";

    // 根目录
    public static final String ROOT_DIR = "Mopo";
    // 主题目录名
    public static final String THEME_DIR = ROOT_DIR + File.separator + "theme";
    // 内置主题在系统目录下的存放目录
    public static final String THEME_INTERNAL_DIR = Environment.getRootDirectory() + File.separator + THEME_DIR;

    // 主题定义
    public static final String UPDATEFILE_NAME = "Theme.apk";
    /**
     * Same value as UPDATEFILE_NAME, so temporary and final names are identical.
     */
    public static final String UPDATETEMP_NAME = "Theme.apk";
    /**
     * Name of the theme file both in a theme's own directory and in the launcher's files directory
     * where ThemeOperator copies it.
     */
    public static final String THEMEFILE_NAME = "theme.sky";
    public static final String THEMETEMP_NAME = "theme.sky";
    public static final String THEMETHUMB_NAME = "thumb";

    public static final String WALLPAPER = "wallpaper.jpg";

    public static final int THEME_SELECT_LAUNCHER_REQUEST = 100;

    // 主题相关Action
    public static final String ACTION_THEME_CHANGED = "com.mellario.theme3d.ThemeChanged";
    /**
     * Action strings are fixed values that senders and receivers must match exactly.
     */
    public static final String ACTION_CHANGED_FAILED = "com.mellario.theme3d.ChangedFailed";
    public static final String ACTION_CHANGED_SUCCESS = "com.mellario.theme3d.ChangedSuccess";
    public static final String ACTION_THEME_SWITCH = "com.mellario.theme3d.ThemeSwitch";
    public static final String ACTION_THEME_DOWNLOAD_COMPLETE = "com.mellario.theme3d.DownloadComplete";
    public static final String ACTION_THEME_DELETE = "com.mellario.theme3d.delete";
    public static final String ACTION_THEME_INTENT = "com.mellario.intent.action.3DTheme";
    public static final String ACTION_LAUNCHER_RESUME = "com.android.launcher3d.resume";

    // 图片dpi定义
    public static final String STR_LDPI = "LDPI";
    public static final String STR_MDPI = "MDPI";
    public static final String STR_HDPI = "HDPI";
    public static final String STR_XHDPI = "XHDPI";
    public static final String STR_XXHDPI = "XXHDPI";
    public static final String STR_TVDPI = "TVDPI";
    public static final String STR_DPI_UNKNOWN = "UNKNOWDPI";

    // 主题viewpger在第一屏的显示宽高
    public static final int THEME_VIEWPAGER_WIDTH = 480;
    /**
     * Together with THEME_VIEWPAGER_WIDTH this is a 480 by 854 pixel size.
     */
    public static final int THEME_VIEWPAGER_HEIGHT = 854;

    // 0:下载主题
    public static final int THEME_TYPE_DOWNLOAD = 0;
    // 1:默认主题
    public static final int THEME_TYPE_DEFAULT = 1;
    // 2:内置主题
    public static final int THEME_TYPE_INTERNAL = 2;
    // 3:预置主题
    public static final int THEME_TYPE_PRESET = 3;

    /**
     * Asset directory for preset themes; ThemeOperator opens "themes/<id>/theme.sky" from the
     * app's assets.
     */
    public static final String THEME_PRESET_DIR = "themes";

    public static final String THEMEINFO_KEY = "themeinfo_key";

}
