package com.mellario.launcher3d.pbc;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Parcelable;
import android.util.Log;

import com.mellario.launcher3d.pbc.desktop.Workspace3D;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.util.IconUtil;
import com.mellario.launcher3d.pbc.util.PackerUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Loads the desktop from LauncherProvider, puts every launchable app that the database lacks on
 * the desktop, binds everything through Callbacks and follows package installs, updates and
 * removals. Loading and package work run on one worker thread; the database helpers run on the
 * calling thread.
 */
public class LauncherModel extends BroadcastReceiver {

    private static final String TAG = "Launcher.Model";

    public interface Callbacks {
        void startBinding();

        /** Binds shortcuts.get(start) to shortcuts.get(end - 1). */
        void bindItems(ArrayList<ItemInfo> shortcuts, int start, int end);

        void finishBindingItems();

        void bindAllApplications(ArrayList<ApplicationInfo> apps);

        void bindAppsAdded(ArrayList<ApplicationInfo> apps);

        void bindAppsUpdated(ArrayList<ApplicationInfo> apps);

        void bindAppsRemoved(ArrayList<String> packageNames, boolean permanent);

        void bindFolders(HashMap<Long, FolderInfo> folders);

        void bindAppWidget(LauncherAppWidgetInfo info);

        /** True when installed apps go onto desktop pages (there is no app drawer). */
        boolean isBindAllAppsToWorkspace();

        void bindItemsAdded(ArrayList<ApplicationInfo> apps);

        Workspace3D getWorkspace3D();

        boolean widgetEnabled();

        void updateWidget(Context context, Intent intent);
    }

    private static int sCellCountX;
    private static int sCellCountY;

    private static final HandlerThread sWorkerThread = new HandlerThread("launcher-loader");
    static {
        sWorkerThread.start();
    }
    private static final Handler sWorker = new Handler(sWorkerThread.getLooper());

    private final LauncherApplication mApp;
    private final IconCache mIconCache;
    private WeakReference<Callbacks> mCallbacks;

    public LauncherModel(LauncherApplication app, IconCache iconCache) {
        mApp = app;
        mIconCache = iconCache;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        app.registerReceiver(this, filter);
    }

    public static int getCellCountX() {
        return sCellCountX;
    }

    public static int getCellCountY() {
        return sCellCountY;
    }

    public static void updateWorkspaceLayoutCells(int x, int y) {
        sCellCountX = x;
        sCellCountY = y;
    }

    public synchronized void initialize(Callbacks callbacks) {
        mCallbacks = new WeakReference<Callbacks>(callbacks);
    }

    public synchronized Callbacks getCallbacks() {
        return mCallbacks != null ? mCallbacks.get() : null;
    }

