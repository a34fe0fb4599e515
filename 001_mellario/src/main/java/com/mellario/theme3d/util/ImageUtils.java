/*
 * Copies theme images that the image loader has already cached on disk into a given folder. Each
 * copy is named by the app's disk-cache FileNameGenerator, so a saved file carries the name the
 * cache generates for that URI. One variant copies a whole theme, meaning its thumbnail and every
 * preview. Another copies a single URI only when no copy exists yet, and a third copies one URI
 * after deleting any older copy. ExternalStorageUtil.copyFile does the actual copying.
 */
package com.mellario.theme3d.util;

import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mellario.theme3d.bean.ThemeInfo;
import com.mellario.theme3d.main.ThemeApplication;

import java.io.File;

public class ImageUtils {

    public static void copyBitmapFromDisc(ThemeInfo themeInfo, File saveDir) {
        DiskCache discCache = ImageLoader.getInstance().getDiscCache();
        FileNameGenerator fileNameGenerator = ThemeApplication.getDiscCacheFileNameGenerator();

        // 缩率图，从disccache获取图片，用fileNameGenerator获取正确的文件路径，拷贝到指定的文件夹
        String thumbPic = themeInfo.getThumbpic();
        File thumbPicFile = discCache.get(thumbPic);
        String saveName = fileNameGenerator.generate(thumbPic);
        File saveFile = new File(saveDir, saveName);
        ExternalStorageUtil.copyFile(thumbPicFile, saveFile);

        // 每个预览图
        for (String uri : themeInfo.getPreview().split(";")) {
            File previewFile = discCache.get(uri);
            File previewFileSave = new File(saveDir, fileNameGenerator.generate(uri));
            ExternalStorageUtil.copyFile(previewFile, previewFileSave);
        }
    }

    /**
     * An existing copy is left in place, so it is not refreshed when the cached image changes.
     * copyBitmapFromDiscForce overwrites instead.
     */
    public static void copyBitmapFromDisc(String uri, ThemeInfo themeInfo, File saveDir) {
        DiskCache discCache = ImageLoader.getInstance().getDiscCache();
        FileNameGenerator fileNameGenerator = ThemeApplication.getDiscCacheFileNameGenerator();
        
        File cachedFile = discCache.get(uri);
        String saveName = fileNameGenerator.generate(uri);
        File saveFile = new File(saveDir, saveName);
        if( !saveFile.exists()){
            Log.d("", "save picture the original file is not exists uri "+uri + " savefile " + saveFile.getAbsolutePath());
            ExternalStorageUtil.copyFile(cachedFile, saveFile);
        }
    }
    
    public static void copyBitmapFromDiscForce(String uri, ThemeInfo themeInfo, File saveDir) {
        DiskCache discCache = ImageLoader.getInstance().getDiscCache();
        FileNameGenerator fileNameGenerator = ThemeApplication.getDiscCacheFileNameGenerator();
        File cachedFile = discCache.get(uri);
        String saveName = fileNameGenerator.generate(uri);
        File saveFile = new File(saveDir, saveName);
        // The old copy is deleted first, so copyFile always writes to an absent target.
        if( saveFile.exists()){
            saveFile.delete();
        }
        Log.d("", "save picture the original file is not exists uri "+uri + " savefile " + saveFile.getAbsolutePath());
        ExternalStorageUtil.copyFile(cachedFile, saveFile);
    }

}
