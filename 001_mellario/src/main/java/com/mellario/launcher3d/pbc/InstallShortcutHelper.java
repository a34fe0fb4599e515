package com.mellario.launcher3d.pbc;

import android.content.Context;

/**
 * Counts the INSTALL_SHORTCUT requests still being installed.
 */
public class InstallShortcutHelper {

    private static int sInstallingCount = 0;

    public static synchronized void increaseInstallingCount(int count) {
        sInstallingCount += count;
    }

    /**
     * One request finished; all=true ends every pending one.
     */
    public static synchronized void decreaseInstallingCount(Context context, boolean all) {
        sInstallingCount = all ? 0 : Math.max(0, sInstallingCount - 1);
    }
}
