package com.mellario.launcher3d.pbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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

/** Jobs L12 (INSTALL_SHORTCUT), L14 (unread badges), L15 (memory clean) and L16 (first wallpaper). */
@RunWith(RobolectricTestRunner.class)
public class DesktopExtrasTest {

    @Before
    public void install() {
        LauncherHost.installApps();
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
        host.play(500);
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
}
