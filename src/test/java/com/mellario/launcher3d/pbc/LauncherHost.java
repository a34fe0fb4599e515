package com.mellario.launcher3d.pbc;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Looper;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.view.IconView3D;
import com.mellario.view.View3D;
import com.mellario.view.ViewGroup3D;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import androidhost.ShadowWallpaper;
import gdxhost.GdxHost;

/** Starts the launcher as Android would, with the GL thread played by the stand-in, and reads its desktop. */
public final class LauncherHost {

    /** A phone's usual apps (system apps, as the default workspace expects) and one user app. */
    public static final String[][] APPS = {
            { "com.android.dialer", "com.android.dialer.DialtactsActivity", "Phone", "system" },
            { "com.android.contacts", "com.android.contacts.activities.PeopleActivity", "Contacts", "system" },
            { "com.android.mms", "com.android.mms.ui.MmsTabActivity", "Messaging", "system" },
            { "com.android.browser", "com.android.browser.BrowserActivity", "Browser", "system" },
            { "com.android.camera", "com.android.camera.Camera", "Camera", "system" },
            { "com.android.gallery3d", "com.android.gallery3d.app.Gallery", "Gallery", "system" },
            { "com.android.deskclock", "com.android.deskclock.DeskClock", "Clock", "system" },
            { "org.example.notes", "org.example.notes.NotesActivity", "Notes", "user" },
    };

    public final ActivityController<Launcher> controller;
    public final Launcher launcher;

    private LauncherHost(ActivityController<Launcher> c) {
        controller = c;
        launcher = c.get();
    }

    public static void installApps() {
        for (String[] app : APPS) {
            installApp(app[0], app[1], app[2], "system".equals(app[3]));
        }
    }

    public static void installApp(String pkg, String cls, String label, boolean system) {
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = new android.content.pm.ApplicationInfo();
        pi.applicationInfo.packageName = pkg;
        pi.applicationInfo.nonLocalizedLabel = label;
        pi.applicationInfo.flags = system ? android.content.pm.ApplicationInfo.FLAG_SYSTEM : 0;
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(pi);
        ComponentName cn = new ComponentName(pkg, cls);
        ActivityInfo ai = new ActivityInfo();
        ai.name = cls;
        ai.packageName = pkg;
        ai.nonLocalizedLabel = label;
        ai.exported = true;
        ai.applicationInfo = pi.applicationInfo;
        shadowOf(pm).addOrUpdateActivity(ai);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(cn, f);
    }

    /** The HOME intent starts the Launcher; the surface comes, and frames play until the desktop is bound. */
    public static LauncherHost start() {
        Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
        LauncherHost host = new LauncherHost(Robolectric.buildActivity(Launcher.class, home).setup());
        android.util.DisplayMetrics dm = host.launcher.getResources().getDisplayMetrics();
        GdxHost.surface(host.launcher, dm.widthPixels, dm.heightPixels);
        host.settle();
        return host;
    }

