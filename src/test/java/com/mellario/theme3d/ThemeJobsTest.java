/*
 * Exercises the theme module inside the launcher under Robolectric. newProcess clears static
 * singletons, mounts external storage and makes async tasks run inline before each test. Other
 * helpers lay out downloaded themes on the SD card and build theme packages with chosen colours.
 * Further helpers walk the manager's local list, the detail screen, the switch activity, the
 * launcher picker and the preview menu. cells and tiles flatten a ListView's rows into their item
 * views, and describe renders the visible tiles as name and button text, so one string comparison
 * checks both order and state. Each test creates its downloaded themes before or after
 * LauncherHost.start, depending on whether startup must already see them.
 */
package com.mellario.theme3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mellario.launcher3d.pbc.LauncherApplication;
import com.mellario.launcher3d.pbc.LauncherHost;
import com.mellario.launcher3d.pbc.model.Settings;
import com.mellario.theme3d.activities.ThemeMgrActivity;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.ThemeApplication;
import com.mellario.theme3d.activities.ConfirmDialog;
import com.mellario.theme3d.activities.ThemeDetailActivity;
import com.mellario.theme3d.activities.ThemeSwitchActivity;
import com.mellario.theme3d.activities.ThemeLauncherListAcitivity;
import com.mellario.launcher3d.pbc.LauncherProvider;
import com.mellario.theme3d.widgets.StateButton;
import com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatas;
import com.mellario.view.View3D;
import android.support.v4.view.ViewPager;
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.widgets.CustomProgressDialog;
import com.mellario.theme3d.widgets.LocalThemeItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import androidhost.ShadowWallpaper;

