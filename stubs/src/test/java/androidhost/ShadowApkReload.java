package androidhost;

import android.content.res.ApkAssets;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.res.android.ApkAssetsCache;
import org.robolectric.shadows.ShadowArscApkAssets9;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Corrects the host's package loading: Android reads a package file replaced at a path it has loaded
 * anew (a loaded package is out of date once its file changes), while Robolectric keeps what it first
 * read at that path (its loaded packages are always up to date, and its cache of them is keyed on the
 * path alone). Here a loaded package is up to date while its file keeps the time and size it was read
 * with, and a path whose file changed is read again.
 */
@Implements(value = ApkAssets.class, minSdk = 35, isInAndroidSdk = false)
public class ShadowApkReload extends ShadowArscApkAssets9 {

    /** The file (modification time and size) each loaded package was read from. */
    private static final Map<Long, String> sReadFrom = new HashMap<Long, String>();

    @RealObject
    private ApkAssets mReal;

    private static String stamp(String path) {
        File file = new File(path);
        return file.lastModified() + "/" + file.length();
    }

    @Implementation
    protected static long nativeLoad(int format, String path, int flags,
            @ClassName("android.content.res.loader.AssetsProvider") Object assets) throws IOException {
        boolean system = (flags & ApkAssets.PROPERTY_SYSTEM) != 0;
        int api = RuntimeEnvironment.getApiLevel();
        String stamp = stamp(path);
        if (!stamp.equals(sReadFrom.get(ApkAssetsCache.get(path, system, api)))) {
            ApkAssetsCache.put(path, system, api, -1); // -1 is the cache's miss: the file is read anew
        }
        long ptr = ShadowArscApkAssets9.nativeLoad(format, path, flags, assets);
        sReadFrom.put(ptr, stamp);
        return ptr;
    }

    @Implementation
    protected boolean isUpToDate() {
        long ptr = ReflectionHelpers.getField(mReal, "mNativePtr");
        return stamp(mReal.getAssetPath()).equals(sReadFrom.get(ptr));
    }
}
