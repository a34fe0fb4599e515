/*
 * Drives the launcher's self-update and usage-logging paths under Robolectric. Each test starts
 * UpdateLogServer and a fresh LauncherHost, then triggers work either through the menu item or
 * through the started services' time ticks. It then checks dialogs, started intents, toasts and
 * what the server recorded. The dialog helpers return the newest showing dialog that differs from
 * a previous one, so a test can step through a chain of dialogs. Teardown settles pending work
 * before the server stops.
 */
package com.mellario.skyappselfupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.mellario.launcher3d.pbc.LauncherHost;
import com.mellario.mopolauncher.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import serverhost.UpdateLogServer;

/** Against the update and log stand-ins: the update check, download and install; the user data; the usage log. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateJobsTest {
    /**
     * Menu id passed to host.menuItem to start a manual update check; the tests depend on it
     * reaching the launcher's update action.
     */
    static final int MENU_UPDATE_SELF = 9;
    LauncherHost host;

    /**
     * The server, the installed apps and the online state are all set up before
     * LauncherHost.start, so the launcher starts with them already in place.
     */
    @Before
    public void start() throws Exception {
        UpdateLogServer.start();
        LauncherHost.installApps();
        LauncherHost.online();
        host = LauncherHost.start();
    }

    @After
    public void stop() throws Exception {
        // settleUntil is given a condition that is always true, so pending work is settled once
        // before the server is stopped.
        host.settleUntil(() -> true);
        UpdateLogServer.stop();
    }

    /**
     * Returns the latest dialog only if it is not old and is showing, otherwise null. Passing null
     * as old accepts any showing dialog, and a dismissed latest dialog gives null.
     */
    static Dialog dialogOtherThan(Dialog old) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != old && d != null && d.isShowing() ? d : null;
    }

    /**
     * Settles until a new dialog shows, then looks it up again, because settleUntil's condition
     * does not hand the dialog back.
     */
    Dialog awaitDialog(Dialog old) throws Exception {
        host.settleUntil(() -> dialogOtherThan(old) != null);
        return dialogOtherThan(old);
    }

    static void click(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    @Test
    public void menuCheckFindsNewVersionDownloadsItAndAsksToInstall() throws Exception {
        host.menuItem(MENU_UPDATE_SELF);
        Dialog update = awaitDialog(null);
        String text = ((TextView) update.findViewById(R.id.updateDialogText)).getText().toString();
        assertTrue(text, text.contains("Version: 1.1"));
        // The check stores the server's version code: 2 here, while the dialog shows version name
        // 1.1.
        assertEquals(2, LauncherDataUtil.getApkLastestVersion(host.launcher));

        // Positive on the update dialog starts the download. The install prompt is a second
        // dialog, so the wait is for one other than update.
        click(update, R.id.positive_button);
        Dialog install = awaitDialog(update);
        click(install, R.id.positive_button);
        Intent intent = shadowOf(host.launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        // The file the install intent points at must match, byte for byte, the APK under
        // target/android/update.
        assertArrayEquals(Files.readAllBytes(new File("target/android/update/launcher.apk").toPath()),
                Files.readAllBytes(new File(intent.getData().getPath()).toPath()));
    }

    @Test
    public void scheduledCheckShowsDialogAndItsClickIsReported() throws Exception {
        // No menu action here: the check comes from the started services on a time tick.
        host.startServices();
        host.timeTick(() -> dialogOtherThan(null) != null);
        click(dialogOtherThan(null), R.id.negative_button);
        // The cancel click is stored locally as pending user data before any upload.
        assertTrue(UserDataUtil.isHaveUserData(host.launcher));

        // Later ticks post the pending data. Once the server holds it, the local copy is cleared,
        // and settleUntil waits for that.
        host.timeTick(() -> !UpdateLogServer.USER_DATA.isEmpty());
        assertEquals(UpdateManager.UPDATE_DIALOG_CLICK_CANCEL, UpdateLogServer.USER_DATA.get(0).getEventId());
        host.settleUntil(() -> !UserDataUtil.isHaveUserData(host.launcher));
        assertFalse(UserDataUtil.isHaveUserData(host.launcher));
    }

    @Test
    public void usageEventsAreSentUnderNewSessionAndThenCleared() throws Exception {
        // The menu action produces the usage event that the ticks then send.
        host.menuItem(MENU_UPDATE_SELF);
        host.startServices();
        host.timeTick(() -> !UpdateLogServer.CLIENT_LOGS.isEmpty());
        String[] log = UpdateLogServer.CLIENT_LOGS.get(0);
        // The log must be sent under the first session the server handed out.
        assertEquals(UpdateLogServer.SESSIONS.get(0), log[0]);
        JSONObject event = new JSONObject(log[1]).getJSONArray("json").getJSONObject(0);
        assertEquals("desktop.user.action", event.getString("@LogCategory"));
        assertEquals(12, event.getInt("action_type"));
        // After a successful send the stored event list is removed, so reading it returns null.
        host.settleUntil(() -> Util.ReadArrayListFromSharePreference(host.launcher) == null);
        assertEquals(null, Util.ReadArrayListFromSharePreference(host.launcher));
    }

    @Test
    public void menuCheckWithNoneNewerSaysSoAndDialogNotShown() throws Exception {
        // Raising the installed version code to 2, equal to the server's, leaves nothing newer to
        // offer.
        shadowOf(host.launcher.getPackageManager()).getInternalMutablePackageInfo(host.launcher.getPackageName()).versionCode = 2;
        host.menuItem(MENU_UPDATE_SELF);
        host.settleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have the newest version", ShadowToast.getTextOfLatestToast());
        assertEquals(null, dialogOtherThan(null));
    }

    @Test
    public void userDataIsKeptWhenTheLogServerAsksForItAgain() throws Exception {
        // Records an OK click as pending user data. With sBusy set the server does not take the
        // data, so it must stay stored.
        UpdateManager.getInstance(host.launcher).updateDialogClickAction(UpdateManager.UPDATE_DIALOG_CLICK_OK);
        UpdateLogServer.sBusy = true;
        host.startServices();
        // Waits until both the user-data post and the update request have stamped their times,
        // which shows that both jobs ran.
        host.timeTick(() -> !UserDataUtil.getPostUserDataTime(host.launcher).isEmpty()
                && !UpdateUtil.getRequestUpdateTime(host.launcher).isEmpty());
        assertTrue(UserDataUtil.isHaveUserData(host.launcher));
        assertTrue(UpdateLogServer.USER_DATA.isEmpty());
    }

    @Test
    public void newerApkAlreadyDownloadedIsInstalledWithoutDownloadingAgain() throws Exception {
        host.menuItem(MENU_UPDATE_SELF);
        Dialog update = awaitDialog(null);
        click(update, R.id.positive_button);
        Dialog install = awaitDialog(update);
        // Declining the install leaves the downloaded APK in place.
        click(install, R.id.negative_button);

        host.menuItem(MENU_UPDATE_SELF);
        // The second check finds the newer APK already downloaded and offers to install it without
        // a new download.
        Dialog again = awaitDialog(install);
        assertEquals("A new version is downloaded", ((TextView) again.findViewById(R.id.update_title_id)).getText().toString());
        click(again, R.id.positive_button);
        assertEquals(Intent.ACTION_VIEW, shadowOf(host.launcher).getNextStartedActivity().getAction());
    }
}
