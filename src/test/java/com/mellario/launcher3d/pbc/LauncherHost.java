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
        if (Root3D.getInstance() != null) {
            collect(Root3D.getInstance(), out);
        }
        return out;
    }

    private static void collect(View3D v, List<ItemInfo> out) {
        Object info = v instanceof IconView3D ? ((IconView3D) v).getItemInfo() : v.getTag();
        if (info instanceof ItemInfo && !out.contains(info)) {
            out.add((ItemInfo) info);
        }
        if (v instanceof ViewGroup3D) {
            ViewGroup3D g = (ViewGroup3D) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The desktop icon that shows the given title. */
    public IconView3D icon(String title) {
        return icon(Root3D.getInstance(), title);
    }

    private static IconView3D icon(View3D v, String title) {
        if (v instanceof IconView3D && ((IconView3D) v).getItemInfo() != null
                && title.equals(String.valueOf(((IconView3D) v).getItemInfo().title))) {
            return (IconView3D) v;
        }
        if (v instanceof ViewGroup3D) {
            for (int i = 0; i < ((ViewGroup3D) v).getChildCount(); i++) {
                IconView3D found = icon(((ViewGroup3D) v).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Where a view's centre is on the screen. */
    public static Vector2 screenPoint(View3D v) {
        Vector2 p = new Vector2(v.getWidth() / 2, v.getHeight() / 2);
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
        Vector2 p = screenPoint(v);
        touch(MotionEvent.ACTION_DOWN, p.x, p.y);
        touch(MotionEvent.ACTION_UP, p.x, p.y);
    }

    /** The desktop as text: each page's items with their cells, the hotseat and the folders. */
    public String describe() {
        Map<String, List<String>> rows = new TreeMap<String, List<String>>();
        for (ItemInfo i : items()) {
            String where = i.container == -101 ? "hotseat" : i.container == -100 ? "page " + i.screen : null;
            if (where == null) {
                continue;
            }
            String entry = title(i) + " (" + i.cellX + "," + i.cellY + ")";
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

    /** What an entry of the launcher's menu does once the menu dialog hands it on (its id). */
    public void menuEntry(int id) {
        Launcher.getAdapter().onMyOptionsItemSelected(launcher, id);
        settle();
    }

    /** The first view of the 3D tree with the given name and tag (any tag when tag is null). */
    public static View3D find(View3D v, String name, Object tag) {
        if (name.equals(v.getName()) && (tag == null || tag.equals(v.getTag()))) {
            return v;
        }
        if (v instanceof ViewGroup3D) {
            for (int i = 0; i < ((ViewGroup3D) v).getChildCount(); i++) {
                View3D found = find(((ViewGroup3D) v).getChildAt(i), name, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
