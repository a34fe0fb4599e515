/*
 * Locates, classifies and reads the theme folders kept in the three places named below.
 * themeFolderState decides from the files present whether a downloaded folder is a finished theme,
 * and hasDownload builds on it. Every load method goes through parse, which reads the config with
 * ThemeInfo.parse, drops configs without an id, and records the folder name and, when asked, the
 * type. The remaining methods build paths inside those folders and decode thumbnails and previews
 * from them.
 */
package com.mellario.theme3d.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.mellario.launcher3d.pbc.util.FileUtil;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.common.ThemeConstants;
import com.mellario.theme3d.common.ThemeUtils;
import com.mellario.theme3d.main.ThemeApplication;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Theme folders: downloaded ones under ThemeUtils.getThemeDir()/<id>, preset ones in assets
 * themes/<id>, internal ones under ThemeConstants.THEME_INTERNAL_DIR/<id>. Each holds the config
 * XML (ThemeInfo.createXml), the theme file, the thumbnail and the previews.
 */
public class ExternalStorageUtil {

    /** File name of the theme config XML in every theme folder. */
    public static final String CONFIG_NAME = "config";
    /**
     * Asset folder inside the launcher package, used both as the file list for the default look
     * and as that theme's file name.
     */
    private static final String DEFAULT_DIR = "default";

    public static boolean isExternalStorageAvaliable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static File getThemeDirectory() {
        // Null when storage is not mounted; mkdirs gives false for a folder that already exists,
        // so isDirectory decides instead.
        if (!isExternalStorageAvaliable()) {
            return null;
        }
        File dir = new File(ThemeUtils.getThemeDir());
        dir.mkdirs();
        return dir.isDirectory() ? dir : null;
    }

    /**
     * 1: a complete theme (config and theme file), 0: not to show (a download still running, or
     * not a theme folder), 2: an empty folder to delete. The download manager writes the theme file
     * under its final name only when it is complete.
     */
    public static int themeFolderState(String dirName) {
        File dir = new File(ThemeUtils.getThemePath(dirName));
        if (!dir.isDirectory()) {
            return 0;
        }
        // Both files must be regular files; a folder holding only the config falls through to the
        // listing below and gives 0.
        if (new File(dir, CONFIG_NAME).isFile() && new File(dir, ThemeConstants.THEMEFILE_NAME).isFile()) {
            return 1;
        }
        String[] files = dir.list();
        // A null listing, as File.list gives on an I/O error, is treated like an empty folder and
        // gives 2.
        return files == null || files.length == 0 ? 2 : 0;
    }

    public static boolean hasDownload(long id) {
        // A downloaded theme's folder is named by the decimal form of its id, e.g. id 42 in folder
        // "42".
        return themeFolderState(Long.toString(id)) == 1;
    }

    public static File getDownloadDir(String id) {
        File dir = new File(ThemeUtils.getThemePath(id));
        // The mkdirs result is not checked, so the File is returned even when the folder could not
        // be created.
        dir.mkdirs();
        return dir;
    }

