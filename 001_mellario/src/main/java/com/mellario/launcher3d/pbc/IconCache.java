package com.mellario.launcher3d.pbc;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.theme.ThemeHelper;
import com.mellario.launcher3d.pbc.util.IconUtil;
import com.mellario.launcher3d.pbc.util.PackerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The launcher's icons and titles per activity. Raw icons and titles come from the disk cache
 * (IconCacheHelper); the icon shown is the theme's (or style's) icon for known system apps, else
 * the app icon masked to the style's size. Icons are packed into the texture atlas under the
 * item's icon region name.
 */
public class IconCache {

    private static class Entry {
        Bitmap icon;
        String title;
        boolean requiresBg;
    }

    private final Context mContext;
    private final PackageManager mPackageManager;
    private final IconCacheHelper mHelper;
    private final HashMap<ComponentName, Entry> mCache = new HashMap<ComponentName, Entry>();
    private BitmapRect mFallbackIcon;

    public IconCache(Context context) {
        mContext = context;
        mPackageManager = context.getPackageManager();
        mHelper = new IconCacheHelper(context);
    }

    public synchronized void initCache(List<ResolveInfo> apps) {
        mHelper.initCache(apps);
    }

    /**
     * Writes the disk cache's index when entries changed.
     */
    public synchronized void saveCache() {
        mHelper.saveCache();
    }

    public synchronized void addPackage(String packageName) {
        mHelper.addPackage(packageName);
        mHelper.saveCache();
    }

    public synchronized void updatePackage(String packageName) {
        dropPackage(packageName);
        mHelper.updatePackage(packageName);
        mHelper.saveCache();
    }

    public synchronized void removePackage(String packageName) {
        dropPackage(packageName);
        mHelper.removePackage(packageName);
        mHelper.saveCache();
    }

    /**
     * Forgets the icon made for cn, so the next request builds it again (after a theme change).
     */
    public synchronized void remove(ComponentName cn) {
        Entry e = mCache.remove(cn);
        if (e != null && e.icon != null) {
            e.icon.recycle();
        }
    }

    /**
     * The label of the activity, or null when it is not installed.
     */
    public synchronized String getTitle(ComponentName cn, ResolveInfo ri) {
        Entry e = getEntry(cn, ri);
        return e != null ? e.title : null;
    }

    /**
     * Builds the icon of the activity started by intent and packs it as the item's icon. Returns
     * false (and changes nothing) when the activity is not installed or the item is a shortcut
     * with its own icon (bitmap or resource).
     */
    public synchronized boolean updateIcon(ItemInfo item, Intent intent) {
        ComponentName cn = intent != null ? intent.getComponent() : null;
        if (cn == null || (item instanceof ShortcutInfo
                && (((ShortcutInfo) item).customIcon || ((ShortcutInfo) item).iconResource != null))) {
            return false;
        }
        Entry e = getEntry(cn, null);
        if (e == null) {
            return false;
        }
        BitmapRect rect = PackerUtil.packOrReplace(item.getIconRegionName(), e.icon);
        if (item instanceof ShortcutInfo) {
            ((ShortcutInfo) item).setIcon(rect);
            ((ShortcutInfo) item).usingFallbackIcon = false;
        } else if (item instanceof ApplicationInfo) {
            ((ApplicationInfo) item).setIcon(rect);
        }
        item.requiresBg = e.requiresBg;
        return true;
    }

    /**
     * The default activity icon, packed once as the fallback region.
     */
    public synchronized BitmapRect getFallbackIcon() {
        if (mFallbackIcon == null) {
            Bitmap b = IconUtil.createIconBitmap(mPackageManager.getDefaultActivityIcon());
            mFallbackIcon = PackerUtil.packFallbackIcon(b);
            b.recycle();
        }
        return mFallbackIcon;
    }

    private Entry getEntry(ComponentName cn, ResolveInfo ri) {
        Entry e = mCache.get(cn);
        if (e != null) {
            return e;
        }
        if (ri == null) {
            ri = mPackageManager.resolveActivity(new Intent().setComponent(cn), 0);
            if (ri == null || ri.activityInfo == null) {
                return null;
            }
        }
        Bitmap themed = loadThemedIcon(cn);
        IconCacheHelper.IconEntry ie = mHelper.getIconEntry(cn, ri, themed != null ? 0 : 1);
        e = new Entry();
        e.title = ie.appTitle != null ? ie.appTitle : ri.loadLabel(mPackageManager).toString();
        if (themed != null) {
            e.icon = IconUtil.createIconBitmapNm(new BitmapDrawable(mContext.getResources(), themed));
            e.requiresBg = false;
            themed.recycle();
        } else {
            e.icon = IconUtil.createIconBitmap(ie.appIcon, ie.requiresBg);
            e.requiresBg = ie.requiresBg;
        }
        if (ie.appIcon != null) {
            ie.appIcon.recycle();
        }
        mCache.put(cn, e);
        return e;
    }

    private Bitmap loadThemedIcon(ComponentName cn) {
        String resName = LauncherApplication.getInstance().getModelHelper().getIconResName(cn);
        if (resName == null) {
            return null;
        }
        return ThemeHelper.getBitmap(Settings.getThemeName(), resName);
    }

    private void dropPackage(String packageName) {
        ArrayList<ComponentName> drop = new ArrayList<ComponentName>();
        for (ComponentName cn : mCache.keySet()) {
            if (cn.getPackageName().equals(packageName)) {
                drop.add(cn);
            }
        }
        for (ComponentName cn : drop) {
            remove(cn);
        }
    }
}
