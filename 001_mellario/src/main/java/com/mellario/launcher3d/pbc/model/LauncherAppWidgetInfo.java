package com.mellario.launcher3d.pbc.model;

import android.content.ComponentName;
import android.content.ContentValues;

import com.mellario.launcher3d.pbc.desktop.CellLayout3D;
import com.mellario.launcher3d.pbc.widget.WidgetHostView;

/**
 * An app widget on the desktop. appWidgetId -1 means none allocated yet; 10001 is the built-in
 * weather widget.
 */
public class LauncherAppWidgetInfo extends ItemInfo {

    public int appWidgetId = -1;

    public ComponentName provider;

    public int minWidth;

    public int minHeight;

    public WidgetHostView hostView;

    public LauncherAppWidgetInfo() {
        itemType = 4;
    }

    public LauncherAppWidgetInfo(int appWidgetId) {
        this();
        this.appWidgetId = appWidgetId;
    }

    public LauncherAppWidgetInfo(int appWidgetId, ComponentName provider) {
        this(appWidgetId);
        this.provider = provider;
    }

    /**
     * Cells (x, y) needed for a widget of the given size in pixels on a desktop page, at least
     * one and at most the page's cell count.
     */
    static int[] rectToCell(int width, int height) {
        return CellLayout3D.rectToCell(width, height, null);
    }

    @Override
    public void onAddToDatabase(ContentValues values) {
        super.onAddToDatabase(values);
        values.put("appWidgetId", appWidgetId);
        values.put("appWidgetProvider", provider != null ? provider.flattenToString() : null);
    }

    @Override
    public void unbind() {
        super.unbind();
        hostView = null;
    }

    @Override
    public String toString() {
        return "LauncherAppWidgetInfo(id=" + appWidgetId + " provider=" + provider + ")";
    }
}
