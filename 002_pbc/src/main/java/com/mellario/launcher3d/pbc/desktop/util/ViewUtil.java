/*
 * Creates icon views for apps and shortcuts in allapp, desktop, dockbar and folder cells, plus
 * preview icons built from a bitmap and a title. The shared path names the view from its cell info
 * and title, looks up its icon region, sets the title with a container id and attaches the item
 * info.
 */
package com.mellario.launcher3d.pbc.desktop.util;

import android.graphics.Bitmap;

import com.mellario.launcher3d.pbc.desktop.MIconView3D;
import com.mellario.launcher3d.pbc.model.ApplicationInfo;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.ItemInfo;
import com.mellario.launcher3d.pbc.model.ShortcutInfo;
import com.mellario.launcher3d.pbc.util.PackerUtil;
import com.mellario.launcher3d.pbc.util.PreviewTextUtil;
import com.mellario.launcher3d.pbc.view.IconView3D;

public class ViewUtil {
    private static String getViewName(ItemInfo ii, Config.CellInfo ci) {
        StringBuilder sb = new StringBuilder();
        // Identity comparison against the known cell infos picks the prefix, and any other cell
        // info adds none. A null title becomes XXX, and a dockbar shortcut titled Phone is named
        // Dockbar.Phone.
        if (ci == Config.sDesktopCellInfo) {
            sb.append("Desktop.");
        }
        else if (ci == Config.sDockbarCellInfo) {
            sb.append("Dockbar.");
        }
        else if (ci == Config.sFolderCellInfo) {
            sb.append("Folder.");
        }
        else if (ci == Config.sAllappCellInfo) {
            sb.append("Allapp.");
        }

        if (ii.title != null) {
            sb.append(ii.title.toString());
        }
        else {
            sb.append("XXX");
        }
        return sb.toString();
    }

    public static MIconView3D createIconView3D(ItemInfo ii, Config.CellInfo ci) {
        String viewName = getViewName(ii, ci);
        MIconView3D view3d = new MIconView3D(viewName, ci, null, null);
        // The icon comes from PackerUtil's region lookup for the item, so no bitmap is built on
        // this path.
        view3d.setIconTr(PackerUtil.findIconRegion(ii));

        // container id: -101 for the dockbar, -100 otherwise
        int container = -100;
        if (ci == Config.sDockbarCellInfo) {
            container = -101;
        }
        view3d.setTitleWithItemInfo(container, ii);
        view3d.setItemInfo(ii);
        return view3d;
    }

    public static MIconView3D createIconView3DAllapp(ApplicationInfo ai) {
        return createIconView3D(ai, Config.sAllappCellInfo);
    }

    public static MIconView3D createIconView3DDesktop(ShortcutInfo si) {
        return createIconView3D(si, Config.sDesktopCellInfo);
    }

    public static MIconView3D createIconView3DDockbar(ShortcutInfo si) {
        return createIconView3D(si, Config.sDockbarCellInfo);
    }

    public static MIconView3D createIconView3DFolder(ShortcutInfo si) {
        return createIconView3D(si, Config.sFolderCellInfo);
    }

    /**
     * Preview icons take no ItemInfo: the title is rendered to a bitmap and passed with the icon
     * straight to the constructor.
     */
    public static IconView3D createIconView3DPreview(String name, Bitmap icon, String title) {
        return new IconView3D(name, Config.sPreviewCellInfo, icon, PreviewTextUtil.createTextBitmap(title));
    }
}
