/*
 * Resolves, creating if needed, a ROOT_DIR folder under external storage and optional subfolders
 * of it. It also copies a file from the app's assets or the file system, closes streams without
 * throwing, and deletes files or whole directory trees. sLock guards the cached root folder.
 */
package com.mellario.launcher3d.pbc.util;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    
    private static final Object sLock = new Object();
    
    public static final String ROOT_DIR = "Mopo";
    /**
     * This is set once, lazily, while holding sLock.
     */
    private static File sExternalFilesDir;
    
    public static File getExternalFilesDir(String type) {
        synchronized (sLock) {
            if (sExternalFilesDir == null) {
                sExternalFilesDir =  new File(Environment.getExternalStorageDirectory(),
                        ROOT_DIR);
            }
            
            File file = null;
            if (!sExternalFilesDir.exists()) {
                // Returns null when the root cannot be created; a subfolder that cannot be created
                // also gives null, and a null type returns the root itself.
                if (!sExternalFilesDir.mkdirs()) {
                    Log.w(ROOT_DIR, "Unable to create external files directory");
                    return null;
                }
            }
            
            if (type == null) {
                file = sExternalFilesDir;
                
            } else {
                file = new File(sExternalFilesDir, type);
                if (!file.exists()) {
                    if (!file.mkdirs()) {
                        Log.w(ROOT_DIR, "Unable to create external directory " + file);
                        file = null;
                    }
                }
            }
            
            return file;
        }
    }

    public static boolean unpackApp(Context context, String destName, String srcName) {
        // Here srcName is a path inside the app's assets.
        return copyOrUnpackApp(context, destName, srcName, true);
    }

    public static boolean copyApp(Context context, File destFile, File srcFile) {
        return copyOrUnpackApp(context, destFile.getAbsolutePath(), srcFile.getAbsolutePath(), false);
    }

    /**
     * Returns true only when every byte was copied and both streams closed without an exception;
     * errors are printed, not thrown.
     */
    public static boolean copyOrUnpackApp(Context context, String destName, String srcName, boolean unpack) {
        boolean read = false;
        FileOutputStream fos = null;
        InputStream is = null;

        try {
            fos = new FileOutputStream(destName);

            // Copies in 1 KB chunks, writing only the count read each time.
            byte[] buffer = new byte[1024];
            int count = 0;
            is = unpack ? context.getAssets().open(srcName) : new FileInputStream(srcName);
            while ((count = is.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
            }

            fos.close();
            is.close();

            read = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The success path already closed both streams, so the finally block closes them only
            // on failure, including when the output's close threw before the input was closed.
            if (!read) {
                closeQuietly(fos);
                closeQuietly(is);
            }
        }

        return read;
    }

    /**
     * A null argument is ignored, and an exception from close is printed rather than thrown.
     */
    public static void closeQuietly(Closeable c) {
        if (c == null) {
            return;
        }
        try {
            c.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Deletes depth-first, since File.delete does not remove a non-empty directory. An unreadable
     * or empty directory is deleted directly, and the delete results are not checked.
     */
    public static void delete(File file) {
        if (null == file) {
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            if (files == null || files.length == 0) {
                file.delete();
                return;
            }
            for (int i = 0; i < files.length; i++) {
                delete(files[i]);
            }
            file.delete();
        }
    }
}
