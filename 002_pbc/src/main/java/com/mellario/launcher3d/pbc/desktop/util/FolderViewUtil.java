/*
 * Creates folder icon views for the desktop, dockbar and preview, each named from its cell-info
 * container and the folder title before the item info is attached.
 */
package com.mellario.launcher3d.pbc.desktop.util;

import com.mellario.launcher3d.pbc.desktop.foldericon.MUserFolderIcon;
import com.mellario.launcher3d.pbc.model.Config;
import com.mellario.launcher3d.pbc.model.FolderInfo;
import com.mellario.launcher3d.pbc.model.ItemInfo;

public class FolderViewUtil {
    private static String getViewName(ItemInfo ii, Config.CellInfo ci) {
        StringBuilder sb = new StringBuilder();
        // Cell infos are compared by identity. The preview cell info matches neither branch, so a
        // preview folder's name is just its title, while a desktop folder titled Games becomes
        // Desktop.UserFolder.Games.
        if (ci == Config.sDesktopCellInfo) {
            sb.append("Desktop.UserFolder.");
        }
        else if (ci == Config.sDockbarCellInfo) {
            sb.append("Dockbar.UserFolder.");
        }

        sb.append(ii.title.toString());
        return sb.toString();
    }

    public static MUserFolderIcon createFolderIconView3D(ItemInfo ii, Config.CellInfo ci) {
        String viewName = getViewName(ii, ci);
        MUserFolderIcon view3d = new MUserFolderIcon(viewName, ci);
        view3d.setItemInfo(ii);
        return view3d;
    }

    public static MUserFolderIcon createMFolderIcon3DDesktop(FolderInfo fi) {
        return createFolderIconView3D(fi, Config.sDesktopCellInfo);
    }

    public static MUserFolderIcon createMFolderIcon3DDockbar(FolderInfo fi) {
        return createFolderIconView3D(fi, Config.sDockbarCellInfo);
    }
    
    public static MUserFolderIcon createMFolderIcon3DPreview(FolderInfo fi) {
        return createFolderIconView3D(fi, Config.sPreviewCellInfo);
    }

}