    public static void saveConfig(String xml, String dirPath) {
        File dir = new File(dirPath);
        dir.mkdirs();
        try {
            // The XML is written as bytes in the ThemeInfo.UTF8 encoding; a write failure is only
            // printed, and the caller is not told.
            ThemeUtils.copyFile(dir, CONFIG_NAME, new ByteArrayInputStream(xml.getBytes(ThemeInfo.UTF8)));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static ThemeInfo parse(InputStream is, String fileName, int type) {
        try {
            ThemeInfo info = ThemeInfo.parse(is);
            // A config without an id counts as no theme, so callers get null just as for a missing
            // file.
            if (info.getId() == null) {
                return null;
            }
            info.setFileName(fileName);
            // A negative type keeps the type read from the XML; loadThemeInfo passes -1 for that
            // reason.
            if (type >= 0) {
                info.setType(type);
            }
            return info;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static ThemeInfo loadFromFile(String path, String fileName, int type) {
        try {
            // A missing config raises FileNotFoundException, an IOException, so it gives null.
            return parse(new FileInputStream(path), fileName, type);
        } catch (IOException e) {
            return null;
        }
    }

    public static ThemeInfo loadThemeInfo(String dirName) {
        return loadFromFile(ThemeUtils.getThemePath(dirName) + File.separator + CONFIG_NAME, dirName, -1);
    }

    public static ThemeInfo loadInternalThemeInfo(String dir) {
        return loadFromFile(ThemeConstants.THEME_INTERNAL_DIR + File.separator + dir + File.separator + CONFIG_NAME,
                dir, ThemeConstants.THEME_TYPE_INTERNAL);
    }

    public static ThemeInfo loadPresetThemeInfo(String assetDir) {
        try {
            // The preset config is opened through the same asset path helper as thumbnails, with
            // the config name as the file name.
            InputStream is = ThemeApplication.getInstance().getAssets().open(getPresetThumbPath(assetDir, CONFIG_NAME));
            return parse(is, assetDir, ThemeConstants.THEME_TYPE_PRESET);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The launcher's own look: no theme file, thumbnail and previews in the launcher's assets
     * default/. Null when the launcher has none.
     */
    public static ThemeInfo loadDefaultThemeInfo(String launcherPkg) {
        try {
            // CONTEXT_IGNORE_SECURITY lets this app read another package's assets; any failure,
            // such as a launcher package that is not installed, is caught below and gives null.
            Context launcherCtx = ThemeApplication.getInstance().createPackageContext(launcherPkg,
                    Context.CONTEXT_IGNORE_SECURITY);
            String[] files = launcherCtx.getAssets().list(DEFAULT_DIR);
            if (files == null || files.length == 0) {
                return null;
            }
            StringBuilder preview = new StringBuilder();
            // Every asset except the thumbnail becomes a preview, each followed by ';': files
            // a.png, the thumbnail and b.png give "a.png;b.png;".
            for (String file : files) {
                if (!file.equals(ThemeConstants.THEMETHUMB_NAME)) {
                    preview.append(file).append(';');
                }
            }
            ThemeInfo info = new ThemeInfo();
            info.setId(ThemeConstants.THEME_NAME_DEFAULT);
            info.setName(ThemeConstants.THEME_NAME_DEFAULT);
            info.setFileName(DEFAULT_DIR);
            info.setType(ThemeConstants.THEME_TYPE_DEFAULT);
            info.setThumbpic(ThemeConstants.THEMETHUMB_NAME);
            info.setPreview(preview.toString());
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void deleteTheme(String dirName) {
        FileUtil.delete(new File(ThemeUtils.getThemePath(dirName)));
    }

    public static String getThumbPath(String fileName, String thumbUrl, FileNameGenerator generator) {
        // The file name comes from the generator applied to the URL, so the file can be found
        // again from the same URL; previews use the same rule.
        return ThemeUtils.getThemePath(fileName) + File.separator + generator.generate(thumbUrl);
    }

    public static String getPreviewPath(String fileName, String previewUrl, FileNameGenerator generator) {
        return getThumbPath(fileName, previewUrl, generator);
    }

    /** A path inside the assets. */
    public static String getPresetThumbPath(String fileName, String thumb) {
        return ThemeConstants.THEME_PRESET_DIR + File.separator + fileName + File.separator + thumb;
    }

    public static String getInternalThumbPath(String fileName, String thumb) {
        return ThemeConstants.THEME_INTERNAL_DIR + File.separator + fileName + File.separator + thumb;
    }

    public static Bitmap getPresetThemePreview(Context context, String id, String name) {
        try {
            InputStream is = context.getAssets().open(getPresetThumbPath(id, name));
            // decodeStream gives a null bitmap for data that is not an image; a missing asset
            // throws and gives null through the catch.
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static Bitmap getInternalThemePreview(Context context, String id, String name) {
        // decodeFile gives null, not an exception, for a missing or unreadable file.
        return BitmapFactory.decodeFile(getInternalThumbPath(id, name));
    }

    public static Bitmap getLocalThemePreview(Context context, String id, String name) {
        return BitmapFactory.decodeFile(ThemeUtils.getThemePath(id) + File.separator + name);
    }

    /** Nothing is copied, and dst is kept, when src is null or missing. */
    public static boolean copyFile(File src, File dst) {
        // Gives false in that case; otherwise the result is whatever ThemeUtils.copyFile reports.
        return src != null && src.exists() && ThemeUtils.copyFile(src.getPath(), dst.getPath());
    }
}
