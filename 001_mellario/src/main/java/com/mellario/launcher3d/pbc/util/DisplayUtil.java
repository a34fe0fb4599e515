/*
 * Gives screen size, density and status bar height from the application's display metrics, falling
 * back to the system resources when no application instance exists yet.
 */
package com.mellario.launcher3d.pbc.util;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.mellario.launcher3d.pbc.LauncherApplication;

/**
 * Screen sizes and density, read on each call so they work from Application.onCreate on.
 */
public class DisplayUtil {

    private static DisplayMetrics getMetrics() {
        Context c = LauncherApplication.getInstance();
        return (c != null ? c.getResources() : Resources.getSystem()).getDisplayMetrics();
    }

    // The whole display, including the system bars.
    private static DisplayMetrics getRealMetrics() {
        Context c = LauncherApplication.getInstance();
        // Real metrics, which count the system bars, need API 17; before that, or with no
        // application, the metrics of the usable area are returned instead.
        if (c == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return getMetrics();
        }
        DisplayMetrics dm = new DisplayMetrics();
        ((WindowManager) c.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(dm);
        return dm;
    }

    public static float getDensity() {
        return getMetrics().density;
    }

    public static int getScreenWidth() {
        return getMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getMetrics().heightPixels;
    }

    public static int getScreenWidthReal() {
        return getRealMetrics().widthPixels;
    }

    public static int getScreenHeightReal() {
        return getRealMetrics().heightPixels;
    }

    public static int getStatusbarHeight() {
        Resources res = Resources.getSystem();
        // The height is looked up by its framework resource name; if the device has no such
        // dimension the result is 0.
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
