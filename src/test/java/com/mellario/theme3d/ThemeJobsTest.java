package com.mellario.theme3d;

import static org.junit.Assert.assertArrayEquals;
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
import com.mellario.theme3d.util.ExternalStorageUtil;
import com.mellario.theme3d.widgets.CustomProgressDialog;
import com.mellario.theme3d.widgets.LocalThemeItemView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import androidhost.ShadowWallpaper;

/** Themes on the device: the theme manager's local tab, detail, apply, delete, switch and launcher picker. */
@RunWith(RobolectricTestRunner.class)
public class ThemeJobsTest {

    @Before
    public void install() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        LauncherHost.installApps();
    }

    /** A theme downloaded earlier: its folder on the SD card with the config and the theme package. */
    static void downloadedTheme(String id, String name) throws Exception {
        ThemeInfo info = new ThemeInfo();
        info.setId(id);
        info.setName(name);
        info.setSummary(name);
        info.setThumbpic("http://themes.example/" + id + "/thumb.png");
        info.setPreview("http://themes.example/" + id + "/p1.png");
        info.setUrl("http://themes.example/" + id + "/theme.sky");
        File dir = ExternalStorageUtil.getDownloadDir(id);
        ExternalStorageUtil.saveConfig(ThemeInfo.createXml(info), dir.getPath());
        InputStream in = LauncherApplication.getInstance().getAssets().open("themes/summerrainbow/theme.sky");
        OutputStream out = new FileOutputStream(new File(dir, "theme.sky"));
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        out.close();
    }

    /** The launcher opens the theme manager; the user picks its local tab. */
    static ThemeMgrActivity openLocalTab(LauncherHost host) {
        host.launcher.startMpTheme();
        Intent started = shadowOf(host.launcher).getNextStartedActivity();
        ThemeMgrActivity mgr = Robolectric.buildActivity(ThemeMgrActivity.class, started).setup().get();
        ((ViewGroup) ((ViewGroup) mgr.findViewById(R.id.indicator)).getChildAt(0)).getChildAt(0).performClick();
        host.settle();
        return mgr;
    }

    /** The tiles the local list shows, row by row. */
    static List<LocalThemeItemView> tiles(ThemeMgrActivity mgr) {
        ListView list = (ListView) mgr.findViewById(R.id.listView1);
        List<LocalThemeItemView> out = new ArrayList<LocalThemeItemView>();
        for (int r = 0; r < list.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) list.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) {
                if (row.getChildAt(i).getVisibility() == View.VISIBLE) {
                    out.add((LocalThemeItemView) row.getChildAt(i));
                }
            }
        }
        return out;
    }

    static LocalThemeItemView tile(ThemeMgrActivity mgr, String name) {
        for (LocalThemeItemView t : tiles(mgr)) {
            if (name.equals(t.getTextViewName().getText().toString())) {
                return t;
            }
        }
        return null;
    }

    static String describe(ThemeMgrActivity mgr) {
        StringBuilder sb = new StringBuilder();
        for (LocalThemeItemView t : tiles(mgr)) {
            sb.append(t.getTextViewName().getText()).append(" [").append(t.getApply().getText()).append("] ");
        }
        return sb.toString().trim();
    }

    static String lastToast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void localTabListsDefaultPresetAndDownloadedThemesWithTheCurrentMarked() throws Exception {
        LauncherHost host = LauncherHost.start();
        downloadedTheme("1001", "Ocean");
        ThemeMgrActivity mgr = openLocalTab(host);
        assertEquals("default [Apply] Summer Rainbow [In use] Ocean [Apply]", describe(mgr));
    }

    /** The pixels of the icon the desktop shows for the title. */
    static int[] icon(LauncherHost host, String title) {
        android.graphics.Bitmap b = host.icon(title).getItemInfo().getAppIcon().createBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return px;
    }

    /** Applies the tile's theme and lets the broadcasts and the desktop's frames run. */
    static void apply(LauncherHost host, ThemeMgrActivity mgr, String name) {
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
        ThemeMgrActivity mgr = openLocalTab(host);
        int[] themed = icon(host, "Camera");
        apply(host, mgr, "default");
        assertEquals(Settings.getStyleName(), Settings.getThemeName());
        assertNull(LauncherApplication.getInstance().getThemeResources());
        assertFalse(Arrays.equals(themed, icon(host, "Camera")));

        ShadowWallpaper.sWallpaper = null;
        apply(host, mgr, "Ocean");
        assertEquals("1001", ThemeUtils.getCurrentTheme());
        assertEquals("com.mellario.theme3d.summerrainbow", Settings.getThemeName());
        assertTrue(new File(host.launcher.getFilesDir(), "theme.sky").isFile());
        assertArrayEquals(themed, icon(host, "Camera"));
        assertNotNull(ShadowWallpaper.sWallpaper);
        assertEquals("default [Apply] Summer Rainbow [Apply] Ocean [In use]", describe(mgr));
    }
}
