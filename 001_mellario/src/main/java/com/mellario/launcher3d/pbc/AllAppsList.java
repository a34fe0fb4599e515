package com.mellario.launcher3d.pbc;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Look-ups of the launchable activities (MAIN/LAUNCHER) of installed packages.
 */
public class AllAppsList {

    public static List<ResolveInfo> findActivitiesForPackage(PackageManager pm, String packageName) {
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        mainIntent.setPackage(packageName);
        return pm.queryIntentActivities(mainIntent, 0);
    }

    public static boolean findActivity(List<ResolveInfo> apps, ComponentName component) {
        for (ResolveInfo ri : apps) {
            if (ri.activityInfo.packageName.equals(component.getPackageName())
                    && ri.activityInfo.name.equals(component.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
