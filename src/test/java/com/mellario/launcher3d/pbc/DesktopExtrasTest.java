package com.mellario.launcher3d.pbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.CallLog;

import com.mellario.launcher3d.pbc.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import androidhost.ShadowWallpaper;

/** INSTALL_SHORTCUT, unread badges, memory clean and the first wallpaper. */
@RunWith(RobolectricTestRunner.class)
public class DesktopExtrasTest {

    @Before
    public void install() {
        LauncherHost.installApps();
        // the memory-clean icon's painter lives as long as the process; each test is a new one
        ReflectionHelpers.setStaticField(com.mellario.launcher3d.pbc.usertools.MemoryClean.class, "sInstance", null);
    }

    /** The launcher started, its preview menu opened and swiped on from the "Folder" tile to the next page of tools. */
    private static LauncherHost startOnToolsPage() {
        LauncherHost host = LauncherHost.start();
        host.longPressDesktop();
        com.badlogic.gdx.math.Vector2 f = LauncherHost.screenPoint(LauncherHost.view("Folder"));
        host.swipe(f.x + 100, f.y, f.x - 100, f.y);
        return host;
    }

    private static RoboCursor rows(int n) {
        RoboCursor c = new RoboCursor();
        c.setColumnNames(Arrays.asList("_id"));
        Object[][] r = new Object[n][];
        for (int i = 0; i < n; i++) {
            r[i] = new Object[] { i + 1 };
        }
        c.setResults(r);
        return c;
    }

    @Test
    public void phoneAndMessagingIconsShowMissedCallsAndUnreadMessages() {
        android.content.ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        shadowOf(cr).setCursor(CallLog.Calls.CONTENT_URI, rows(2));
        shadowOf(cr).setCursor(Uri.parse("content://sms/inbox"), rows(3));
        LauncherHost host = LauncherHost.start();
        host.hold(500);
        assertEquals(2, (int) ReflectionHelpers.getField(host.icon("Phone"), "mUnreadNumber"));
        assertEquals(3, (int) ReflectionHelpers.getField(host.icon("Messaging"), "mUnreadNumber"));
        assertEquals(0, (int) ReflectionHelpers.getField(host.icon("Browser"), "mUnreadNumber"));
    }

    @Test
    public void firstStartSetsDefaultWallpaperOnce() {
        LauncherHost host = LauncherHost.start();
        assertNotNull(ShadowWallpaper.sWallpaper);
        assertFalse(Settings.getFirstStart());
        ShadowWallpaper.sWallpaper = null;
        host.controller.pause().stop().destroy();
        LauncherHost.start();
        assertNull(ShadowWallpaper.sWallpaper);
    }

    @Test
    public void installShortcutBroadcastAddsNothingInThisStyle() {
        LauncherHost host = LauncherHost.start();
        String before = host.database();
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT")
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Example");
        host.launcher.sendBroadcast(shortcut);
        host.settle();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(shortcut).size());
        assertEquals(before, host.database());
        assertNull(host.icon("Example"));
    }

    @Test
    public void memoryCleanIconShowsMemoryUseAndFreesBackgroundProcesses() throws Exception {
        android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.ACTIVITY_SERVICE);
        java.io.BufferedReader meminfo = new java.io.BufferedReader(new java.io.FileReader("/proc/meminfo"));
        long totalMb = Long.parseLong(meminfo.readLine().split("\\s+")[1]) / 1024;
        meminfo.close();
        android.app.ActivityManager.MemoryInfo mi = new android.app.ActivityManager.MemoryInfo();
        mi.availMem = totalMb / 4 * 1024 * 1024;
        shadowOf(am).setMemoryInfo(mi);
        android.app.ActivityManager.RunningAppProcessInfo notes = new android.app.ActivityManager.RunningAppProcessInfo(
                "org.example.notes", 1234, new String[] { "org.example.notes" });
        notes.importance = android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        shadowOf(am).setProcesses(Arrays.asList(notes));

        LauncherHost host = startOnToolsPage();
        host.tap(LauncherHost.view("Speed up"));
        host.key(android.view.KeyEvent.KEYCODE_BACK);
        host.hold(500);
        assertTrue(host.describe(), host.describe().contains("Speed up"));
        assertTrue(host.database(), host.database().contains("mopo_acceleration 1 -100"));
        Object clean = ReflectionHelpers.getStaticField(com.mellario.launcher3d.pbc.usertools.MemoryClean.class, "sInstance");
        assertEquals(75, (int) ReflectionHelpers.getField(clean, "mProgress"), 1);

        host.tap(host.icon("Speed up"));
        assertEquals("org.example.notes", shadowOf(am).getBackgroundPackage());
    }

    @Test
    public void memoryCleanIconIsAddedOnlyOnce() {
        LauncherHost host = startOnToolsPage();
        com.mellario.view.View3D tile = LauncherHost.view("Speed up");
        host.tap(tile);
        host.hold(500);
        host.tap(tile);
        host.hold(500);
        assertEquals("This widget is already on the home screen.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        String db = host.database();
        assertEquals(db, db.indexOf("mopo_acceleration"), db.lastIndexOf("mopo_acceleration"));
    }
}
