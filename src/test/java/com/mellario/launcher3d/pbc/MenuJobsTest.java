/*
 * Robolectric tests that drive the launcher's menus through LauncherHost's key, tap, swipe, drag
 * and wait helpers. They cover the menu key's grid dialog and where its entries lead, and the
 * long-press preview menu adding a shortcut, a widget and a folder. They also cover the wallpaper
 * and effect tabs and the page manager's add, delete, home and reorder buttons. Results are
 * checked in three places: the Root3D mode and Settings statics, the text from host.describe() and
 * host.database(), and a restart whose description must equal the one taken before, which shows
 * the change was stored rather than held only in views.
 */
package com.mellario.launcher3d.pbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.mellario.launcher3d.pbc.desktop.MWidgetView3D;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.desktop.Workspace3D;
import com.mellario.launcher3d.pbc.desktop.WorkspacePageManager;
import com.mellario.launcher3d.pbc.desktop.WorkspacePageManagerItem;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.view.ViewGroup3D;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.model.LauncherAppWidgetInfo;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The page manager, the preview menu's Add, Wallpaper and Effect tabs, and the menu key's grid menu. */
@RunWith(RobolectricTestRunner.class)
public class MenuJobsTest {

    @Before
    public void install() {
        // Installs the apps before each test; the page and item names asserted below come from the
        // desktop those apps fill.
        LauncherHost.installApps();
    }

    @Test
    public void menuKeyOpensGridMenuWhoseEntriesLeadToTheirScreens() {
        LauncherHost host = LauncherHost.start();
        host.key(KeyEvent.KEYCODE_MENU);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof MenuGridsDialog && menu.isShowing());
        // Seven children in the grid, matching the seven entries this test opens: Settings,
        // Screens, Add, Themes, Wallpaper, Transition effects and Update.
        assertEquals(7, ((ViewGroup) menu.findViewById(com.mellario.mopolauncher.R.id.menucontainer)).getChildCount());
        host.menuItem("Settings");
        // Choosing an entry dismisses the grid dialog, and the Settings entry starts the system
        // settings action.
        assertFalse(menu.isShowing());
        assertEquals(android.provider.Settings.ACTION_SETTINGS, shadowOf(host.launcher).getNextStartedActivity().getAction());

        host.key(KeyEvent.KEYCODE_MENU);
        host.menuItem("Screens");
        // Screens switches Root3D's static mode to the page manager, and Back returns it to the
        // workspace mode.
        assertEquals(Root3D.SHOWING_STATE_PAGEMANAGER, Root3D.sMode);
        host.key(KeyEvent.KEYCODE_BACK);
        assertEquals(Root3D.SHOWING_STATE_WORKSPACE, Root3D.sMode);

        // These entries are in the preview menu's tab order, so the loop index is also the tab
        // that must show: Add 0, Themes 1, Wallpaper 2, Transition effects 3.
        String[] entries = { "Add", "Themes", "Wallpaper", "Transition effects" };
        for (int tab = 0; tab < entries.length; tab++) {
            host.key(KeyEvent.KEYCODE_MENU);
            host.menuItem(entries[tab]);
            assertEquals(tab, shownTab());
            host.key(KeyEvent.KEYCODE_BACK);
            // After Back, the hold gives the menu time to close before the next round presses the
            // menu key again.
            host.hold(300);
        }

        // The launcher is put online before Update is chosen; the event checked below is the last
        // one in the stored list.
        LauncherHost.online(host.launcher);
        host.key(KeyEvent.KEYCODE_MENU);
        host.menuItem("Update");
        host.hold(1000);
        // the entry reached the update check: it stores its usage event (type 12) before asking the server
        java.util.List<com.mellario.skyappselfupdate.LauncherDataEventTime> events =
                com.mellario.skyappselfupdate.Util.ReadArrayListFromSharePreference(host.launcher);
        assertEquals(12, events.get(events.size() - 1).getActionType());

