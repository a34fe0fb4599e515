package com.mellario.launcher3d.pbc.model;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.util.Log;

import com.mellario.launcher3d.pbc.BitmapRect;

import java.io.ByteArrayOutputStream;

/**
 * An item of the desktop: its place (container, screen, cell, span) and its database row.
 * itemType: 0 application, 1 shortcut, 2 folder, 4 app widget.
 * container: -100 desktop, -101 hotseat, -1 all apps, otherwise the id of a folder.
 */
public class ItemInfo {

    public long id = -1;
    public int itemType;
    public long container = -1;
    public int screen = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int x;
    public int y;
    public int tmpCellX = -1;
    public int tmpCellY = -1;
    public boolean useTmpCoords;
    public CharSequence title;
    public boolean requiresBg;
    public int flags;

    public ItemInfo() {
    }

    public ItemInfo(ItemInfo info) {
        id = info.id;
        itemType = info.itemType;
        container = info.container;
        screen = info.screen;
        cellX = info.cellX;
        cellY = info.cellY;
        spanX = info.spanX;
        spanY = info.spanY;
        x = info.x;
        y = info.y;
        title = info.title;
        requiresBg = info.requiresBg;
        flags = info.flags;
    }

    /**
     * Writes the place of the item; subclasses add their own columns.
     */
    public void onAddToDatabase(ContentValues values) {
        values.put("itemType", itemType);
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellX", cellX);
        values.put("cellY", cellY);
        values.put("spanX", spanX);
        values.put("spanY", spanY);
    }

    static void writeBitmap(ContentValues values, Bitmap bitmap) {
        if (bitmap != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                values.put("icon", out.toByteArray());
            } else {
                Log.w("ItemInfo", "could not write icon");
            }
        }
    }

    public void unbind() {
    }

    /**
     * Name of the icon in the texture atlas; items without an own icon have none.
     */
    public String getIconRegionName() {
        return null;
    }

    /**
     * Name of the title in the texture atlas. The text look depends on the container kind
     * (desktop, hotseat, all apps or folder), so the kind is part of the name.
     */
    public String getTitleRegionName() {
        long kind = (container == -100 || container == -101 || container == -1) ? container : 0;
        return "title#" + kind + "#" + title;
    }

    public BitmapRect getAppIcon() {
        return null;
    }

    public BitmapRect getAppTitle() {
        return null;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " type=" + itemType + " container=" + container
                + " screen=" + screen + " cell=" + cellX + "," + cellY + " span=" + spanX + "," + spanY + ")";
    }
}