/** Themes on the device: the theme manager's local tab, detail, apply, delete, switch and launcher picker. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {

    /**
     * Every test begins from newProcess. LauncherHost.start is left to each test, so files can be
     * laid out before or after it.
     */
    @Before
    public void install() throws Exception {
        newProcess();
    }

    /** A new process with the SD card mounted and the usual apps: no singleton kept from an earlier test. */
    static void newProcess() throws Exception {
        // Each pair names a class and one of its static fields. Setting the field to null drops
        // whatever an earlier test in the same JVM left in it.
        for (String[] f : new String[][] { { "com.mellario.theme3d.common.ThemeOperator", "mSelf" },
                { "com.mellario.theme3d.util.Toaster", "sToaster" },
                { "com.mellario.launcher3d.pbc.desktop.previewmenu.data.ContentDatas", "mThemeDatas" } }) {
            ReflectionHelpers.setStaticField(Class.forName(f[0]), f[1], null);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Async tasks run inline on the calling thread, so a click that starts one has finished
        // its background part by the time it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LauncherHost.installApps();
    }

    /** A theme downloaded earlier: its folder on the SD card with the config and the theme package. */
    static void downloadedTheme(String id, String name) throws Exception {
        // The config is written from this ThemeInfo, and the thumbnail goes where getThumbPath
        // maps the thumb URL, so anything reading the config can locate both files.
        ThemeInfo info = new ThemeInfo();
        info.setId(id);
        info.setName(name);
        info.setSummary(name);
        info.setThumbpic("http://themes.example/" + id + "/thumb.png");
        info.setPreview("http://themes.example/" + id + "/p1.png");
        info.setUrl("http://themes.example/" + id + "/theme.sky");
        File dir = ExternalStorageUtil.getDownloadDir(id);
        ExternalStorageUtil.saveConfig(ThemeInfo.createXml(info), dir.getPath());
        // Every downloaded theme reuses the preset Summer Rainbow package and thumbnail from the
        // assets.
        copyAsset("themes/summerrainbow/theme.sky", new File(dir, "theme.sky"));
        copyAsset("themes/summerrainbow/thumb.png", new File(ExternalStorageUtil.getThumbPath(id, info.getThumbpic(),
                ThemeApplication.getDiscCacheFileNameGenerator())));
    }

    /** A theme of its own look: Summer Rainbow's package with a wallpaper and a camera icon of one colour each. */
    static void ownTheme(File to, int wallpaper, int camera) throws Exception {
        // Copies every entry of the preset package. Only the wallpaper and the camera icon are
        // replaced with 1x1 PNGs of the given colours. A colour of 0 means the entry is copied
        // unchanged, so passing 0 for either argument keeps that entry as it is.
        try (ZipInputStream in = new ZipInputStream(LauncherApplication.getInstance().getAssets()
                .open("themes/summerrainbow/theme.sky")); ZipOutputStream out = new ZipOutputStream(new FileOutputStream(to))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                out.putNextEntry(new ZipEntry(e.getName()));
                int colour = e.getName().equals("assets/defaultwallpaper.jpg") ? wallpaper
                        : e.getName().equals("res/drawable/icon_camera.png") ? camera : 0;
                if (colour == 0) {
                    in.transferTo(out);
                } else {
                    // A single pixel is enough because tests read only pixel (0,0). ARGB keeps the
                    // alpha byte, so 0xff008080 reads back as exactly 0xff008080.
                    BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
                    img.setRGB(0, 0, colour);
                    ImageIO.write(img, "png", out);
                }
            }
        }
    }

    static void copyAsset(String asset, File to) throws Exception {
        // REPLACE_EXISTING lets a helper overwrite a file that another helper has already placed
        // at the same path.
        try (InputStream in = LauncherApplication.getInstance().getAssets().open(asset)) {
            java.nio.file.Files.copy(in, to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** The launcher opens the theme manager; the user picks its local tab. */
    static ThemeMgrActivity openLocalTab(LauncherHost host) {
        host.launcher.startMpTheme();
        // The started activity is built from the launcher's intent. The first cell of the
        // indicator's first row selects the local tab, and settling lets the list fill.
        ThemeMgrActivity mgr = LauncherHost.openStartedActivity(ThemeMgrActivity.class);
        ((ViewGroup) ((ViewGroup) mgr.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(0).performClick();
        host.settle();
        return mgr;
    }

    /** The tiles the local list shows, row by row. */
    static List<LocalThemeItemView> tiles(ThemeMgrActivity mgr) {
        List<LocalThemeItemView> out = new ArrayList<LocalThemeItemView>();
        for (LocalThemeItemView t : cells((ListView) mgr.findViewById(R.id.listView1), LocalThemeItemView.class)) {
            // Rows may hold cells that are not visible; only visible tiles are returned.
            if (t.getVisibility() == View.VISIBLE) {
                out.add(t);
            }
        }
        return out;
    }

    /** Every cell of a theme list's rows, row by row. */
    static <T> List<T> cells(ListView list, Class<T> type) {
        // Reads only the rows currently laid out as children of the list. Each cell is cast to
        // type, so a cell of another class throws ClassCastException.
        List<T> out = new ArrayList<T>();
        for (int r = 0; r < list.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) list.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                out.add(type.cast(row.getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Matches on the shown name and gives null when no tile matches, so a caller that clicks the
     * result fails with NullPointerException.
     */
    static LocalThemeItemView tile(ThemeMgrActivity mgr, String name) {
        for (LocalThemeItemView t : tiles(mgr)) {
            if (name.equals(t.getTextViewName().getText().toString())) {
                return t;
            }
        }
        return null;
    }

    /**
     * For example, tiles default/Apply and Summer Rainbow/In use give "default [Apply] Summer
     * Rainbow [In use]"; trim drops the trailing space.
     */
    static String describe(ThemeMgrActivity mgr) {
        StringBuilder sb = new StringBuilder();
        for (LocalThemeItemView t : tiles(mgr)) {
            sb.append(t.getTextViewName().getText()).append(" [").append(t.getApply().getText()).append("] ");
        }
        return sb.toString().trim();
    }

    static String lastToast() {
        // Reads the text from the latest toast's own view, which must be a TextView or the cast
        // fails.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void localTabListsDefaultPresetAndDownloadedThemesWithTheCurrentMarked() throws Exception {
        LauncherHost host = LauncherHost.start();
        // The theme is created after start; opening the tab must still list it.
        downloadedTheme("1001", "Black & White");
        ThemeMgrActivity mgr = openLocalTab(host);
        assertEquals("default [Apply] Summer Rainbow [In use] Black & White [Apply]", describe(mgr));
    }

    @Test
    public void managerOpensTheTabThatItsIntentAsksFor() {
        LauncherHost host = LauncherHost.start();
        host.launcher.startMpTheme();
        ThemeMgrActivity mgr = LauncherHost.openStartedActivity(ThemeMgrActivity.class);
        ViewPager pager = (ViewPager) mgr.findViewById(R.id.pager);
        assertEquals(0, pager.getCurrentItem());
        // Activity.onNewIntent is protected, so it is called reflectively. An intent with the
        // online extra moves the pager from index 0 to index 1.
        ReflectionHelpers.callInstanceMethod(mgr, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("online", true)));
        assertEquals(1, pager.getCurrentItem());
    }

    /** The pixels of the icon the desktop shows for the title. */
    static int[] icon(LauncherHost host, String title) {
        // getPixels fills px row by row, so px[0] is the top-left pixel; for the 1x1 icons from
        // ownTheme it is the only colour.
        android.graphics.Bitmap b = host.icon(title).getItemInfo().getAppIcon().createBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /** Applies the tile's theme and lets the broadcasts and the desktop's frames run. */
    static void apply(LauncherHost host, ThemeMgrActivity mgr, String name) {
        // Clicking Apply shows a progress dialog. Settling runs the apply, the broadcasts and the
        // desktop frames, after which the dialog must be closed and the success toast shown.
        tile(mgr, name).getApply().performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Theme applied", lastToast());
    }

    @Test
    public void applyFromLocalListRepacksTheDesktopFromTheTheme() throws Exception {
        LauncherHost host = LauncherHost.start();
        downloadedTheme("1001", "Ocean");
        // The package is rewritten with known colours, so the wallpaper and the camera icon can be
        // told apart from the preset's.
        ownTheme(new File(ThemeUtils.getThemeFilePath("1001")), 0xff008080, 0xff8a2be2);
        ThemeMgrActivity mgr = openLocalTab(host);
        // Camera icon pixels under the preset theme, kept to compare after the switch back to
        // default.
        int[] themed = icon(host, "Camera");
        apply(host, mgr, "Ocean");
        assertEquals("1001", ThemeUtils.getCurrentTheme());
        assertEquals("com.mellario.theme3d.summerrainbow", Settings.getThemeName());
        // Applying leaves a copy of the package in the launcher's files directory.
        assertTrue(new File(host.launcher.getFilesDir(), "theme.sky").isFile());
        // The wallpaper and icon pixels must now be the colours written by ownTheme.
        assertEquals(0xff008080, ShadowWallpaper.sWallpaper.getPixel(0, 0));
        assertEquals(0xff8a2be2, icon(host, "Camera")[0]);
        assertEquals("default [Apply] Summer Rainbow [Apply] Ocean [In use]", describe(mgr));

        // Returning to default makes the theme name equal the style's name and clears the theme
        // resources, so the camera icon no longer matches its preset pixels.
        apply(host, mgr, "default");
        assertEquals(Settings.getStyleName(), Settings.getThemeName());
        assertNull(LauncherApplication.getInstance().getThemeResources());
        assertFalse(Arrays.equals(themed, icon(host, "Camera")));
    }

    /** The user taps a tile's picture; the detail screen opens for that theme. */
    static ThemeDetailActivity openDetail(ThemeMgrActivity mgr, String name) {
        // Clicking the picture, not the Apply button, opens the detail screen for the theme.
        tile(mgr, name).getImageView().performClick();
        return LauncherHost.openStartedActivity(ThemeDetailActivity.class);
    }

    /** The theme ids the launcher's preview menu offers. */
    static List<Object> previewMenuThemes() {
        List<Object> ids = new ArrayList<Object>();
        // Collects the tags of the views initGroupTheme builds. With no downloads the result is
        // ["Theme manager", "default", "summerrainbow"], as the hidden-download test shows.
        for (View3D v : ContentDatas.initGroupTheme()) {
            ids.add(v.getTag());
        }
        return ids;
    }

    @Test
    public void detailShowsPreviewsAndTheStateButtonThatFitsAndApplies() throws Exception {
        LauncherHost host = LauncherHost.start();
        downloadedTheme("1001", "Ocean");
        ThemeMgrActivity mgr = openLocalTab(host);

        ThemeDetailActivity preset = openDetail(mgr, "Summer Rainbow");
        // The preset shows two previews. Ocean has one preview URL and so shows one page, with the
        // page indicator still visible.
        assertEquals(2, ((ViewPager) preset.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals("In use", ((StateButton) preset.findViewById(R.id.state_button)).getText().toString());
        // The delete control on the preset's screen starts no confirm activity.
        preset.findViewById(R.id.imageview_crash).performClick();
        assertNull(shadowOf(preset).getNextStartedActivity());

        ThemeDetailActivity detail = openDetail(mgr, "Ocean");
        assertEquals("Ocean", ((TextView) detail.findViewById(R.id.textview_themename)).getText().toString());
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.view_pager)).getAdapter().getCount());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.linePageIndicator).getVisibility());
        StateButton state = (StateButton) detail.findViewById(R.id.state_button);
        assertEquals("Apply", state.getText().toString());
        // Clicking Apply on the detail screen applies the theme. After settling, the same button
        // reads In use.
        state.performClick();
        host.settle();
        assertEquals("1001", ThemeUtils.getCurrentTheme());
        assertEquals("In use", state.getText().toString());
        assertEquals("Theme applied", lastToast());

        // a download change leaves the applied theme's and the preset's button alone
        host.launcher.getContentResolver().notifyChange(com.mellario.downloadmanager.DownloadManager.CONTENT_URI, null);
        host.settle();
        assertEquals("In use", state.getText().toString());
    }

    @Test
    public void deleteAfterConfirmLeavesTheListAndThePreviewMenu() throws Exception {
        // The theme is laid out before start, so the preview menu already lists it when the
        // launcher comes up.
        downloadedTheme("1001", "Ocean");
        LauncherHost host = LauncherHost.start();
        assertTrue(previewMenuThemes().contains("1001"));
        ThemeMgrActivity mgr = openLocalTab(host);
        ThemeDetailActivity detail = openDetail(mgr, "Ocean");

        detail.findViewById(R.id.imageview_crash).performClick();
        // The detail screen starts the confirm screen for a result. The test builds that screen
        // from the same intent and feeds its result code back to the detail screen itself.
        Intent confirm = shadowOf(detail).getNextStartedActivityForResult().intent;
        ConfirmDialog dialog = Robolectric.buildActivity(ConfirmDialog.class, confirm).setup().get();
        dialog.findViewById(R.id.positive_button).performClick();
        assertTrue(dialog.isFinishing());
        shadowOf(detail).receiveResult(confirm, shadowOf(dialog).getResultCode(), null);
        host.settle();

        // After the confirmed delete, the theme's folder is gone, the local list drops the tile
        // and the preview menu no longer offers the id.
        assertFalse(new File(ThemeUtils.getThemePath("1001")).exists());
        assertEquals("default [Apply] Summer Rainbow [In use]", describe(mgr));
        assertFalse(previewMenuThemes().contains("1001"));
        // The detail screen finishes after a delay, so 300 ms of main-looper time is played before
        // checking.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        assertTrue(detail.isFinishing());
    }

    /** The theme-switch shortcut on the desktop, as the theme module's INSTALL_SHORTCUT asks for it. */
    static void switchShortcut(LauncherHost host) {
        // Builds a desktop row whose icon is named by a resource of the launcher package (iconType
        // 0) and inserts it through LauncherProvider.
        Intent shortcut = new Intent(host.launcher, ThemeSwitchActivity.class).setAction(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER);
        android.content.ContentValues v = LauncherHost.shortcutRow("Switch theme", shortcut, 1, 3, 3);
        v.put("iconType", 0);
        v.put("iconPackage", host.launcher.getPackageName());
        v.put("iconResource", host.launcher.getResources().getResourceName(R.drawable.theme_switch));
        host.launcher.getContentResolver().insert(LauncherProvider.CONTENT_URI, v);
    }

    @Test
    public void switchShortcutAppliesTheNextThemeInOrder() throws Exception {
        downloadedTheme("1001", "Ocean");
        LauncherHost host = LauncherHost.start();
        switchShortcut(host);
        // The launcher is torn down and started again so that it loads the row inserted into the
        // provider.
        host.controller.pause().stop().destroy();
        host = LauncherHost.start();

        // Each tap applies the next theme in order: from the preset to 1001, then on to default.
        host.tap(host.icon("Switch theme"));
        assertEquals("1001", ThemeUtils.getCurrentTheme());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Thread.sleep(600); // View3D swallows a second click within 500 ms of real time
        host.tap(host.icon("Switch theme"));
        assertEquals("default", ThemeUtils.getCurrentTheme());
        assertEquals(Settings.getStyleName(), Settings.getThemeName());
        // A shortcut tap applies the theme without starting any activity.
        assertNull(shadowOf(host.launcher).getNextStartedActivity());
    }

    @Test
    public void switchActivityAppliesTheNextThemeAndCloses() throws Exception {
        LauncherHost host = LauncherHost.start();
        // Starting the switch activity from the preset applies default and finishes it, once the
        // host has settled.
        ThemeSwitchActivity sw = Robolectric.buildActivity(ThemeSwitchActivity.class).setup().get();
        host.settle();
        assertEquals("default", ThemeUtils.getCurrentTheme());
        assertTrue(sw.isFinishing());
    }

    @Test
    public void launcherPickerListsTheLaunchersThatTakeThemesAndTheSwitchUsesTheChoice() throws Exception {
        LauncherHost host = LauncherHost.start();
        // A second home app is made to declare the theme action with the default category, so the
        // switch starts a picker for result.
        LauncherHost.installApp("org.example.home", "org.example.home.Home", "Other Home", false);
        android.content.IntentFilter f = new android.content.IntentFilter("com.mellario.intent.action.3DTheme");
        f.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.launcher.getPackageManager()).addIntentFilterForActivity(
                new android.content.ComponentName("org.example.home", "org.example.home.Home"), f);

        ThemeSwitchActivity sw = Robolectric.buildActivity(ThemeSwitchActivity.class).setup().get();
        Intent pick = shadowOf(sw).getNextStartedActivityForResult().intent;
        ThemeLauncherListAcitivity picker = Robolectric.buildActivity(ThemeLauncherListAcitivity.class, pick).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.item)).getText().toString());
        }
        // The picker lists the launchers that declare that filter, this launcher first.
        assertEquals(Arrays.asList("Mellario Launcher", "Other Home"), names);

        // Choosing this launcher sets the picker's result. Feeding that result back to the switch
        // applies the next theme and finishes the switch.
        shadowOf(list).performItemClick(names.indexOf("Mellario Launcher"));
        shadowOf(sw).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        host.settle();
        assertEquals("default", ThemeUtils.getCurrentTheme());
        assertTrue(sw.isFinishing());
    }

    @Test
    public void previewMenuThemeTabAppliesAThemeAndOpensTheManager() throws Exception {
        LauncherHost host = LauncherHost.start();
        // host.menuItem(1) opens the preview menu whose theme row the test searches.
        host.menuItem(1);
        View3D root = com.mellario.launcher3d.pbc.desktop.Root3D.getInstance();
        assertNotNull(LauncherHost.find(root, "themeitem", "summerrainbow"));
        // each theme's thumbnail is cut by the style's mask, which stays usable for the next one
        android.graphics.drawable.BitmapDrawable mask = (android.graphics.drawable.BitmapDrawable) LauncherApplication
                .getInstance().getStyleResources().getDrawable(com.mellario.launcher3d.pbc.style.miui.R.drawable.theme_mask);
        assertFalse(mask.getBitmap().isRecycled());

        // Tapping the default item applies it directly from the menu.
        host.tap(LauncherHost.find(root, "themeitem", "default"));
        assertEquals("default", ThemeUtils.getCurrentTheme());
        assertEquals(Settings.getStyleName(), Settings.getThemeName());

        // The theme manager item starts ThemeMgrActivity.
        host.tap(LauncherHost.view("thememanager"));
        assertEquals(ThemeMgrActivity.class.getName(),
                shadowOf(host.launcher).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewMenuListsADownloadedThemeWhoseThumbnailIsMissing() throws Exception {
        downloadedTheme("1001", "Ocean");
        // Only the thumbnail is removed; the config and the package stay, so the theme counts as
        // downloaded.
        new File(ExternalStorageUtil.getThumbPath("1001", "http://themes.example/1001/thumb.png",
                ThemeApplication.getDiscCacheFileNameGenerator())).delete();
        LauncherHost.start();
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false); // a missing file decodes to null
        assertTrue(previewMenuThemes().contains("1001"));
    }

    @Test
    public void localTabHidesAnUnfinishedDownloadAndABadConfigAndRemovesAnEmptyFolder() throws Exception {
        // 6161 has a package but an empty config, 1002 has a config but no package, and 1003 is an
        // empty folder. None of them is listed, 1002's config stays, and only the empty folder is
        // removed.
        copyAsset("themes/summerrainbow/theme.sky", new File(ExternalStorageUtil.getDownloadDir("6161"), "theme.sky"));
        new File(ThemeUtils.getThemePath("6161"), "config").createNewFile();
        LauncherHost host = LauncherHost.start();
        downloadedTheme("1002", "Half");
        new File(ThemeUtils.getThemeFilePath("1002")).delete();
        File empty = ExternalStorageUtil.getDownloadDir("1003");
        assertEquals("default [Apply] Summer Rainbow [In use]", describe(openLocalTab(host)));
        assertEquals(Arrays.asList("Theme manager", "default", "summerrainbow"), previewMenuThemes());
        assertTrue(new File(ThemeUtils.getThemePath("1002"), "config").exists());
        assertFalse(empty.exists());
    }

    @Test
    public void applyOfAThemeWhoseFileIsGoneFailsAndClosesTheDialog() throws Exception {
        LauncherHost host = LauncherHost.start();
        downloadedTheme("1001", "Ocean");
        ThemeMgrActivity mgr = openLocalTab(host);
        // The package is deleted after the list is built, so the tile still shows and the failure
        // comes only at apply time.
        new File(ThemeUtils.getThemeFilePath("1001")).delete();
        tile(mgr, "Ocean").getApply().performClick();
        host.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("The theme could not be applied", ShadowToast.getTextOfLatestToast());
        // A failed apply keeps the preset as the current theme.
        assertEquals("summerrainbow", ThemeUtils.getCurrentTheme());
    }
}