        host.key(KeyEvent.KEYCODE_MENU);
        menu = ShadowDialog.getLatestDialog();
        // The system's close-system-dialogs broadcast must also close the launcher's grid menu;
        // settle delivers it before the check.
        host.launcher.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        host.settle();
        assertFalse(menu.isShowing());
    }

    @Test
    public void previewMenuAddsShortcutWidgetAndFolder() {
        LauncherHost host = LauncherHost.start();
        // The long press opens the preview menu, whose Shortcuts, Widgets and Folder items are
        // used below.
        host.longPressDesktop();
        assertTrue(LauncherHost.shown(LauncherHost.view("Shortcuts")));

        host.tap(LauncherHost.view("Shortcuts"));
        // Shortcuts starts an activity picker for a result. The test answers it by hand with the
        // contacts shortcut activity, and the launcher must then start that activity's
        // create-shortcut request.
        IntentForResult pick = shadowOf(host.launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK_ACTIVITY, pick.intent.getAction());
        shadowOf(host.launcher).receiveResult(pick.intent, Activity.RESULT_OK, new Intent(Intent.ACTION_CREATE_SHORTCUT)
                .setClassName("com.android.contacts", "com.android.contacts.ContactShortcut"));
        host.settle();
        IntentForResult create = shadowOf(host.launcher).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CREATE_SHORTCUT, create.intent.getAction());
        // The result carries the three shortcut extras (target intent, name and a 48x48 icon); the
        // name later shows up as Call Ann at cell (0,0).
        shadowOf(host.launcher).receiveResult(create.intent, Activity.RESULT_OK, new Intent()
                .putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(Intent.ACTION_CALL, Uri.parse("tel:123")))
                .putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann")
                .putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        host.settle();

        AppWidgetManager awm = AppWidgetManager.getInstance(host.launcher);
        AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
        clock.provider = new ComponentName("com.android.deskclock", "com.android.alarmclock.AnalogAppWidgetProvider");
        clock.minWidth = 100;
        clock.minHeight = 100;
        clock.initialLayout = android.R.layout.simple_list_item_1;
        // Robolectric lists no widget providers, so a clock provider is registered. Binding is
        // allowed so that bindAppWidgetIdIfAllowed below succeeds.
        shadowOf(awm).addInstalledProvider(clock);
        shadowOf(awm).setAllowedToBindAppWidgets(true);
        host.tap(LauncherHost.view("Widgets"));
        pick = shadowOf(host.launcher).getNextStartedActivityForResult();
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.intent.getAction());
        // The launcher sends its widget id in the pick intent; -1 here would mean none was sent.
        // The test binds that id to the clock and returns it as the pick result.
        int id = pick.intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1);
        awm.bindAppWidgetIdIfAllowed(id, clock.provider);
        shadowOf(host.launcher).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        host.hold(500);

        host.tap(LauncherHost.view("Folder"));
        host.hold(500);

        String desktop = host.describe();
        assertTrue(desktop, desktop.contains("Call Ann (0,0)") && desktop.contains("folder Folder"));
        MWidgetView3D widget = LauncherHost.views(MWidgetView3D.class).get(0);
        LauncherAppWidgetInfo info = (LauncherAppWidgetInfo) widget.getTag(0);
        assertEquals(id, info.appWidgetId);
        ViewGroup page = (ViewGroup) ((ViewGroup) host.launcher.findViewById(android.R.id.content)).getChildAt(0);
        // The Android host view must be the first child of the page at the widget's screen index,
        // inside the content view's first child.
        assertEquals(info.hostView, ((ViewGroup) page.getChildAt(info.screen)).getChildAt(0));
        String db = host.database();
        // Each fragment matches the stored row text of one of the three new items; the text is
        // only compared, not parsed.
        assertTrue(db, db.contains("Call Ann 1 -100 1") && db.contains(" 4 -100 1") && db.contains(" 2 -100 1"));
        host.controller.pause().stop().destroy();
        assertEquals(desktop, LauncherHost.start().describe());
        // After the restart exactly one widget view exists, so reloading does not add the widget
        // twice.
        assertEquals(1, LauncherHost.views(MWidgetView3D.class).size());
    }

    @Test
    public void previewMenuStartsWallpaperPickerAndSavesCubeEffect() {
        LauncherHost host = LauncherHost.start();
        // a wallpaper app is installed while the launcher runs
        ComponentName picker = new ComponentName("org.example.walls", "org.example.walls.Walls");
        // The app is installed while the launcher runs and announced by the package-added
        // broadcast below, so the launcher must pick it up at run time.
        LauncherHost.installApp(picker.getPackageName(), picker.getClassName(), "Walls", false);
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // The set-wallpaper filter makes the app match the wallpaper action, and it is given a
        // 48x48 icon.
        shadowOf(pm).addIntentFilterForActivity(picker, new IntentFilter(Intent.ACTION_SET_WALLPAPER));
        shadowOf(pm).setUnbadgedApplicationIcon(picker.getPackageName(),
                new android.graphics.drawable.BitmapDrawable(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
        host.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, picker.getPackageName(), false);
        host.longPressDesktop();
        // Child 2 of the tab bar is the wallpaper tab, in the order shownTab uses: add, theme,
        // wallpaper, effect.
        host.tap(((ViewGroup3D) LauncherHost.view("main.bar")).getChildAt(2));
        host.tap(LauncherHost.view("Walls"));
        Intent started = shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_SET_WALLPAPER, started.getAction());
        // The started intent names the picker's component, so the app is started directly rather
        // than through a chooser.
        assertEquals(picker, started.getComponent());

        host.tap(((ViewGroup3D) LauncherHost.view("main.bar")).getChildAt(3));
        // Swipes 200 pixels left, starting from the first effect's screen point, to scroll the
        // effect list before effect_7 is tapped.
        Vector2 first = LauncherHost.screenPoint(LauncherHost.view("effect_0"));
        host.swipe(first.x + 100, first.y, first.x - 100, first.y);
        host.tap(LauncherHost.view("effect_7"));
        assertEquals(7, Settings.getDesktopEffect());
        host.key(KeyEvent.KEYCODE_BACK);
        host.hold(500);

        host.controller.pause().stop().destroy();
        host = LauncherHost.start();
        Workspace3D pages = Root3D.getInstance().getWorkspace3D();
        // After the restart the workspace has read effect 7 back from the stored setting.
        assertEquals(7, pages.getEffectType());
        int page = pages.getCurrentPage();
        android.util.DisplayMetrics dm = host.launcher.getResources().getDisplayMetrics();
        // The swipe runs from 80% to 20% of the width at 40% of the height; on a 480-pixel-wide
        // screen that is 384 to 96. It must turn exactly one page with the effect active.
        host.swipe(dm.widthPixels * 0.8f, dm.heightPixels * 0.4f, dm.widthPixels * 0.2f, dm.heightPixels * 0.4f);
        assertEquals(page + 1, pages.getCurrentPage());
    }

    @Test
    public void pageManagerAddsDeletesMovesPagesAndSetsHome() {
        LauncherHost host = LauncherHost.start();
        host.key(KeyEvent.KEYCODE_MENU);
        host.menuItem("Screens");
        host.hold(500);
        List<WorkspacePageManagerItem> pages = LauncherHost.views(WorkspacePageManagerItem.class);
        // Five pages before the add button is pressed, six after.
        assertEquals(5, pages.size());
        host.tap(LauncherHost.views(WorkspacePageManager.class).get(0).findViewByName("addbutton"));
        host.hold(500);
        pages = LauncherHost.views(WorkspacePageManagerItem.class);
        assertEquals(6, pages.size());
        // pages still holds the six items read before this delete, so get(4) below is the old
        // fifth page; two deletes leave four pages.
        host.tap(pages.get(5).findViewByName("deletebutton"));
        host.hold(500);
        host.tap(pages.get(4).findViewByName("deletebutton"));
        host.hold(500);
        pages = LauncherHost.views(WorkspacePageManagerItem.class);
        assertEquals(4, pages.size());
        // The fourth page is made home and then dragged to the first slot, so home must follow the
        // page and Settings must report 0.
        host.tap(pages.get(3).findViewByName("homebutton"));
        host.hold(500);
        host.drag(pages.get(3), pages.get(0));
        host.key(KeyEvent.KEYCODE_BACK);

        assertEquals(4, Settings.getDesktopScreens());
        assertEquals(0, Settings.getHomeScreen());
        String desktop = host.describe();
        // Clock and Notes move with their page to page 0 and Camera shifts to page 2; the stored
        // row text for Clock changes to match.
        assertTrue(desktop, desktop.contains("page 0: Clock (0,0), Notes (1,0)") && desktop.contains("page 2: Camera"));
        assertTrue(host.database(), host.database().contains("Clock 0 -100 0"));
        host.controller.pause().stop().destroy();
        assertEquals(desktop, LauncherHost.start().describe());
    }

    @Test
    public void pageManagerLeftFromItsSecondPageReturnsToThatDesktopPage() {
        // Set before start so that the launcher builds eleven pages and page 9 exists.
        Settings.setDesktopScreens(11);
        LauncherHost host = LauncherHost.start();
        Workspace3D workspace = LauncherHost.views(Workspace3D.class).get(0);
        workspace.setCurrentPage(9);
        host.key(KeyEvent.KEYCODE_MENU);
        host.menuItem("Screens");
        host.hold(500);
        host.key(KeyEvent.KEYCODE_BACK);
        host.hold(500);
        // Opening and closing the page manager must leave the workspace on the page it showed
        // before, here 9.
        assertEquals(9, workspace.getCurrentPage());
    }

    /** Which of the preview menu's tabs (add, theme, wallpaper, effect) shows its content, or -1. */
    private static int shownTab() {
        // Children are checked in tab order, so the first shown child's index is the tab number.
        ViewGroup3D content = (ViewGroup3D) LauncherHost.view("main.content");
        for (int i = 0; i < content.getChildCount(); i++) {
            if (LauncherHost.shown(content.getChildAt(i))) {
                return i;
            }
        }
        return -1;
    }
}
