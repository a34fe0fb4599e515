package gdxhost;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the device's EGL: EGL cannot load in the sandbox, so the GL 2.0 check answers yes, and
 * destroy() plays the last frame itself, since no GL thread draws here to end its wait.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @RealObject
    private AndroidGraphics mReal;

    @Implementation
    protected boolean checkGL20() {
        return true;
    }

    @Implementation
    protected void destroy() {
        Object synch = ReflectionHelpers.getField(mReal, "synch");
        synchronized (synch) {
            ReflectionHelpers.setField(mReal, "running", false);
            ReflectionHelpers.setField(mReal, "destroy", true);
        }
        mReal.onDrawFrame(null);
    }
}
