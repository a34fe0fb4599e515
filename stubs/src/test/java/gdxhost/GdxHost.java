package gdxhost;

import javax.microedition.khronos.opengles.GL10;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.graphics.GL20;

/**
 * Stand-in for GLSurfaceView's GL thread, played on the caller's thread: the surface (the listener's
 * create and resize) and each frame (posted runnables, queued input, render).
 */
public final class GdxHost {

    private GdxHost() {
    }

    public static void surface(AndroidApplication app, int width, int height) {
        GL20 gl = NoopGL.create();
        graphics(app).setGL20(gl);
        graphics(app).onSurfaceChanged((GL10) gl, width, height);
    }

    public static void frame(AndroidApplication app) {
        graphics(app).onDrawFrame((GL10) graphics(app).getGL20());
    }

    private static AndroidGraphics graphics(AndroidApplication app) {
        return (AndroidGraphics) app.getGraphics();
    }
}
