/*
 * Serves the favorites table through the standard ContentProvider calls, and fills that table when
 * the database is first created. Every URI addresses that one table. A URI with two or more path
 * segments is narrowed to the row whose _id is its last segment; where and args must stay in step
 * for that, because the added placeholder always comes first. On creation, DatabaseHelper builds
 * the table and first asks the current style's ApplicationInterface to load favorites. Only when
 * that call returns false does loadFavorites walk the workspace XML, sending each element to
 * addApp, addShortcut, addAppWidget or the inline folder branch, all sharing one ContentValues per
 * element and the attribute helpers.
 */
package com.mellario.launcher3d.pbc;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.mellario.launcher3d.pbc.adapter.ApplicationInterface;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.launcher3d.pbc.widget.WidgetUtil;

import org.xmlpull.v1.XmlPullParser;

/**
 * The desktop's items (table favorites). On first creation the table is filled from the style's
 * default workspace XML: root "favorites" holding "favorite" (an app: packageName, className),
 * "shortcut" (uri, icon, title), "folder" (title, holding favorite/shortcut elements) and
 * "appwidget" (packageName, className, spanX, spanY); all take container (default -100), screen,
 * x, y. Virtual app components are mapped to installed ones through LauncherModelHelper.
 */
public class LauncherProvider extends ContentProvider {

    private static final String TAG = "LauncherProvider";
    public static final String AUTHORITY = "com.mellario.mopolauncher.settings";
    public static final String TABLE_FAVORITES = "favorites";
    /**
     * This URI has one path segment, so it addresses the whole table; appending an id with
     * ContentUris gives the two-segment item form that getType, where and args recognise.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_FAVORITES);
    private static final String DATABASE_NAME = "launcher.db";
    /**
     * Raising this value makes onUpgrade drop every stored item and rebuild the default workspace.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Where the default workspace comes from; the style's loadFavorites fills it.
     */
    public static class FavoritesContext {
        /**
         * When set, loadFavorites reads this parser and ignores the resource id.
         */
        public XmlPullParser mParser;
        /**
         * Used both to open the workspace XML and to resolve @ references in title and icon
         * attributes; when null, references are left unresolved.
         */
        public Resources mApkResource;
        /**
         * An XML resource id within mApkResource; 0 means none, so with no parser nothing is
         * loaded.
         */
        public int mWorkspcaeId;
    }

    private DatabaseHelper mOpenHelper;

