/*
 * Static shortcuts that read integers, pixel dimensions, colours and strings from the launcher's
 * style resources.
 */
package com.mellario.launcher3d.pbc.desktop.previewmenu;

import android.content.res.Resources;

import com.mellario.launcher3d.pbc.LauncherApplication;

public class RUtils {
    /**
     * Fetched once when the class is initialized, so the LauncherApplication instance must exist
     * before any method here is first called.
     */
    private static final Resources sRes = LauncherApplication.getInstance().getStyleResources();

    public static final int getInteger(int resId) {
        return sRes.getInteger(resId);
    }

    public static final int getDimen(int resId) {
        return sRes.getDimensionPixelSize(resId);
    }

    public static final int getColor(int resId) {
        return sRes.getColor(resId);
    }

    public static final String getString(int resId) {
        return sRes.getString(resId);
    }
}
