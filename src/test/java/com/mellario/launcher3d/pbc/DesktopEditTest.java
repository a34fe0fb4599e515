/*
 * Drives a launcher started through LauncherHost with package broadcasts, touch gestures, key
 * presses and intents, then checks two things: the desktop as text from describe() and the stored
 * row from favorite(). In those rows, desktop items begin with -100 and hotseat items with -101.
 * After that come the page and cell that describe() shows. Several tests stop the activity and
 * start it again, so the layout is checked as it is read back from storage. The point (160, 10)
 * near the top is the drop point for the trash in every test.
 */
package com.mellario.launcher3d.pbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.mellario.launcher3d.pbc.desktop.Root3D;
import com.mellario.launcher3d.pbc.desktop.folder.MUserFolder;
import com.mellario.launcher3d.pbc.message.SendMsgToAndroid;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.mopolauncher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/** Package changes, drag and drop, folders, the trash, Back and Home. */
@RunWith(RobolectricTestRunner.class)
public class DesktopEditTest {

    /**
     * The refusal text is read through the style resources, so it must be looked up with this
     * style R id and not the app's own R.
     */
    private static final int CANT_REMOVE = com.mellario.launcher3d.pbc.style.miui.R.string.cant_remove_system_app;

    @Before
    public void install() {
        LauncherHost.installApps();
    }

    /** Gallery dropped on Camera (page 1, cell 0,3) makes a folder there. */
    private static void makeFolder(LauncherHost host) {
        Vector2 camera = LauncherHost.screenPoint(host.icon("Camera"));
        // Drop points are given in screen coordinates, so Camera's icon position is turned into
        // one first.
        host.drag("Gallery", camera.x, camera.y, 1000);
    }

    @Test
    public void installedRemovedAndUpdatedAppsFollowOnDesktopAndInDatabase() {
        LauncherHost host = LauncherHost.start();
        // A new app is placed after Clock and Notes, in the next free cell of page 3.
        LauncherHost.installApp("org.example.maps", "org.example.maps.MapsActivity", "Maps", false);
        host.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.maps", false);
        assertTrue(host.describe(), host.describe().contains("page 3: Clock (0,0), Notes (1,0), Maps (2,0)"));
        assertEquals("-100/3/2,0", host.favorite("org.example.maps"));

        // The same package is reinstalled under a new label, and a remove then an add are sent
        // with the last argument true; the icon keeps its cell and row but shows the new label.
        LauncherHost.installApp("org.example.maps", "org.example.maps.MapsActivity", "Atlas", false);
        host.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.maps", true);
        host.packageBroadcast(Intent.ACTION_PACKAGE_ADDED, "org.example.maps", true);
        assertTrue(host.describe(), host.describe().contains("Notes (1,0), Atlas (2,0)"));
        assertEquals("-100/3/2,0", host.favorite("org.example.maps"));

        // The package is removed from the package manager before the broadcast, so the launcher
        // finds it gone when it checks.
        shadowOf(host.launcher.getPackageManager()).removePackage("org.example.notes");
        host.packageBroadcast(Intent.ACTION_PACKAGE_REMOVED, "org.example.notes", false);
        // The trailing newline ends the page line, which shows that Atlas stays at (2,0) and does
        // not move into Notes's freed cell.
        assertTrue(host.describe(), host.describe().contains("page 3: Clock (0,0), Atlas (2,0)\n"));
        assertNull(host.favorite("org.example.notes"));
    }

