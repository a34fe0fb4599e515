/*
 * Describes one launchable activity: its label, the intent that starts it, and the icon and title
 * bitmaps used to draw it, with the intent's component naming its icon in the texture atlas.
 */
package com.mellario.launcher3d.pbc.model;

import android.content.ComponentName;
import android.content.Intent;

import com.mellario.launcher3d.pbc.BitmapRect;

/**
 * An installed launchable activity. On the desktop it is shown through a ShortcutInfo copy
 * (makeShortcut).
 */
public class ApplicationInfo extends ItemInfo {

    public Intent intent;

    private BitmapRect icon;

    private BitmapRect titleBitmap;

    public ApplicationInfo(ComponentName cn, CharSequence label) {
        itemType = 0;
        title = label;
        intent = launchIntent(cn);
    }

    /** The intent that starts the activity from the home screen. */
    public static Intent launchIntent(ComponentName cn) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(cn);
        // NEW_TASK starts the activity in its own task, and RESET_TASK_IF_NEEDED returns an
        // existing task to its starting state, as when it is opened from the home screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

    public void setIcon(BitmapRect icon) {
        this.icon = icon;
    }

    public void setTitleBitmap(BitmapRect titleBitmap) {
        this.titleBitmap = titleBitmap;
    }

    public ShortcutInfo makeShortcut() {
        return new ShortcutInfo(this);
    }

    @Override
    public String getIconRegionName() {
        // The flattened component name is distinct for each activity, so it serves as the atlas
        // key; items with no intent or no component all share the fixed fallback name.
        ComponentName cn = intent != null ? intent.getComponent() : null;
        return cn != null ? cn.toString() : "qqtest";
    }

    @Override
    public BitmapRect getAppIcon() {
        return icon;
    }

    @Override
    public BitmapRect getAppTitle() {
        return titleBitmap;
    }

    @Override
    public String toString() {
        return "ApplicationInfo(title=" + title + " intent=" + intent + ")";
    }
}
