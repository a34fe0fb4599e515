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
 * keeps the static wallpaper that is set, its desired size and the offsets the desktop reports.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {

    public static Bitmap sWallpaper;
    public static int sDesiredWidth;
    public static int sDesiredHeight;
    public static float sOffsetX;

    @Resetter
    public static void reset() {
        sWallpaper = null;
        sDesiredWidth = sDesiredHeight = 0;
        sOffsetX = 0;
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
        sDesiredWidth = width;
        sDesiredHeight = height;
    }

    @Implementation
    protected void setWallpaperOffsets(IBinder windowToken, float xOffset, float yOffset) {
        sOffsetX = xOffset;
    }

    @Implementation
    protected void setWallpaperOffsetSteps(float xStep, float yStep) {
    }
}