    @Override
    public boolean onCreate() {
        // The database is not opened here; the helper opens it on the first getWritableDatabase
        // call, so table creation and default loading happen on the first query, insert, update or
        // delete.
        mOpenHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // For example, .../favorites/5 has two segments and gets the item type, while
        // .../favorites gets the dir type.
        return uri.getPathSegments().size() > 1 ? "vnd.android.cursor.item/" + TABLE_FAVORITES
                : "vnd.android.cursor.dir/" + TABLE_FAVORITES;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        return db.query(TABLE_FAVORITES, projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(TABLE_FAVORITES, null, values);
        // The uri argument is not consulted. SQLite's -1 failure result is reported as a null URI;
        // otherwise the new row id is appended to CONTENT_URI.
        return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().update(TABLE_FAVORITES, values, where(uri, selection), args(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mOpenHelper.getWritableDatabase().delete(TABLE_FAVORITES, where(uri, selection), args(uri, selectionArgs));
    }

    private static String where(Uri uri, String selection) {
        if (uri.getPathSegments().size() < 2) {
            return selection;
        }
        // With an item URI and selection "screen=?", this gives "_id=? AND (screen=?)"; the
        // parentheses keep an OR inside the selection from escaping the id restriction.
        return selection == null || selection.length() == 0 ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() < 2) {
            return selectionArgs;
        }
        int n = selectionArgs != null ? selectionArgs.length : 0;
        String[] a = new String[n + 1];
        // The id goes first to match the leading _id=? from where; .../favorites/7 with args {"3"}
        // gives {"7","3"}.
        a[0] = uri.getLastPathSegment();
        for (int i = 0; i < n; i++) {
            a[i + 1] = selectionArgs[i];
        }
        return a;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // itemType values written by this class are 0 app, 1 shortcut, 2 folder and 4 widget.
            // container is -100 by default for top-level items, and items inside a folder hold the
            // folder's row id.
            db.execSQL("CREATE TABLE favorites (" +
                    "_id INTEGER PRIMARY KEY," +
                    "title TEXT," +
                    "intent TEXT," +
                    "container INTEGER," +
                    "screen INTEGER," +
                    "cellX INTEGER," +
                    "cellY INTEGER," +
                    "spanX INTEGER," +
                    "spanY INTEGER," +
                    "itemType INTEGER," +
                    "appWidgetId INTEGER NOT NULL DEFAULT -1," +
                    "appWidgetProvider TEXT," +
                    "iconType INTEGER," +
                    "iconPackage TEXT," +
                    "iconResource TEXT," +
                    "icon BLOB" +
                    ");");
            FavoritesContext fc = new FavoritesContext();
            // Runs during database creation. A true result skips the built-in parse; with false,
            // whatever the style placed in fc picks the XML source.
            ApplicationInterface ai = LauncherApplication.getInstance().getStyle().getLauncherApplication();
            if (!ai.loadFavorites(LauncherProvider.this, fc)) {
                int n = loadFavorites(db, fc, ai);
                Log.i(TAG, "default workspace: " + n + " items");
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every saved item is lost; onCreate then rebuilds the default workspace.
            db.execSQL("DROP TABLE IF EXISTS favorites");
            onCreate(db);
        }
    }

    /**
     * Reads fc.mParser, else the XML resource fc.mWorkspcaeId of fc.mApkResource.
     */
    private int loadFavorites(SQLiteDatabase db, FavoritesContext fc, ApplicationInterface ai) {
        Context context = getContext();
        Resources res = fc.mApkResource;
        LauncherModelHelper helper = LauncherApplication.getInstance().getModelHelper();
        // Must run before addApp calls getNewComponent.
        helper.initComponent(context);
        int count = 0;
        // -1 means no folder is open. While one is open, its children get container equal to the
        // folder's row id and screen equal to their 0-based order in the folder, in place of their
        // own attributes.
        long folderId = -1;
        int folderPos = 0;
        XmlResourceParser xml = null;
        try {
            XmlPullParser parser = fc.mParser;
            // Only a parser opened here is stored in xml and closed in finally; a parser supplied
            // through fc is left open.
            if (parser == null && res != null && fc.mWorkspcaeId != 0) {
                parser = xml = res.getXml(fc.mWorkspcaeId);
            }
            if (parser == null) {
                return 0;
            }
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                // Closing a folder returns the elements that follow to top-level placement.
                if (type == XmlPullParser.END_TAG && "folder".equals(parser.getName())) {
                    folderId = -1;
                    continue;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                ContentValues v = new ContentValues();
                // For example, after a folder is inserted with id 12, its next two children get
                // container 12 with screen 0 and then 1.
                if (folderId != -1) {
                    v.put("container", folderId);
                    v.put("screen", folderPos++);
                } else {
                    v.put("container", intAttr(parser, "container", -100));
                    v.put("screen", intAttr(parser, "screen", 0));
                }
                v.put("cellX", intAttr(parser, "x", 0));
                v.put("cellY", intAttr(parser, "y", 0));
                // These are defaults; only addAppWidget overrides the span.
                v.put("spanX", 1);
                v.put("spanY", 1);
                long id = -1;
                if ("favorite".equals(name)) {
                    id = addApp(db, v, parser, res, helper, ai);
                } else if ("shortcut".equals(name)) {
                    id = addShortcut(db, v, parser, res);
                } else if ("folder".equals(name)) {
                    v.put("itemType", 2);
                    v.put("title", title(parser, res));
                    // The folder row itself uses the outer placement. If this insert fails,
                    // folderId becomes -1, so the folder's children land at top level using their
                    // own attributes.
                    id = db.insert(TABLE_FAVORITES, null, v);
                    folderId = id;
                    folderPos = 0;
                } else if ("appwidget".equals(name)) {
                    id = addAppWidget(db, v, parser);
                }
                // Unknown tags, including the root element, and skipped items leave id at -1 and
                // are not counted.
                if (id >= 0) {
                    count++;
                }
            }
        } catch (Exception e) {
            // Any error, such as a non-numeric x from intAttr, stops the walk. Rows already
            // inserted stay, and the returned count includes them.
            Log.w(TAG, "error parsing the default workspace", e);
        } finally {
            if (xml != null) {
                xml.close();
            }
        }
        return count;
    }

    private long addApp(SQLiteDatabase db, ContentValues v, XmlPullParser parser, Resources res,
            LauncherModelHelper helper, ApplicationInterface ai) {
        String pkg = attr(parser, "packageName");
        String cls = attr(parser, "className");
        if (pkg == null || cls == null) {
            return -1;
        }
        ComponentName cn = new ComponentName(pkg, cls);
        // A mapped component from the helper is used without an install check. Otherwise the
        // activity must exist, unless the style forces it to be shown.
        ComponentName real = helper.getNewComponent(cn);
        PackageManager pm = getContext().getPackageManager();
        if (real != null) {
            cn = real;
        } else {
            try {
                pm.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException e) {
                if (!ai.isForceDisplay(cn)) {
                    Log.i(TAG, "skip missing " + cn);
                    return -1;
                }
            }
        }
        v.put("itemType", 0);
        // The launch intent is stored in its URI string form.
        v.put("intent", ApplicationInfo.launchIntent(cn).toUri(0));
        v.put("title", title(parser, res));
        v.put("iconType", 0);
        return db.insert(TABLE_FAVORITES, null, v);
    }

    private long addShortcut(SQLiteDatabase db, ContentValues v, XmlPullParser parser, Resources res) {
        String uri = attr(parser, "uri");
        if (uri == null) {
            return -1;
        }
        Intent intent;
        try {
            intent = Intent.parseUri(uri, 0);
        } catch (Exception e) {
            Log.w(TAG, "bad shortcut uri " + uri);
            return -1;
        }
        // setFlags replaces any flags parsed from the uri, leaving only NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        v.put("itemType", 1);
        v.put("intent", intent.toUri(0));
        v.put("title", title(parser, res));
        v.put("iconType", 0);
        // A null res or an unresolved reference gives 0 and no icon columns. A resolved icon is
        // stored as the style name plus an "@type/name" string rather than the numeric id.
        int icon = resId(attr(parser, "icon"), res);
        if (icon != 0) {
            v.put("iconPackage", Settings.getStyleName());
            v.put("iconResource", "@" + res.getResourceTypeName(icon) + "/" + res.getResourceEntryName(icon));
        }
        return db.insert(TABLE_FAVORITES, null, v);
    }

    private long addAppWidget(SQLiteDatabase db, ContentValues v, XmlPullParser parser) {
        String pkg = attr(parser, "packageName");
        String cls = attr(parser, "className");
        if (pkg == null || cls == null) {
            return -1;
        }
        ComponentName cn = new ComponentName(pkg, cls);
        Context context = getContext();
        int appWidgetId;
        // The component from getWeatherComponentName gets the fixed id 10001, with no host
        // allocation and no binding.
        if (cn.equals(LauncherApplication.getInstance().getWeatherComponentName())) {
            appWidgetId = 10001;
        } else {
            appWidgetId = WidgetUtil.getWidgetHost(context, Settings.getStyleName()).allocateAppWidgetId();
            // A false result means the bind was not allowed. The id allocated just above is
            // deleted from the host so it is not left allocated.
            if (!AppWidgetManager.getInstance(context).bindAppWidgetIdIfAllowed(appWidgetId, cn)) {
                WidgetUtil.getWidgetHost(context, Settings.getStyleName()).deleteAppWidgetId(appWidgetId);
                Log.i(TAG, "cannot bind widget " + cn);
                return -1;
            }
        }
        v.put("itemType", 4);
        // Widgets are the only items whose span comes from the XML; a missing attribute keeps 1.
        v.put("spanX", intAttr(parser, "spanX", 1));
        v.put("spanY", intAttr(parser, "spanY", 1));
        v.put("appWidgetId", appWidgetId);
        v.put("appWidgetProvider", cn.flattenToString());
        return db.insert(TABLE_FAVORITES, null, v);
    }

    private static String attr(XmlPullParser parser, String name) {
        // Compares only the name returned by getAttributeName, so the first match wins; returns
        // null when the attribute is absent.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            if (name.equals(parser.getAttributeName(i))) {
                return parser.getAttributeValue(i);
            }
        }
        return null;
    }

    private static int intAttr(XmlPullParser parser, String name, int def) {
        String v = attr(parser, name);
        // Surrounding whitespace is trimmed. A non-numeric value throws NumberFormatException,
        // which ends the loadFavorites walk.
        return v != null ? Integer.parseInt(v.trim()) : def;
    }

    /**
     * A reference "@123" (compiled XML) or "@type/name" (plain XML, looked up in the style).
     */
    private static int resId(String value, Resources res) {
        if (value == null || !value.startsWith("@") || res == null) {
            return 0;
        }
        // For example, "@2131230720" parses straight to that id, while "@string/home" fails the
        // parse and is looked up by type/name in the style package, giving 0 when not found.
        String ref = value.substring(1);
        try {
            return Integer.parseInt(ref);
        } catch (NumberFormatException e) {
            return res.getIdentifier(ref, null, Settings.getStyleName());
        }
    }

    private static String title(XmlPullParser parser, Resources res) {
        String value = attr(parser, "title");
        int id = resId(value, res);
        // A resolved reference yields its string. Plain text, or a reference that cannot be
        // resolved, is stored unchanged, leading @ included, and a missing attribute gives null.
        return id != 0 ? res.getString(id) : value;
    }
}
