/*
 * Holds one launcher shortcut: its launch intent, its icon and title bitmaps as BitmapRect
 * objects, and how its icon should be stored. Instances are built from an ApplicationInfo or
 * copied from another ShortcutInfo. onAddToDatabase and updateIntent fill ContentValues rows,
 * writing the icon either as a bitmap blob or as a package/resource pair. getIconRegionName
 * derives a string key from the intent. generateFakeInfo swaps in a resource from the current
 * style plus a replacement title, which onAddToDatabase then saves in place of the real one.
 */
package com.mellario.launcher3d.pbc.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;

import com.mellario.launcher3d.pbc.BitmapRect;

import java.util.ArrayList;

/**
 * Represents a launchable application. An application is made of a name (or
 * title), an intent and an icon.
 */
public class ShortcutInfo extends ItemInfo {

    public Intent intent;

    public Intent.ShortcutIconResource iconResource;

    public boolean customIcon;

    public boolean usingFallbackIcon;

    public String fakeTitle;

    private BitmapRect icon;

    private BitmapRect titleBitmap;

    public ShortcutInfo() {
        // itemType 1 marks a non-application item, so getIconRegionName adds intent details to its
        // key.
        itemType = 1;
    }

    /**
     * Takes the icon, the title bitmap and the intent from the application entry; the BitmapRects
     * and the Intent are shared with it, not duplicated.
     */
    ShortcutInfo(ApplicationInfo info) {
        super(info);
        setIcon(info.getAppIcon());
        setTitleBitmap(info.getAppTitle());
        intent = info.intent;
    }

    /**
     * Copies field by field, so intent, iconResource and both BitmapRects are shared references
     * with the source.
     */
    public ShortcutInfo(ShortcutInfo shortcutInfo) {
        super(shortcutInfo);
        setIcon(shortcutInfo.getAppIcon());
        setTitleBitmap(shortcutInfo.getAppTitle());
        intent = shortcutInfo.intent;
        iconResource = shortcutInfo.iconResource;
        customIcon = shortcutInfo.customIcon;
        usingFallbackIcon = shortcutInfo.usingFallbackIcon;
        fakeTitle = shortcutInfo.fakeTitle;
    }

    public static void dumpShortcutInfoList(String tag, String msg, ArrayList<ShortcutInfo> shortcutList) {
         Log.d(tag, msg + " size=" + shortcutList.size());
         for (ShortcutInfo info: shortcutList) {
             Log.d(tag, "   title=\"" + info.title + " icon=" + info.icon + " customIcon="+info.customIcon);
         }
    }

    public void setIcon(BitmapRect icon) {
        this.icon = icon;
    }

    public void setTitleBitmap(BitmapRect titleBitmap) {
        this.titleBitmap = titleBitmap;
    }

    /**
     * An existing iconResource is kept. A new one points at the given resource name inside a
     * package named after the current style from Settings. fakeTitle is overwritten on every call,
     * even when iconResource already existed.
     */
    public void generateFakeInfo(String title, String name) { 
        if (iconResource == null) {
            iconResource = new Intent.ShortcutIconResource();
            iconResource.packageName = Settings.getStyleName();
            iconResource.resourceName = name;
        }
        fakeTitle = title;
    }
 
    /**
     * Writes only itemType and the intent URI (null when there is no intent), so an existing row
     * can be updated without touching its title or icon columns.
     */
    public void updateIntent(ContentValues values) {
        String intentStr = null;
        if (intent != null) {
            intentStr = intent.toUri(0);
        }
        values.put("itemType", itemType);
        values.put("intent", intentStr);
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        String titleStr = null;
        if (title != null) {
            titleStr = title.toString();
        }
        values.put("title", titleStr);
        String intentStr = null;
        if (intent != null) {
            intentStr = intent.toUri(0);
        }
        values.put("intent", intentStr);
        // With customIcon set, icon must be non-null because its bitmap is created here and stored
        // as a blob. The temporary Bitmap is recycled right after writing because nothing keeps
        // it.
        if (customIcon) {
            values.put("iconType", 1);
            Bitmap bitmap = icon.createBitmap();
            writeBitmap(values, bitmap);
            bitmap.recycle();
            
        } else {
            values.put("iconType", 0);
            if (iconResource != null) {
                String iconPackage = iconResource.packageName;
                values.put("iconPackage", iconPackage);
                String iconResourceStr = iconResource.resourceName;
                values.put("iconResource", iconResourceStr);
                // The title column is written again so that a fake title from generateFakeInfo
                // replaces the real one, but only for resource-based icons. With no iconResource,
                // the title written earlier stays.
                if (fakeTitle != null) {
                    titleStr = fakeTitle;
                }
                values.put("title", titleStr);
            }
        }
    }

    @Override
    public String toString() {
        return "ShortcutInfo(title=" + title + ")";
    }

    @Override
    public void unbind() {
        super.unbind();
        Log.i("ShortcutInfo","unbind title = "+title);
    }

    /**
     * Builds the key naming this item's icon region, and a null intent yields a fixed literal. For
     * itemType 0 only the component string is used, e.g. ComponentName{pkg/pkg.Main}. For other
     * types the action, MIME type, data URI and title are appended in that order, so two shortcuts
     * to the same component with different data get distinct keys.
     */
    @Override
    public String getIconRegionName() {
        String iconRegionName = null;
        if (intent == null) {
            iconRegionName = "qqtest";
        } else {
            StringBuilder s = new StringBuilder(128);
            
            ComponentName cn = intent.getComponent();
            if (cn != null) {
                s.append(cn.toString());
            }
            
            //如果itemType不是应用
            if (itemType != 0) {
                String action = intent.getAction();
                if (action != null) {
                    s.append(action);
                }
                
                String type = intent.getType();
                if (type != null) {
                    s.append(type);
                }

                String dataStr = intent.getDataString();
                if (dataStr != null) {
                    s.append(dataStr);
                }
                
                if (title != null) {
                    s.append(title);
                }
            }
            
            iconRegionName = s.toString();
        }
        return iconRegionName;
    }

    @Override
    public BitmapRect getAppIcon() {
        return icon;
    }

    @Override
    public BitmapRect getAppTitle() {
        return titleBitmap;
    }
}
