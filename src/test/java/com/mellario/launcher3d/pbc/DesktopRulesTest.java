package com.mellario.launcher3d.pbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;

import com.mellario.launcher3d.pbc.adapter.ApplicationInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The rules under the desktop: the default workspace parse and the cell search. */
@RunWith(RobolectricTestRunner.class)
public class DesktopRulesTest {

    private static List<String> favorites() throws Exception {
        List<String> rows = new ArrayList<String>();
        Cursor c = RuntimeEnvironment.getApplication().getContentResolver()
                .query(LauncherProvider.CONTENT_URI, null, null, null, "_id");
        while (c.moveToNext()) {
            Intent i = Intent.parseUri(c.getString(c.getColumnIndex("intent")), 0);
            rows.add(c.getLong(c.getColumnIndex("container")) + "/" + c.getInt(c.getColumnIndex("screen")) + "/"
                    + c.getInt(c.getColumnIndex("cellX")) + "," + c.getInt(c.getColumnIndex("cellY")) + " "
                    + i.getComponent().flattenToShortString());
        }
        c.close();
        return rows;
    }

    @Test
    public void defaultWorkspaceResolvesVirtualAppsAndKeepsForcedOnes() throws Exception {
        LauncherHost.installApp("com.android.camera", "com.android.camera.Camera", "Camera", true);
        List<String> rows = favorites();
        assertEquals(6, rows.size());
        assertEquals("-101/0/0,0 com.android.contacts/dial", rows.get(0));
        assertEquals("-100/1/0,3 com.android.camera/.Camera", rows.get(4));
        assertEquals("-100/1/1,3 com.android.gallery3d/gallery", rows.get(5));
    }

    @Test
    public void vacantCellSearchTakesTheFirstFreeSpanRowByRow() {
        ApplicationInterface style = LauncherApplication.getInstance().getStyle().getLauncherApplication();
        boolean[][] occupied = new boolean[4][4];
        occupied[0][0] = occupied[1][0] = occupied[2][1] = true;
        int[] cell = new int[2];
        assertTrue(style.findVacantCell(cell, 1, 1, 4, 4, occupied));
        assertArrayEquals(new int[] { 2, 0 }, cell);
        assertTrue(style.findVacantCell(cell, 2, 2, 4, 4, occupied));
        assertArrayEquals(new int[] { 0, 1 }, cell);
        assertFalse(style.findVacantCell(cell, 5, 1, 4, 4, occupied));
        for (boolean[] column : occupied) {
            java.util.Arrays.fill(column, true);
        }
        assertFalse(style.findVacantCell(cell, 1, 1, 4, 4, occupied));
    }

    /** A freed slot (an uninstalled app's title) takes a narrower image at the image's own size. */
    @Test
    public void packerReusesAFreedSlotAtTheNewImagesSize() {
        BitmapPacker packer = new BitmapPacker(64, 64, android.graphics.Bitmap.Config.ARGB_8888, 2, false);
        packer.pack("Gallery", android.graphics.Bitmap.createBitmap(40, 10, android.graphics.Bitmap.Config.ARGB_8888));
        packer.unpack("Gallery");
        packer.pack("Notes", android.graphics.Bitmap.createBitmap(12, 10, android.graphics.Bitmap.Config.ARGB_8888));
        assertEquals(new com.badlogic.gdx.math.Rectangle(0, 0, 12, 10), packer.getRect("Notes"));
    }
}