    @Test
    public void draggedIconIsSavedOnFreeCellHotseatAndAnotherPage() {
        LauncherHost host = LauncherHost.start();
        Vector2 camera = LauncherHost.screenPoint(host.icon("Camera"));
        // An offset of 160 right and 180 up from Camera's cell lands on the free cell (2,1).
        host.drag("Camera", camera.x + 160, camera.y - 180, 0);
        assertTrue(host.describe(), host.describe().contains("page 1: Gallery (1,3), Camera (2,1)"));
        assertEquals("-100/1/2,1", host.favorite("com.android.camera"));

        Vector2 phone = LauncherHost.screenPoint(host.icon("Phone"));
        Vector2 contacts = LauncherHost.screenPoint(host.icon("Contacts"));
        // Dropping halfway between Phone and Contacts puts Camera in hotseat slot 1 and pushes the
        // others up by one.
        host.drag("Camera", (phone.x + contacts.x) / 2, phone.y, 800);
        assertTrue(host.describe(), host.describe().contains("hotseat: Phone (0), Contacts (2), Messaging (3), Browser (4), Camera (1)"));
        // Only the first six characters are compared, the part that holds the hotseat marker and
        // slot.
        assertEquals("-101/1", host.favorite("com.android.camera").substring(0, 6));

        // held at the right edge, the next page turns under the finger
        host.longPress(host.icon("Gallery"));
        // x = 319 is the last pixel of the 320-wide test screen; the loop below holds for up to 3
        // seconds, until the current page is no longer 1.
        host.moveTo(319, 200);
        for (int i = 0; i < 30 && Root3D.getInstance().getCurrentPage() == 1; i++) {
            host.hold(100);
        }
        host.moveTo(160, 200);
        host.release();
        assertTrue(host.describe(), host.describe().contains("page 2: Gallery (1,2)"));
        assertEquals("-100/2/1,2", host.favorite("com.android.gallery3d"));
        // After the restart the hotseat is listed in slot order, read back from the saved rows.
        host.controller.pause().stop().destroy();
        String restarted = LauncherHost.start().describe();
        assertTrue(restarted, restarted.contains("hotseat: Phone (0), Camera (1), Contacts (2), Messaging (3), Browser (4)\n"));
    }

    @Test
    public void iconOnIconMakesFolderThatOpensBlurredIsRenamedAndLetsAnItemOut() throws Exception {
        LauncherHost host = LauncherHost.start();
        makeFolder(host);
        assertTrue(host.describe(), host.describe().contains("page 1: folder Folder (0,3) [Camera, Gallery]"));
        // A folder's row is looked up by its title.
        String folderRow = host.favorite("Folder");
        assertEquals("-100/1/0,3", folderRow);

        host.tap(host.icon("Folder"));
        // The wait lets the folder finish opening before its view is looked up.
        host.hold(800);
        MUserFolder folder = (MUserFolder) host.view("folder");
        assertNotNull(folder);
        // The background region is private, so reflection is the only way to check its size; 320 /
        // 6 gives 53 in integer division.
        Field bg = MUserFolder.class.getDeclaredField("mBGTextureRegion");
        bg.setAccessible(true);
        // the wallpaper, shrunk to a sixth of the screen and blurred, lies behind the open folder
        assertEquals(320 / 6, ((TextureRegion) bg.get(folder)).getRegionWidth());

        host.tap(host.view("foldertitle"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof RenameFolderDialogMiui && dialog.isShowing());
        // The rename field comes filled with the current title.
        EditText name = (EditText) dialog.findViewById(R.id.edittext);
        assertEquals("Folder", name.getText().toString());
        name.setText("Media");
        dialog.findViewById(R.id.button).performClick();
        host.settle();
        assertTrue(host.describe(), host.describe().contains("folder Media (0,3) [Camera, Gallery]"));
        // The folder keeps its row after the rename and is found under the new title.
        assertEquals("-100/1/0,3", host.favorite("Media"));

        host.longPress(host.icon("Gallery"));
        host.moveTo(200, 150);
        // Holding outside the open folder lets the dragged icon leave it before it is dropped on
        // the desktop.
        host.hold(1000);
        host.moveTo(160, 200);
        host.release();
        // A folder left with one item stays a folder.
        assertTrue(host.describe(), host.describe().contains("page 1: folder Media (0,3) [Camera], Gallery (1,2)"));
        assertEquals("-100/1/1,2", host.favorite("com.android.gallery3d"));

        host.controller.pause().stop().destroy();
        String restarted = LauncherHost.start().describe();
        assertTrue(restarted, restarted.contains("folder Media (0,3) [Camera]") && restarted.contains("Gallery (1,2)"));
    }

    @Test
    public void trashRemovesShortcutAsksToUninstallRefusesSystemAppAndDisbandsFolder() {
        // A shortcut row is inserted before start, so the launcher loads Docs from storage like
        // any other item.
        ContentValues docs = LauncherHost.shortcutRow("Docs",
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.org/")), 1, 2, 0);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LauncherProvider.CONTENT_URI, docs);
        LauncherHost host = LauncherHost.start();
        assertTrue(host.describe(), host.describe().contains("Docs (2,0)"));

        // A plain shortcut dropped on the trash is deleted outright, with no uninstall prompt.
        host.drag("Docs", 160, 10, 500);
        assertFalse(host.describe(), host.describe().contains("Docs"));
        assertNull(host.favorite("Docs"));

        // A system app on the trash shows a toast and starts no activity, and its row stays put.
        host.drag("Camera", 160, 10, 500);
        String refused = LauncherApplication.getInstance().getStyleResources()
                .getString(CANT_REMOVE);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.launcher).getNextStartedActivity());
        assertEquals("-100/1/0,3", host.favorite("com.android.camera"));
        host.drag("Contacts", 160, 10, 500);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The hotseat rows after Contacts keep their slots, so the refused drag moved nothing.
        assertEquals("-101/1", host.favorite("com.android.contacts").substring(0, 6));
        assertEquals("-101/2", host.favorite("com.android.mms").substring(0, 6));
        assertEquals("-101/3", host.favorite("com.android.browser").substring(0, 6));

        makeFolder(host);
        // A folder dropped on the trash is broken up: its items are not deleted but move to free
        // cells on page 0.
        host.drag("Folder", 160, 10, 500);
        assertTrue(host.describe(), host.describe().contains("page 0: Camera (0,0), Gallery (1,0)"));
        assertNull(host.favorite("Folder"));
        assertEquals("-100/0/1,0", host.favorite("com.android.gallery3d"));

        for (int page = 0; page < 3; page++) {
            host.swipeLeft();
        }
        // Notes, a non-system app, is not removed on the trash; an ACTION_DELETE intent for its
        // package is started instead.
        host.drag("Notes", 160, 10, 500);
        Intent uninstall = shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals(Uri.parse("package:org.example.notes"), uninstall.getData());
    }

