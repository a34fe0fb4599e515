/*
 * Covers the theme manager's network paths against ThemeServer, which is started fresh for each
 * test after ThemeJobsTest.newProcess. The tests cover the online tab's list and states, downloads
 * from the list and from the detail screen, the feedback upload, the statistics upload and the
 * update check. Real threads do the network work, so waitFor polls a condition between sleeps and
 * settles rather than settling once. The helpers reuse ThemeJobsTest.cells and describe the online
 * tiles by name and download-button text.
 */
package com.mellario.theme3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.mellario.launcher3d.pbc.LauncherHost;
import com.mellario.theme3d.activities.ThemeMgrActivity;
import com.mellario.theme3d.widgets.StateButton;
import com.mellario.theme3d.activities.ThemeDetailActivity;
import com.mellario.theme3d.widgets.ThemeItemView;
import com.mellario.theme3d.activities.ThemeFeedbackActivity;
import com.mellario.theme3d.activities.ThemeSettingActivity;
import com.mellario.theme3d.util.SharedPreferencesUtil;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.activities.ThemeSwitchActivity;
import com.mellario.theme3d.updater.InfoRegistryService;
import android.widget.EditText;
import java.util.Arrays;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import serverhost.ThemeServer;

/** Themes from the server: the online tab against the theme server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ThemeOnlineJobsTest {
    private ThemeServer server;

    @Before
    public void install() throws Exception {
        ThemeJobsTest.newProcess();
        // The shared setup runs first, so static singletons are cleared before the server and the
        // launcher start.
        server = ThemeServer.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The launcher opens the theme manager; the user picks its online tab. */
    static ThemeMgrActivity openManager(LauncherHost host) {
        host.launcher.startMpTheme();
        ThemeMgrActivity mgr = LauncherHost.openStartedActivity(ThemeMgrActivity.class);
        ((ViewGroup) ((ViewGroup) mgr.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(1).performClick();
        host.settle();
        return mgr;
    }

    static View openOnlineTab(LauncherHost host) {
        return online(openManager(host));
    }

    /** The online tab's view inside the manager's pager. */
    static View online(ThemeMgrActivity mgr) {
        // The online page is found by its linearLayout_network view rather than by its position
        // among the pager's children; the result is null if no child has that view.
        ViewGroup pager = (ViewGroup) mgr.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(R.id.linearLayout_network) != null) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    static String describe(View online) {
        StringBuilder sb = new StringBuilder();
        // Same format as ThemeJobsTest.describe but with the download button's text, for example
        // "Ocean [Apply] Gold [Download]" when Ocean is already on disk.
        for (ThemeItemView t : ThemeJobsTest.cells((ListView) online.findViewById(R.id.listView1), ThemeItemView.class)) {
            if (t.getVisibility() == View.VISIBLE) {
                sb.append(t.getTextViewName().getText()).append(" [").append(t.getDownloadBtn().getText()).append("] ");
            }
        }
        return sb.toString().trim();
    }

    @Test
    public void onlineTabListsTheServersThemesWithTheirState() throws Exception {
        ThemeJobsTest.downloadedTheme("2001", "Ocean");
        LauncherHost host = LauncherHost.start();
        View online = openOnlineTab(host);
        assertEquals(View.VISIBLE, online.findViewById(R.id.listView1).getVisibility());
        // A theme already on disk shows Apply; one that exists only on the server shows Download.
        assertEquals("Ocean [Apply] Gold [Download]", describe(online));
    }

    @Test
    public void applyFromTheOnlineListClosesItsDialog() throws Exception {
        ThemeJobsTest.downloadedTheme("2001", "Ocean");
        LauncherHost host = LauncherHost.start();
        // For a theme already downloaded, the download button applies it.
        tile(openOnlineTab(host), "Ocean").getDownloadBtn().performClick();
        host.settle();
        assertEquals("2001", ThemeUtils.getCurrentTheme());
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void onlineTabWithTheServerDownShowsTheNoNetworkViewAndRetries() throws Exception {
        // The server is stopped before the tab opens, so the first fetch fails. The new server
        // then answers the retry.
        server.stop();
        LauncherHost host = LauncherHost.start();
        View online = openOnlineTab(host);
        assertEquals(View.VISIBLE, online.findViewById(R.id.linearLayout_network).getVisibility());
        server = ThemeServer.start();
        online.findViewById(R.id.settting_try).performClick();
        host.settle();
        assertEquals(View.GONE, online.findViewById(R.id.linearLayout_network).getVisibility());
        assertTrue(describe(online).contains("Gold [Download]"));
    }

    static ThemeItemView tile(View online, String name) {
        for (ThemeItemView t : ThemeJobsTest.cells((ListView) online.findViewById(R.id.listView1), ThemeItemView.class)) {
            if (name.equals(t.getTextViewName().getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /** Plays the app's threads until the condition holds (at most 10 s). */
    static void waitFor(LauncherHost host, java.util.concurrent.Callable<Boolean> done) throws Exception {
        // Runs up to 200 rounds of a 50 ms sleep followed by a settle, about 10 s in all. The
        // final call asserts, so a timeout fails with the condition still false.
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            host.settle();
        }
        assertTrue(done.call());
    }

    @Test
    public void downloadFromTheOnlineListShowsInTheLocalTabAndThePreviewMenu() throws Exception {
        LauncherHost host = LauncherHost.start();
        ThemeMgrActivity mgr = openManager(host);
        View online = online(mgr);
        // Waits until the thumbnail has been cached before the download starts.
        waitFor(host, () -> com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiscCache()
                .get("http://launcher.example:8888/files/2001/thumb").exists());
        tile(online, "Ocean").getDownloadBtn().performClick();
        // hasDownload becomes true first. The button reaches Apply only once the list refreshes,
        // hence the second wait.
        waitFor(host, () -> com.mellario.theme3d.util.ExternalStorageUtil.hasDownload(2001));
        waitFor(host, () -> "Apply".equals(tile(online, "Ocean").getDownloadBtn().getText().toString()));
        assertTrue(ThemeJobsTest.previewMenuThemes().contains("2001"));
        assertEquals("default [Apply] Summer Rainbow [In use] Ocean [Apply]", ThemeJobsTest.describe(mgr));
    }

    @Test
    public void downloadFromTheDetailScreenPausesAndResumes() throws Exception {
        LauncherHost host = LauncherHost.start();
        ThemeMgrActivity mgr = openManager(host);
        View online = online(mgr);
        waitFor(host, () -> tile(online, "Ocean") != null);
        tile(online, "Ocean").getImageViewBackground().performClick();
        ThemeDetailActivity detail = LauncherHost.openStartedActivity(ThemeDetailActivity.class);
        StateButton button = (StateButton) detail.findViewById(R.id.state_button);
        // The latch makes the server hold the download until countDown, so the button's states can
        // be seen mid-download.
        server.slow = new java.util.concurrent.CountDownLatch(1);
        button.performClick();
        waitFor(host, () -> button.getState() == 1004);
        host.hold(2100);
        button.performClick();
        waitFor(host, () -> button.getState() == 1005);
        // Releasing the latch lets the server finish, and the third click carries the download to
        // completion.
        server.slow.countDown();
        host.hold(2100);
        button.performClick();
        waitFor(host, () -> com.mellario.theme3d.util.ExternalStorageUtil.hasDownload(2001));
        waitFor(host, () -> button.getState() == 1001);
    }

    /** The theme manager's menu key opens its settings screen. */
    static ThemeSettingActivity openSettings(LauncherHost host) {
        ThemeMgrActivity mgr = openManager(host);
        // The menu key event is delivered straight to onKeyDown instead of being dispatched
        // through the window.
        mgr.onKeyDown(android.view.KeyEvent.KEYCODE_MENU, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_MENU));
        return LauncherHost.openStartedActivity(ThemeSettingActivity.class);
    }

    /** From the settings screen the user opens Feedback, types and sends. */
    static ThemeFeedbackActivity openFeedback(LauncherHost host) {
        ThemeSettingActivity settings = openSettings(host);
        settings.findViewById(R.id.setting_feedback).performClick();
        return LauncherHost.openStartedActivity(ThemeFeedbackActivity.class);
    }

    static void send(ThemeFeedbackActivity fb, String content, String contact) {
        ((EditText) fb.findViewById(R.id.edittext_feedback_content)).setText(content);
        ((EditText) fb.findViewById(R.id.edittext_feedback_contact)).setText(contact);
        fb.findViewById(R.id.button_feedback_submit).performClick();
        // Idling the main looper runs the work posted by the submit before the test checks the
        // result.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void feedbackGoesToTheFeedbackServer() throws Exception {
        ThemeFeedbackActivity fb = openFeedback(LauncherHost.start());
        send(fb, "Nice icons", "me@example.org");
        // The server records content and contact joined by a semicolon.
        assertEquals(Arrays.asList("Nice icons;me@example.org"), server.uploads);
        assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
        assertTrue(fb.isFinishing());
    }

    @Test
    public void feedbackThatCannotBeSentIsKeptForTheStatisticsUpload() throws Exception {
        // With the server down, the feedback is saved with its upload flag set, to be sent with
        // the statistics.
        server.stop();
        ThemeFeedbackActivity fb = openFeedback(LauncherHost.start());
        send(fb, "Nice icons", "");
        assertEquals("The feedback could not be sent; it is kept for later", ShadowToast.getTextOfLatestToast());
        assertEquals("Nice icons", SharedPreferencesUtil.getFeedBackContent(fb));
        assertTrue(SharedPreferencesUtil.getFeedBackUpload(fb));
        // A server is started again so that @After stops a running one.
        server = ThemeServer.start();
    }

    @Test
    public void statisticsGoToTheLogServerWhenDueWithTheKeptFeedback() throws Exception {
        LauncherHost host = LauncherHost.start();
        android.content.Context app = host.launcher.getApplicationContext();
        SharedPreferencesUtil.saveFeedBackContent(app, "Nice icons");
        SharedPreferencesUtil.setFeedBackUpload(app, true);
        // A stamp 100 below the current date-hour value lies in the past, so the statistics upload
        // counts as due.
        long yesterday = ThemeUtils.getNowDateHour() - 100;
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putLong(SharedPreferencesUtil.UPDATE_USER_DATA_TIME, yesterday).commit();

        // The switch activity and the registry service are started first. A time tick and then a
        // connectivity change are sent, each followed by an idle so their receivers run.
        Robolectric.buildActivity(ThemeSwitchActivity.class).setup();
        LauncherHost.runStartedService(InfoRegistryService.class);
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        app.sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(android.os.Looper.getMainLooper()).idle();

        // The kept feedback travels with the statistics, with an empty contact after the
        // semicolon. Afterwards the flag is cleared and the stored upload time moves forward.
        assertEquals(Arrays.asList("statistics with Nice icons;"), server.uploads);
        assertFalse(SharedPreferencesUtil.getFeedBackUpload(app));
        assertTrue(SharedPreferencesUtil.getUpdateUserDataTime(app) > yesterday);
    }

    /** Settings, then "Check for updates" with the network up (Android keeps its connectivity broadcast sticky). */
    static ThemeSettingActivity checkForUpdates(LauncherHost host) throws Exception {
        // Sent before the settings screen opens, so a receiver registered later still gets it.
        host.launcher.sendStickyBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
        ThemeSettingActivity settings = openSettings(host);
        settings.findViewById(R.id.setting_update).performClick();
        // Either outcome ends the wait: a toast when nothing is newer, or an alert dialog when
        // there is an update.
        waitFor(host, () -> ShadowToast.shownToastCount() > 0 || ShadowAlertDialog.getLatestAlertDialog() != null);
        return settings;
    }

    @Test
    public void updateCheckWithANewerVersionShowsTheUpdateDialog() throws Exception {
        LauncherHost host = LauncherHost.start();
        checkForUpdates(host);
        android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mellario Launcher 1.1", ((android.widget.TextView) dialog.findViewById(R.id.update_title_id)).getText().toString());
        assertEquals("Smoother page turns.", ((android.widget.TextView) dialog.findViewById(R.id.updateDialogText)).getText().toString());
    }

    @Test
    public void updateCheckWithoutANewerVersionShowsNoDialog() throws Exception {
        LauncherHost host = LauncherHost.start();
        // Version code 2 matches the server's, so the check finds nothing newer and only shows a
        // toast.
        shadowOf(host.launcher.getPackageManager()).getInternalMutablePackageInfo(host.launcher.getPackageName()).versionCode = 2;
        checkForUpdates(host);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("You have the newest version", ThemeJobsTest.lastToast());
    }
}
