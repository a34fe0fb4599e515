/*
 * Finds style configs and registers them with a StyleManager. init adds asset styles first, then
 * the external download folder when asked, then calls initInstalled. This order sets the list
 * order: asset styles come first, so StyleHelper's fallback to the first model picks an asset
 * style. Asset models are parsed once and, if any were found, kept in a static list that later
 * instances hand to their manager.
 */
package com.mellario.launcher3d.pbc.style;

import android.content.Context;

import com.mellario.launcher3d.pbc.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * Search styles we exist.
 * </p>
 */
final class StyleSearch {

    // ------------------------------------------------------------------
    // 缓存 assets 模块.
    // 这个在第一次组装的时候, 需要遍历 assets 目录.读取所有的 AssetsConfig.
    // 他们组成的 AssetsStyleModel 比较固定. 因此缓存到内存中,方便重复使用.
    // ------------------------------------------------------------------
    private static ArrayList<StyleModel> sAssetModels;

    private final Context       mContext;
    private final StyleManager mStyleManager;

    StyleSearch(Context context, StyleManager styleManager) {
        mContext = context;
        mStyleManager = styleManager;
    }

    void init(boolean initDownload) {
        initDefault();
        if (initDownload) {
            initDownloaded();
        }
        initInstalled();
    }
   
    /**
     * Get "style/Folder/config"
     */
    private String getConfigNameWithStyle( String name) {
        // For example, "Blue" gives "style/Blue/config" when File.separator is "/".
        return StyleConstant.FOLDER_NAME + File.separator + getConfigName(name);
    }

    /**
     * Get "Folder/config"
     */
    private String getConfigName(String name) {
        return name  + File.separator + StyleConstant.CONFIG_NAME;
    }

    /**
     * <p>
     * Empty list then read assets/. So, We only looking on it when initDefault.
     * </p>
     * <p>
     * File struct:<br>
     * assets<br>
     * assets/style/<br>
     * assets/style/Folder/<br>
     * assets/style/Folder/Style.apk<br>
     * assets/style/Folder/config<br>
     * </p>
     */
    private void initDefault() {
        // The cached StyleModel objects are the same instances across managers, so their already
        // fixed paths are not rewritten again.
        if (sAssetModels != null) {
            mStyleManager.addModelForList(sAssetModels);
        } else {
            try {
                String[] as = mContext.getAssets().list(StyleConstant.FOLDER_NAME);
                if (as == null || as.length == 0) {
                    return;
                }

                for (String folderName : as) {
                    String configName = getConfigNameWithStyle(folderName);
                    mStyleManager.addModelForAsset(configName);
                }
                // The snapshot is taken right after parsing. Because initDefault runs first on a
                // new manager, the list then holds only asset models. An empty result is not
                // cached, so the assets are listed again next time.
                List<StyleModel> lsm = mStyleManager.getStyleModels();
                if (lsm.size() > 0) {
                    sAssetModels = new ArrayList<StyleModel>(lsm);
                }
            } catch (IOException e) {
                return;
            }
        }
    }

    private void initDownloaded() {
        // A null directory means there is no external files location, and nothing is added.
        File p = FileUtil.getExternalFilesDir(StyleConstant.FOLDER_NAME);
        if (p == null) {
            return;
        }
        String[] ps = p.list();
        if (ps == null || ps.length == 0) {
            return;
        }

        // The config path is absolute, e.g. "<dir>/Blue/config", so fixStyleFileName produces
        // absolute style and image paths for downloaded styles.
        for (String folderName : ps) {
            // The folder names are relative to the download directory
            String configName = p.getAbsolutePath() + File.separator + getConfigName(folderName);
            mStyleManager.addModelForFile(configName);
        }
    }

    private void initInstalled() {
    }
}