    @Test
    public void backClosesFolderAndPreviewMenuAndHomeSnapsToHomePage() {
        LauncherHost host = LauncherHost.start();
        Root3D root = Root3D.getInstance();
        makeFolder(host);
        host.tap(host.icon("Folder"));
        host.hold(800);
        assertNotNull(host.view("folder"));
        host.key(KeyEvent.KEYCODE_BACK);
        assertNull(host.view("folder"));

        // A long press on an empty spot opens the preview menu, and isMenuEnable reports false
        // while it is shown.
        host.longPress(160, 150);
        assertFalse("preview menu shows", root.isMenuEnable());
        host.key(KeyEvent.KEYCODE_BACK);
        assertTrue("preview menu left", root.isMenuEnable());

        host.swipeLeft();
        host.swipeLeft();
        assertEquals(3, root.getCurrentPage());
        // A Home intent while on page 3 animates back to page 1; the wait covers that animation.
        host.controller.newIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME));
        host.hold(1500);
        assertEquals(1, root.getCurrentPage());
    }

    @Test
    public void packageLeftWithoutLauncherActivityLosesItsIconAndRow() {
        LauncherHost host = LauncherHost.start();
        // The package stays installed; only its launcher activity is disabled, and that alone is
        // enough to remove the icon and the row.
        host.launcher.getPackageManager().setComponentEnabledSetting(
                new ComponentName("org.example.notes", "org.example.notes.NotesActivity"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        host.packageBroadcast(Intent.ACTION_PACKAGE_CHANGED, "org.example.notes", false);
        assertFalse(host.describe(), host.describe().contains("Notes"));
        assertNull(host.favorite("org.example.notes"));
    }

    @Test
    public void uninstallIsAskedForUpdatedSystemAppsButNotForFixedVendorShortcuts() {
        LauncherHost host = LauncherHost.start();
        ShortcutInfo updated = new ShortcutInfo();
        updated.intent = new Intent().setClassName("com.android.camera", "com.android.camera.Camera");
        // With both flags set, uninstall is asked even though this is a system app.
        updated.flags = ApplicationInfo.FLAG_SYSTEM
                | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP;
        SendMsgToAndroid.uninstallAPP(updated, 0);
        host.settle();
        assertEquals(Uri.parse("package:com.android.camera"), shadowOf(host.launcher).getNextStartedActivity().getData());

        ShortcutInfo fixed = new ShortcutInfo();
        // The EXTRA_ICON_FIXED extra marks the shortcut as one that cannot be removed, whatever
        // its package.
        fixed.intent = new Intent().setClassName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI")
                .putExtra("EXTRA_ICON_FIXED", true);
        SendMsgToAndroid.uninstallAPP(fixed, 0);
        host.settle();
        // No uninstall activity is started; the refusal toast is shown instead.
        assertNull(shadowOf(host.launcher).getNextStartedActivity());
        assertEquals(LauncherApplication.getInstance().getStyleResources()
                .getString(CANT_REMOVE),
                ShadowToast.getTextOfLatestToast());
    }
}
