/*
 * Holds shared names, counts and broadcast actions for theme handling: ThemeReceiver listens for
 * the changed and failed actions and sends the success one, and ThemeHelper uses the counts and
 * file names.
 */
package com.mellario.launcher3d.pbc.theme;

public class ThemeConstants {


    public static final String THEMEFILE_NAME = "theme.sky";  
    
    public static final String THEME_PACKAGE_DEFAULT = "Theme.Default";

    public static final String LAUNCHER_PACKAGE_DEFAULT = "Launcher.Default";

    /**
     * Length of the all-zero array getIconBackgroundIds returns when the theme has no icon
     * backgrounds.
     */
    public static final int ICON_BACKGROUND_NUM = 3;
    
    /**
     * Fixed length of the array getDeleteZoneIds returns, so at most this many images are looked
     * up.
     */
    public static final int DELETE_ZONE_NUM = 6;
    
    public static final int DISMIS_FOLDER_NUM = 6;

    public static final String WALLPAPER = "defaultwallpaper.jpg";

    public static final String ACTION_CHANGED_SUCCESS = "com.mellario.theme3d.ChangedSuccess";

    public static final String ACTION_CHANGED_FAILED = "com.mellario.theme3d.ChangedFailed";
    
    public static final String ACTION_THEME_CHANGED = "com.mellario.theme3d.ThemeChanged";

    public static final String ACTION_THEME_DELETE = "com.mellario.theme3d.delete";
    
    public static final String ACTION_THEME_DOWNLOAD_COMPLETE = "com.mellario.theme3d.DownloadComplete";
    
    public static final String ACTION_THEME_SWITCH = "com.mellario.theme3d.ThemeSwitch";
    
    public static final String THEME_SWITCH_PKG = "com.mellario.theme3d";
    
    public static final String THEME_SWITCH_CLS = "com.mellario.theme3d.activities.ThemeSwitchActivity";
	
}
