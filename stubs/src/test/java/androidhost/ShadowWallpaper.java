package androidhost;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.io.InputStream;

/**
 * Stand-in for the device's wallpaper service (Robolectric's own shadow cannot load on SDK 35): it
 * keeps the static wallpaper that is set; the desired size and the offsets the desktop reports go nowhere.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {

    public static Bitmap sWallpaper;

    @Resetter
    public static void reset() {
        sWallpaper = null;
    }

    @Implementation
    protected void setStream(InputStream data) {
        sWallpaper = BitmapFactory.decodeStream(data);
    }

    @Implementation
    protected Drawable getDrawable() {
        return sWallpaper == null ? null : new BitmapDrawable(sWallpaper);
    }

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return null;
    }

    @Implementation
    protected void suggestDesiredDimensions(int width, int height) {
    }

    @Implementation
    protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
    }

    @Implementation
    protected void setWallpaperOffsetSteps(float xStep, float yStep) {
    }
}
