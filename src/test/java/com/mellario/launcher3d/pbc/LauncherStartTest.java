/*
 * Robolectric tests that start the launcher through LauncherHost and check three things: the
 * loaded style plug-in and its resources, the desktop that the first start fills in, and that a
 * tap on an icon starts its activity. Each test starts its own launcher. The restart test tears
 * the first launcher down through its activity controller before it starts a second one, and then
 * compares the two desktop descriptions.
 */
package com.mellario.launcher3d.pbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The launcher starts with its style plug-in, shows the installed apps, and a tap starts one. */
@RunWith(RobolectricTestRunner.class)
public class LauncherStartTest {

    /**
     * Package of the style plug-in: Settings must report it as the style name, and the plug-in's
     * strings are looked up under it.
     */
    private static final String STYLE = "com.mellario.launcher3d.pbc.style.miui";

    @Before
    public void install() {
        // Runs before every test, so each launcher start finds the same installed apps; the
        // expected desktop text below depends on that set.
        LauncherHost.installApps();
    }

    @Test
    public void startLoadsStylePluginAndSetsUpBothViews() {
        LauncherHost host = LauncherHost.start();
        LauncherApplication app = LauncherApplication.getInstance();
        assertEquals(STYLE, Settings.getStyleName());
        assertEquals("com.mellario.launcher3d.pbc.StyleInterfaceImpl", app.getStyle().getClass().getName());
        // the plug-in's own strings come from its APK, not from the launcher's resources
        int id = app.getStyleResources().getIdentifier("hint_loading", "string", STYLE);
        // Equal ids mean the lookup in the style's package resolved to the id in the plug-in's
        // committed R class.
        assertEquals(com.mellario.launcher3d.pbc.style.miui.R.string.hint_loading, id);
        assertTrue(Config.DesktopConfig.sCellCountX > 0);
        ViewGroup content = (ViewGroup) host.launcher.findViewById(android.R.id.content);
        // Child order matters: the Workspace must be the first child of the content view, with a
        // second view after it.
        assertTrue(content.getChildAt(0) instanceof Workspace);
        assertTrue(content.getChildAt(1) instanceof View);
        assertEquals(host.launcher, app.getLauncher());
    }

    @Test
    public void firstStartFillsDesktopAndRestartShowsTheSame() {
        LauncherHost host = LauncherHost.start();
        String desktop = host.describe();
        assertTrue(desktop, desktop.contains("hotseat: Phone (0), Contacts (1), Messaging (2), Browser (3)"));
        assertTrue(desktop, desktop.contains("Camera (0,3), Gallery (1,3)"));
        assertTrue(desktop, desktop.contains("Clock") && desktop.contains("Notes"));
        Cursor c = host.launcher.getContentResolver().query(LauncherProvider.CONTENT_URI, null, null, null, null);
        // Eight provider rows, the same count as the eight items named in the checks above (four
        // hotseat apps plus Camera, Gallery, Clock and Notes).
        assertEquals(8, c.getCount());
        c.close();

        // The teardown runs pause, stop and destroy in that order. The second start must rebuild
        // the desktop from stored data, so the two description strings are compared whole.
        host.controller.pause().stop().destroy();
        assertEquals(desktop, LauncherHost.start().describe());
    }

    @Test
    public void tapOnIconStartsItsApp() {
        LauncherHost host = LauncherHost.start();
        host.tap(host.icon("Browser"));
        // The tap only records the start in Robolectric's activity shadow, so the started intent
        // is read back from there.
        Intent started = shadowOf(host.launcher).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"),
                started.getComponent());
    }
}