    /**
     * Loads the desktop and binds it on the worker thread. The whole desktop is bound at once,
     * so synchronousBindPage is not used.
     */
    public void startLoader(boolean isLaunching, int synchronousBindPage) {
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                Callbacks cb = getCallbacks();
                if (cb != null) {
                    loadAndBind(cb);
                }
            }
        });
    }

    private void loadAndBind(Callbacks cb) {
        List<ResolveInfo> apps = AllAppsList.findActivitiesForPackage(mApp.getPackageManager(), null);
        mIconCache.initCache(apps);

        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        HashMap<Long, FolderInfo> folders = new HashMap<Long, FolderInfo>();
        ArrayList<LauncherAppWidgetInfo> widgets = new ArrayList<LauncherAppWidgetInfo>();
        HashSet<ComponentName> held = new HashSet<ComponentName>();
        loadWorkspace(items, folders, widgets, held);
        Log.i(TAG, "loaded " + items.size() + " items, " + folders.size() + " folders, " + widgets.size() + " widgets");

        cb.startBinding();
        cb.bindItems(items, 0, items.size());
        cb.bindFolders(folders);
        for (LauncherAppWidgetInfo widget : widgets) {
            cb.bindAppWidget(widget);
        }
        ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
        for (ResolveInfo ri : apps) {
            ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            if (!cb.isBindAllAppsToWorkspace() || !held.contains(cn)) {
                added.add(makeApplicationInfo(ri));
            }
        }
        if (cb.isBindAllAppsToWorkspace()) {
            if (added.size() > 0) {
                cb.bindItemsAdded(added);
            }
        } else {
            cb.bindAllApplications(added);
        }
        mIconCache.saveCache();
        cb.finishBindingItems();
        // the icons exist now, so the unread badges can be put on them
        mApp.updateUnreadCounter();
    }

    private void loadWorkspace(ArrayList<ItemInfo> items, HashMap<Long, FolderInfo> folders,
            ArrayList<LauncherAppWidgetInfo> widgets, HashSet<ComponentName> held) {
        ContentResolver cr = mApp.getContentResolver();
        // in slot order: the hotseat closes up any slot not yet bound as it binds each item
        Cursor c = cr.query(LauncherProvider.CONTENT_URI, null, null, null, "screen");
        if (c == null) {
            Log.e(TAG, "no favorites provider");
            return;
        }
        ArrayList<Long> toDelete = new ArrayList<Long>();
        ArrayList<ShortcutInfo> inFolders = new ArrayList<ShortcutInfo>();
        try {
            while (c.moveToNext()) {
                long id = c.getLong(c.getColumnIndexOrThrow("_id"));
                int itemType = c.getInt(c.getColumnIndexOrThrow("itemType"));
                long container = c.getLong(c.getColumnIndexOrThrow("container"));
                ItemInfo item;
                if (itemType == 0 || itemType == 1) {
                    ShortcutInfo info = loadShortcut(c, itemType, container);
                    if (info == null) {
                        toDelete.add(id);
                        continue;
                    }
                    if (info.intent.getComponent() != null) {
                        held.add(info.intent.getComponent());
                    }
                    item = info;
                    if (container != -100 && container != -101) {
                        inFolders.add(info);
                    }
                } else if (itemType == 2) {
                    FolderInfo folder = new FolderInfo();
                    folder.title = c.getString(c.getColumnIndexOrThrow("title"));
                    folders.put(id, folder);
                    item = folder;
                } else if (itemType == 4) {
                    int appWidgetId = c.getInt(c.getColumnIndexOrThrow("appWidgetId"));
                    String provider = c.getString(c.getColumnIndexOrThrow("appWidgetProvider"));
                    if (appWidgetId != 10001
                            && AppWidgetManager.getInstance(mApp).getAppWidgetInfo(appWidgetId) == null) {
                        toDelete.add(id);
                        continue;
                    }
                    LauncherAppWidgetInfo widget = new LauncherAppWidgetInfo(appWidgetId,
                            provider != null ? ComponentName.unflattenFromString(provider) : null);
                    widgets.add(widget);
                    item = widget;
                } else {
                    continue;
                }
                item.id = id;
                item.container = container;
                item.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
                item.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
                item.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
                item.spanX = c.getInt(c.getColumnIndexOrThrow("spanX"));
                item.spanY = c.getInt(c.getColumnIndexOrThrow("spanY"));
                if ((container == -100 || container == -101) && itemType != 4) {
                    items.add(item);
                }
            }
        } finally {
            c.close();
        }
        for (ShortcutInfo info : inFolders) {
            FolderInfo folder = folders.get(info.container);
            if (folder != null) {
                folder.contents.add(info);
            } else {
                toDelete.add(info.id);
            }
        }
        for (FolderInfo folder : folders.values()) {
            Collections.sort(folder.contents, new Comparator<ShortcutInfo>() {
                @Override
                public int compare(ShortcutInfo a, ShortcutInfo b) {
                    return a.screen - b.screen;
                }
            });
        }
        for (Long id : toDelete) {
            Log.i(TAG, "removing stale item " + id);
            cr.delete(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, id), null, null);
        }
    }

    /**
     * An application or shortcut row; null when its app is gone (rows to delete).
     */
    private ShortcutInfo loadShortcut(Cursor c, int itemType, long container) {
        Intent intent;
        try {
            intent = Intent.parseUri(c.getString(c.getColumnIndexOrThrow("intent")), 0);
        } catch (Exception e) {
            return null;
        }
        ShortcutInfo info = new ShortcutInfo();
        info.itemType = itemType;
        info.intent = intent;
        info.container = container;
        String title = c.getString(c.getColumnIndexOrThrow("title"));
        ComponentName cn = intent.getComponent();
        if (itemType == 0) {
            String label = cn != null ? mIconCache.getTitle(cn, null) : null;
            if (label == null) {
                if (cn == null || !mApp.getStyle().getLauncherApplication().isForceDisplay(cn)) {
                    return null;
                }
                info.title = title != null ? title : cn.getClassName();
                packIconOrFallback(info, null);
            } else {
                info.title = label;
                mIconCache.updateIcon(info, intent);
                info.flags = appFlags(cn.getPackageName());
            }
        } else {
            info.title = title != null ? title : "";
            if (title != null && title.startsWith("@")) {
                info.fakeTitle = title;
                info.title = styleString(title);
            }
            Bitmap icon = null;
            if (c.getInt(c.getColumnIndexOrThrow("iconType")) == 1) {
                byte[] data = c.getBlob(c.getColumnIndexOrThrow("icon"));
                icon = data != null ? BitmapFactory.decodeByteArray(data, 0, data.length) : null;
                info.customIcon = icon != null;
            } else {
                String pkg = c.getString(c.getColumnIndexOrThrow("iconPackage"));
                String res = c.getString(c.getColumnIndexOrThrow("iconResource"));
                if (pkg != null && res != null) {
                    info.iconResource = new Intent.ShortcutIconResource();
                    info.iconResource.packageName = pkg;
                    info.iconResource.resourceName = res;
                    icon = loadIconResource(pkg, res);
                }
            }
            if (icon != null || !mIconCache.updateIcon(info, intent)) {
                packIconOrFallback(info, icon);
            }
            if (cn != null) {
                info.flags = appFlags(cn.getPackageName());
            }
        }
        info.setTitleBitmap(PackerUtil.packItemInfo(info, (int) container));
        return info;
    }

    private ApplicationInfo makeApplicationInfo(ResolveInfo ri) {
        ComponentName cn = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
        String label = mIconCache.getTitle(cn, ri);
        ApplicationInfo info = new ApplicationInfo(cn, label != null ? label : cn.getClassName());
        info.container = -100;
        info.flags = ri.activityInfo.applicationInfo.flags;
        mIconCache.updateIcon(info, info.intent);
        info.setTitleBitmap(PackerUtil.packItemInfo(info, -100));
        return info;
    }

    private int appFlags(String packageName) {
        try {
            return mApp.getPackageManager().getApplicationInfo(packageName, 0).flags;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * "@type/name" is a resource of the style (as written by ShortcutInfo.generateFakeInfo);
     * anything else is "package:type/name" in the package pkg.
     */
    private Bitmap loadIconResource(String pkg, String resName) {
        try {
            if (resName.startsWith("@")) {
                Resources res = mApp.getStyleResources();
                int id = res.getIdentifier(resName.replace("@", Settings.getStyleName() + ":"), null, null);
                return id != 0 ? IconUtil.createIconBitmapNm(res.getDrawable(id)) : null;
            }
            Resources res = mApp.getPackageManager().getResourcesForApplication(pkg);
            int id = res.getIdentifier(resName, null, null);
            return id != 0 ? IconUtil.createIconBitmap(res.getDrawable(id)) : null;
        } catch (Exception e) {
            Log.w(TAG, "icon resource " + pkg + " " + resName + ": " + e);
            return null;
        }
    }

    private String styleString(String name) {
        Resources res = mApp.getStyleResources();
        int id = res.getIdentifier(name.replace("@", Settings.getStyleName() + ":"), null, null);
        return id != 0 ? res.getString(id) : name;
    }

    // ---- package changes ----

    private static final int OP_ADD = 1;
    private static final int OP_UPDATE = 2;
    private static final int OP_REMOVE = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Uri data = intent.getData();
        final String pkg = data != null ? data.getSchemeSpecificPart() : null;
        if (pkg == null) {
            return;
        }
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        final int op;
        if (Intent.ACTION_PACKAGE_CHANGED.equals(action)) {
            op = OP_UPDATE;
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (replacing) {
                return; // an ADDED with EXTRA_REPLACING follows
            }
            op = OP_REMOVE;
        } else if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            op = replacing ? OP_UPDATE : OP_ADD;
        } else {
            return;
        }
        sWorker.post(new Runnable() {
            @Override
            public void run() {
                packageChanged(op, pkg);
            }
        });
    }

    private void packageChanged(int op, String pkg) {
        Log.i(TAG, "package " + pkg + " op " + op);
        Callbacks cb = getCallbacks();
        ArrayList<String> packages = new ArrayList<String>();
        packages.add(pkg);
        if (op == OP_REMOVE) {
            mIconCache.removePackage(pkg);
            if (cb != null) {
                cb.bindAppsRemoved(packages, true);
            }
            return;
        }
        if (op == OP_ADD) {
            mIconCache.addPackage(pkg);
        } else {
            mIconCache.updatePackage(pkg);
        }
        List<ResolveInfo> ris = AllAppsList.findActivitiesForPackage(mApp.getPackageManager(), pkg);
        if (cb == null) {
            return;
        }
        if (ris.size() == 0) {
            if (op == OP_UPDATE) {
                cb.bindAppsRemoved(packages, false);
            }
            return;
        }
        HashSet<ComponentName> held = componentsInDatabase();
        ArrayList<ApplicationInfo> updated = new ArrayList<ApplicationInfo>();
        ArrayList<ApplicationInfo> added = new ArrayList<ApplicationInfo>();
        for (ResolveInfo ri : ris) {
            ApplicationInfo info = makeApplicationInfo(ri);
            if (held.contains(info.intent.getComponent())) {
                updated.add(info);
            } else {
                added.add(info);
            }
        }
        mIconCache.saveCache();
        if (updated.size() > 0) {
            cb.bindAppsUpdated(updated);
        }
        if (added.size() > 0) {
            if (cb.isBindAllAppsToWorkspace()) {
                cb.bindItemsAdded(added);
            } else {
                cb.bindAppsAdded(added);
            }
        }
    }

    private HashSet<ComponentName> componentsInDatabase() {
        HashSet<ComponentName> held = new HashSet<ComponentName>();
        Cursor c = mApp.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] { "intent" },
                "itemType=? OR itemType=?", new String[] { "0", "1" }, null);
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    try {
                        ComponentName cn = Intent.parseUri(c.getString(0), 0).getComponent();
                        if (cn != null) {
                            held.add(cn);
                        }
                    } catch (Exception e) {
                        // a row without a usable intent holds no app
                    }
                }
            } finally {
                c.close();
            }
        }
        return held;
    }

    // ---- database helpers ----

    /**
     * Adds the item when it has no row yet (id -1), otherwise moves its row.
     */
    public static void addOrMoveItemInDatabase(Context context, ItemInfo item, long container, int screen,
            int cellX, int cellY) {
        if (item.id == -1) {
            addItemToDatabase(context, item, container, screen, cellX, cellY, false);
        } else {
            moveItemInDatabase(context, item, container, screen, cellX, cellY);
        }
    }

    static void moveItemInDatabase(Context context, ItemInfo item, long container, int screen, int cellX,
            int cellY) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        updateItemInDatabaseHelper(context, values, item, "moveItemInDatabase");
    }

    /**
     * Inserts the item at the given place and gives it the new row's id.
     */
    static void addItemToDatabase(Context context, ItemInfo item, long container, int screen, int cellX,
            int cellY, boolean notify) {
        item.container = container;
        item.screen = screen;
        item.cellX = cellX;
        item.cellY = cellY;
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        Uri uri = context.getContentResolver().insert(LauncherProvider.CONTENT_URI, values);
        if (uri != null) {
            item.id = ContentUris.parseId(uri);
        }
        if (notify) {
            context.getContentResolver().notifyChange(LauncherProvider.CONTENT_URI, null);
        }
    }

    public static void updateItemInDatabase(Context context, ItemInfo item) {
        ContentValues values = new ContentValues();
        item.onAddToDatabase(values);
        updateItemInDatabaseHelper(context, values, item, "updateItemInDatabase");
    }

    public static void updateItemInDatabaseHelper(Context context, ContentValues values, ItemInfo item,
            String callingFunction) {
        Uri uri = ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, item.id);
        int n = context.getContentResolver().update(uri, values, null, null);
        if (n == 0) {
            Log.w(TAG, callingFunction + ": no row for " + item);
        }
    }

    public static void deleteItemFromDatabase(Context context, ItemInfo item) {
        context.getContentResolver().delete(ContentUris.withAppendedId(LauncherProvider.CONTENT_URI, item.id),
                null, null);
    }

    /**
     * The place of every item in the database (container, screen, cell and span).
     */
    public static ArrayList<ItemInfo> getItemsInLocalCoordinates(Context context) {
        ArrayList<ItemInfo> items = new ArrayList<ItemInfo>();
        Cursor c = context.getContentResolver().query(LauncherProvider.CONTENT_URI,
                new String[] { "itemType", "container", "screen", "cellX", "cellY", "spanX", "spanY" },
                null, null, null);
        if (c == null) {
            return items;
        }
        try {
            while (c.moveToNext()) {
                ItemInfo item = new ItemInfo();
                item.itemType = c.getInt(0);
                item.container = c.getLong(1);
                item.screen = c.getInt(2);
                item.cellX = c.getInt(3);
                item.cellY = c.getInt(4);
                item.spanX = c.getInt(5);
                item.spanY = c.getInt(6);
                items.add(item);
            }
        } finally {
            c.close();
        }
        return items;
    }

    public static boolean shortcutExists(Context context, String title, Intent intent) {
        Cursor c = context.getContentResolver().query(LauncherProvider.CONTENT_URI, new String[] { "title", "intent" },
                "title=? and intent=?", new String[] { title, intent.toUri(0) }, null);
        if (c == null) {
            return false;
        }
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }

    /**
     * Makes a shortcut from an INSTALL_SHORTCUT style intent and stores it; null when the intent
     * holds no shortcut.
     */
    public ShortcutInfo addShortcut(Context context, Intent data, long container, int screen, int cellX, int cellY,
            boolean notify) {
        ShortcutInfo info = infoFromShortcutIntent(context, data);
        if (info == null) {
            return null;
        }
        addItemToDatabase(context, info, container, screen, cellX, cellY, notify);
        return info;
    }

    /**
     * A desktop shortcut (not yet stored) from the extras of a shortcut-creating intent: the
     * target intent, the name and an icon bitmap or icon resource. Its icon and title are packed.
     */
    public ShortcutInfo infoFromShortcutIntent(Context context, Intent data) {
        Intent intent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        if (intent == null) {
            return null;
        }
        String name = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        ShortcutInfo info = new ShortcutInfo();
        info.intent = intent;
        info.title = name != null ? name : "";
        info.container = -100;
        Bitmap icon = null;
        Parcelable bitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (bitmap instanceof Bitmap) {
            icon = IconUtil.createIconBitmap(new BitmapDrawable(context.getResources(), (Bitmap) bitmap));
            info.customIcon = true;
        } else {
            Parcelable extra = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            if (extra instanceof Intent.ShortcutIconResource) {
                info.iconResource = (Intent.ShortcutIconResource) extra;
                icon = loadIconResource(info.iconResource.packageName, info.iconResource.resourceName);
            }
        }
        packIconOrFallback(info, icon);
        info.setTitleBitmap(PackerUtil.packItemInfo(info, -100));
        return info;
    }

    /** The bitmap packed as the item's icon (and then recycled); without one, the fallback icon. */
    private void packIconOrFallback(ShortcutInfo info, Bitmap icon) {
        if (icon != null) {
            info.setIcon(PackerUtil.packOrReplace(info.getIconRegionName(), icon));
            icon.recycle();
        } else {
            info.setIcon(mIconCache.getFallbackIcon());
            info.usingFallbackIcon = true;
        }
    }
}