    /** Plays the worker threads' queued work, main-looper tasks and GL frames until all are idle. */
    public void settle() {
        for (int i = 0, quiet = 0; i < 500 && quiet < 3; i++) {
            boolean busy = false;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof HandlerThread && t.isAlive() && ((HandlerThread) t).getLooper() != null) {
                    ShadowLooper worker = shadowOf(((HandlerThread) t).getLooper());
                    busy |= !worker.isIdle();
                    worker.idle();
                }
            }
            busy |= !shadowOf(Looper.getMainLooper()).isIdle() || launcher.getRunnables().size > 0;
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            GdxHost.frame(launcher);
            quiet = busy ? 0 : quiet + 1;
        }
    }

    /** Every item that a view of the 3D desktop shows. */
    public List<ItemInfo> items() {
        List<ItemInfo> out = new ArrayList<ItemInfo>();
        for (View3D v : views(View3D.class)) {
            Object info = v instanceof IconView3D ? ((IconView3D) v).getItemInfo() : v.getTag();
            if (info instanceof ItemInfo && !out.contains(info)) {
                out.add((ItemInfo) info);
            }
        }
        return out;
    }

    /** The desktop icon that shows the given title. */
    public IconView3D icon(String title) {
        for (IconView3D v : views(IconView3D.class)) {
            if (v.getItemInfo() != null && title.equals(String.valueOf(v.getItemInfo().title))) {
                return v;
            }
        }
        return null;
    }

    /** Where a view's centre is on the screen. */
    public static Vector2 screenPoint(View3D v) {
        return screenPoint(v, v.getWidth() / 2, v.getHeight() / 2);
    }

    /** Where a point of a view, in its own coordinates (y up), is on the screen. */
    static Vector2 screenPoint(View3D v, float x, float y) {
        Vector2 p = new Vector2(x, y);
        for (View3D at = v; at != null; at = at.getParent()) {
            at.localToParentCoordinates(p);
        }
        return v.getWindow().stageToScreenCoordinates(p);
    }

    /** A finger on the GL view, as Android delivers it; then the frames that follow. */
    public void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ((AndroidGraphics) launcher.getGraphics()).getView()
                .dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        settle();
    }

    public void tap(View3D v) {
        tap(v, v.getWidth() / 2, v.getHeight() / 2);
    }

    /** The desktop as text: each page's items with their cells, the hotseat's with their slots, and the folders. */
    public String describe() {
        Map<String, List<String>> rows = new TreeMap<String, List<String>>();
        for (ItemInfo i : items()) {
            String where = i.container == -101 ? "hotseat" : i.container == -100 ? "page " + i.screen : null;
            if (where == null) {
                continue;
            }
            String entry = title(i) + (i.container == -101 ? " (" + i.screen + ")" : " (" + i.cellX + "," + i.cellY + ")");
            if (i instanceof FolderInfo) {
                List<String> names = new ArrayList<String>();
                for (ShortcutInfo s : ((FolderInfo) i).contents) {
                    names.add(title(s));
                }
                entry = "folder " + entry + " " + names;
            }
            if (!rows.containsKey(where)) {
                rows.put(where, new ArrayList<String>());
            }
            rows.get(where).add(entry);
        }
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, List<String>> e : rows.entrySet()) {
            sb.append(e.getKey()).append(": ").append(String.join(", ", e.getValue())).append('\n');
        }
        return sb.toString();
    }

    private static String title(ItemInfo i) {
        return String.valueOf(i.title);
    }

    /** Draws the wallpaper and, over it, the Android window (the 2D workspace and the GL view's place) into a PNG. */
    public void screenshot(File file) throws IOException {
        View root = launcher.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(b);
        if (ShadowWallpaper.sWallpaper != null) {
            canvas.drawBitmap(ShadowWallpaper.sWallpaper, null, new android.graphics.Rect(0, 0, b.getWidth(), b.getHeight()), null);
        }
        root.draw(canvas);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The device is on wifi with its SD card mounted, and the system's sticky connectivity broadcast is out. */
    public static void online() {
        online(RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The network as the given context's connectivity service reports it. */
    public static void online(android.content.Context context) {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(android.net.NetworkInfo.DetailedState.CONNECTED,
                android.net.ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    /** Android starts the services that the app asked for. */
    public void startServices() throws ClassNotFoundException {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            Robolectric.buildService(Class.forName(i.getComponent().getClassName()).asSubclass(android.app.Service.class), i)
                    .create().startCommand(0, 1);
        }
        settle();
    }

    /** The minute's TIME_TICK broadcast, then the work it starts until done holds. */
    public void timeTick(java.util.function.BooleanSupplier done) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        settleUntil(done);
    }

    /** Settles until done holds and no AsyncTask (such as an HTTP request) is still running, 20 s at most. */
    public void settleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            settle();
            if (done.getAsBoolean() && tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty()) {
                return;
            }
        }
    }

    /** A click on a menu entry (the style's MENU_WORKSPACE_* id), as the menu's item listener hands it on. */
    public void menuItem(int id) {
        Launcher.getAdapter().onMyOptionsItemSelected(launcher, id);
        settle();
    }

    private final Vector2 mFinger = new Vector2();

    /** Frames play while the given real time passes (libGDX timers, such as the long press, run on it), so that animations run to their end. */
    public void hold(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            settle();
        }
    }

    /** The finger goes down on the view and stays until the long press has fired. */
    public void longPress(View3D v) {
        mFinger.set(screenPoint(v));
        touch(MotionEvent.ACTION_DOWN, mFinger.x, mFinger.y);
        hold(1500);
    }

    /** The held finger moves to the screen point in small steps. */
    public void moveTo(float x, float y) {
        Vector2 from = new Vector2(mFinger);
        for (int i = 1; i <= 8; i++) {
            mFinger.set(from.x + (x - from.x) * i / 8, from.y + (y - from.y) * i / 8);
            touch(MotionEvent.ACTION_MOVE, mFinger.x, mFinger.y);
        }
    }

    /** The held finger lifts where it is. */
    public void release() {
        touch(MotionEvent.ACTION_UP, mFinger.x, mFinger.y);
        hold(600);
    }

    /** The 3D view of the given name (a preview-menu tile is named after its title). */
    public static View3D view(String name) {
        return Root3D.getInstance().findViewByName(name);
    }

    /** A finger held still on the GL view until the long press fires, then lifted. */
    public void longPress(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        hold(1500);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** A tap on the entry of the open menu dialog that shows the given title. */
    public void menuItem(String title) {
        View found = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), title);
        ((View) found.getParent()).performClick();
        settle();
    }

    private static View find(View v, String text) {
        if (v instanceof android.widget.TextView && text.equals(((android.widget.TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View f = find(((android.view.ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** Long-presses the icon, carries it to the screen point, rests there and lets go. */
    public void drag(String title, float x, float y, long rest) {
        longPress(icon(title));
        moveTo(x, y);
        hold(rest);
        release();
    }

    /** A finger swipe from right to left across the desktop: the next page comes. */
    public void swipeLeft() {
        touch(MotionEvent.ACTION_DOWN, 250, 200);
        touch(MotionEvent.ACTION_MOVE, 200, 200);
        touch(MotionEvent.ACTION_MOVE, 100, 200);
        touch(MotionEvent.ACTION_UP, 50, 200);
        hold(800);
    }

    /** A key pressed and let go on the Launcher activity. */
    public void key(int code) {
        launcher.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, code));
        launcher.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, code));
        hold(800);
    }

    /**
     * Where the favorites database keeps an item, as "container/screen/cellX,cellY"; the item is
     * named by its title or by its app's package. Null when it has no row.
     */
    public String favorite(String key) {
        android.database.Cursor c = launcher.getContentResolver().query(LauncherProvider.CONTENT_URI,
                new String[] { "title", "intent", "container", "screen", "cellX", "cellY" }, null, null, null);
        try {
            while (c.moveToNext()) {
                String intent = c.getString(1);
                ComponentName cn = null;
                try {
                    cn = intent != null ? Intent.parseUri(intent, 0).getComponent() : null;
                } catch (java.net.URISyntaxException e) {
                    // a row without a usable intent is named by its title alone
                }
                if (key.equals(c.getString(0)) || cn != null && key.equals(cn.getPackageName())) {
                    return c.getLong(2) + "/" + c.getInt(3) + "/" + c.getInt(4) + "," + c.getInt(5);
                }
            }
            return null;
        } finally {
            c.close();
        }
    }
    /** True when the view and every view above it are visible. */
    public static boolean shown(View3D v) {
        for (View3D at = v; at != null; at = at.getParent()) {
            if (!at.isVisible()) {
                return false;
            }
        }
        return v != null;
    }

    /** A finger moved across the GL view in a few steps, as a swipe. */
    public void swipe(float x1, float y1, float x2, float y2) {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 5, y1 + (y2 - y1) * i / 5);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
        hold(1000);
    }

    /** Every view of the given type on the 3D desktop. */
    public static <T> List<T> views(Class<T> type) {
        List<T> out = new ArrayList<T>();
        gather(Root3D.getInstance(), type, out);
        return out;
    }

    private static <T> void gather(View3D v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) {
            out.add(type.cast(v));
        }
        if (v instanceof ViewGroup3D) {
            for (int i = 0; i < ((ViewGroup3D) v).getChildCount(); i++) {
                gather(((ViewGroup3D) v).getChildAt(i), type, out);
            }
        }
    }

    /** The favorites table's rows as "title itemType container screen" lines. */
    public String database() {
        StringBuilder sb = new StringBuilder();
        android.database.Cursor c = launcher.getContentResolver().query(LauncherProvider.CONTENT_URI,
                new String[] { "title", "itemType", "container", "screen" }, null, null, "_id");
        while (c.moveToNext()) {
            sb.append(c.getString(0)).append(' ').append(c.getInt(1)).append(' ').append(c.getLong(2))
                    .append(' ').append(c.getInt(3)).append('\n');
        }
        c.close();
        return sb.toString();
    }

    /** A long press on an empty spot of the desktop page (its top right, where the default layout leaves room). */
    public void longPressDesktop() {
        android.util.DisplayMetrics dm = launcher.getResources().getDisplayMetrics();
        longPress(dm.widthPixels * 0.7f, dm.heightPixels * 0.25f);
    }

    /** A long press on one view, then the finger moved onto another and lifted: a drag and drop. */
    public void drag(View3D from, View3D to) {
        Vector2 a = screenPoint(from);
        Vector2 b = screenPoint(to);
        touch(MotionEvent.ACTION_DOWN, a.x, a.y);
        hold(1500);
        for (int i = 1; i <= 5; i++) {
            touch(MotionEvent.ACTION_MOVE, a.x + (b.x - a.x) * i / 5, a.y + (b.y - a.y) * i / 5);
        }
        hold(500);
        touch(MotionEvent.ACTION_UP, b.x, b.y);
        hold(1000);
    }

    /** Lets the app's own threads (server calls, location fixes) finish: plays the main looper until done holds. */
    public static void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Plays the system for a started service of the class: it is created and given its intent. */
    public static <T extends android.app.Service> T runStartedService(Class<T> c) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildService(c, i).create().startCommand(0, 1).get();
            }
        }
        return null;
    }

    /** Plays the system for a started activity of the class: it is created from its intent and shown. */
    public static <T extends android.app.Activity> T openStartedActivity(Class<T> c) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (c.getName().equals(i.getComponent().getClassName())) {
                return Robolectric.buildActivity(c, i).setup().get();
            }
        }
        return null;
    }

    /** A tap at a point of a 3D view, in its own coordinates (y up). */
    public void tap(View3D v, float x, float y) {
        Vector2 p = screenPoint(v, x, y);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
    }

    /** The first view of the 3D tree with the given name and tag (any tag when tag is null). */
    public static View3D find(View3D root, String name, Object tag) {
        List<View3D> all = new ArrayList<View3D>();
        gather(root, View3D.class, all);
        for (View3D v : all) {
            if (name.equals(v.getName()) && (tag == null || tag.equals(v.getTag()))) {
                return v;
            }
        }
        return null;
    }

    /** The system's broadcast for a package added, removed or changed; then the launcher settles. */
    public void packageBroadcast(String action, String pkg, boolean replacing) {
        launcher.sendBroadcast(new Intent(action, android.net.Uri.parse("package:" + pkg))
                .putExtra(Intent.EXTRA_REPLACING, replacing));
        settle();
    }

    /** A favorites row for a 1x1 shortcut on a desktop page, as a shortcut installer stores it. */
    public static android.content.ContentValues shortcutRow(String title, Intent intent, int screen, int x, int y) {
        android.content.ContentValues v = new android.content.ContentValues();
        v.put("itemType", 1);
        v.put("title", title);
        v.put("intent", intent.toUri(0));
        v.put("container", -100);
        v.put("screen", screen);
        v.put("cellX", x);
        v.put("cellY", y);
        v.put("spanX", 1);
        v.put("spanY", 1);
        return v;
    }
}
