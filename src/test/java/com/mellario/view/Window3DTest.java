/*
 * Runs a libGDX scene inside a Robolectric-built Android activity and drives it with real
 * MotionEvents, so touches go from the Android view through libGDX input into Window3D. Host hands
 * Scene to the backend. Scene's create builds a window with one 100 by 100 icon and installs the
 * window as the input processor. start() calls GdxHost.surface with 480 by 800, the height the y
 * flip in the tap test relies on, and keeps the GL view. Each touch is followed by one frame, so
 * queued input is handled before the counters are asserted.
 */
package com.mellario.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.mellario.launcher3d.pbc.texture.BitmapTexture;

import gdxhost.GdxHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** Touches reach a View3D the way the desktop gets them: Android touch, libGDX input, Window3D. */
@RunWith(RobolectricTestRunner.class)
public class Window3DTest {

    public static class Host extends AndroidApplication {
        /**
         * Final and package-visible, so tests read the click counters through mHost.scene.
         */
        final Scene scene = new Scene();

        @Override
        protected void onCreate(Bundle b) {
            super.onCreate(b);
            // The backend calls scene's create and render, so the window exists only after setup()
            // has run.
            initialize(scene, new AndroidApplicationConfiguration());
        }
    }

    static class Scene extends ApplicationAdapter {
        Window3D window;
        View3D icon;
        int clicks;
        int longClicks;

        @Override
        public void create() {
            window = new Window3D();
            ViewGroup3D root = new ViewGroup3D("root");
            icon = new View3D("icon", 100, 100);
            // With position 50,50 and size 100, the icon spans stage 50 to 150 on both axes, so
            // the stage point (100, 100) used by the tests falls inside it.
            icon.setPosition(50, 50);
            icon.setOnClickListener((v, x, y) -> clicks++);
            // Counts the long click and returns true each time, because the pre-increment is
            // always above zero.
            icon.setOnLongClickListener((v, x, y) -> ++longClicks > 0);
            root.addView(icon);
            window.setRootView(root);
            // Without this, libGDX touch events would reach no processor and neither counter would
            // change.
            Gdx.input.setInputProcessor(window);
        }

        @Override
        public void render() {
            window.draw();
        }
    }

    private Host mHost;
    private View mSurface;

    @Before
    public void start() {
        mHost = Robolectric.buildActivity(Host.class).setup().get();
        GdxHost.surface(mHost, 480, 800);
        // The view that touch() dispatches to; it is null unless the backend's graphics is
        // AndroidGraphics.
        mSurface = mHost.getGraphics() instanceof com.badlogic.gdx.backends.android.AndroidGraphics
                ? ((com.badlogic.gdx.backends.android.AndroidGraphics) mHost.getGraphics()).getView() : null;
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        mSurface.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        // Runs a frame so libGDX hands the queued event to Window3D before the next step or
        // assertion.
        GdxHost.frame(mHost);
    }

    @Test
    public void tapOnViewClicksOnceAndTapOutsideDoesNot() {
        // stage (100, 100) is screen (100, 800 - 1 - 100) since Window3D flips y
        touch(MotionEvent.ACTION_DOWN, 100, 699);
        touch(MotionEvent.ACTION_UP, 100, 699);
        assertEquals(1, mHost.scene.clicks);

        // Screen (400, 100) flips to stage (400, 699), which is outside the icon's 50 to 150
        // square, so the count stays at 1.
        touch(MotionEvent.ACTION_DOWN, 400, 100);
        touch(MotionEvent.ACTION_UP, 400, 100);
        assertEquals(1, mHost.scene.clicks);
        assertEquals(0, mHost.scene.longClicks);
    }

    @Test
    public void holdingFiresLongClick() throws InterruptedException {
        touch(MotionEvent.ACTION_DOWN, 100, 699);
        // Tries up to 40 rounds and stops as soon as the long click fires. Each round advances the
        // main looper by 100 ms and real time by 50 ms, so a hold timed by either clock can
        // expire.
        for (int i = 0; i < 40 && mHost.scene.longClicks == 0; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            GdxHost.frame(mHost);
        }
        touch(MotionEvent.ACTION_UP, 100, 699);
        assertEquals(1, mHost.scene.longClicks);
        assertEquals(0, mHost.scene.clicks);
    }

    @Test
    public void hitTestGoesThroughAScaledParent() {
        ViewGroup3D page = new ViewGroup3D("page", 200, 200);
        page.setPosition(100, 0);
        page.setOrigin(0, 0);
        page.setScale(2, 2);
        View3D icon = new View3D("icon", 10, 10);
        icon.setPosition(10, 10);
        page.addView(icon);
        new ViewGroup3D("root").addView(page);
        // the icon covers stage x and y from 100 + 2 * 10 = 120 (and 20) up to 140 (and 40)
        assertTrue(icon.pointerInAbs(139, 39));
        // (119, 19) lies just below both lower edges, 120 and 20.
        assertFalse(icon.pointerInAbs(119, 19));
    }

    @Test
    public void bitmapUploadsIntoTexture() {
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        BitmapTexture texture = new BitmapTexture(bitmap, true);
        assertEquals(16, texture.getWidth());
        assertEquals(8, texture.getHeight());
        // Passing true as the second argument makes dispose recycle the source bitmap, as the
        // final assertion checks.
        assertEquals(false, texture.isDisposed());
        texture.dispose();
        assertEquals(true, bitmap.isRecycled());
    }
}
