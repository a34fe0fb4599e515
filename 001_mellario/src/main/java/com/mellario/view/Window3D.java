/*
 * Adapts libGDX input and rendering to a View3D tree, owning a SpriteBatch and a camera that looks
 * down the negative z axis. Each libGDX touch or key callback converts its data into a pooled
 * event with y flipped to a bottom-up origin. It passes the event to the root view and recycles it
 * as soon as dispatch returns. draw updates the camera, loads its projection into the batch and
 * draws the root with full alpha. A root view must be set before any input or draw call reaches
 * the window.
 */
package com.mellario.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.PerspectiveCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public final class Window3D extends InputAdapter {
    private final boolean ownsBatch;
    private Camera camera;
    private final SpriteBatch batch;
    private float width;
    private float height;
    private float viewportX;
    private float viewportY;
    private float gutterWidth;
    private float gutterHeight;
    private View3D mRootView;
    protected final Vector2 mPoint = new Vector2();
    /**
     * Set on every touch down and cleared on every touch up, so it stays true while a down has no
     * matching up.
     */
    private boolean mMissUpEvt = false;

    public Window3D() {
        ownsBatch = true;
        batch = new SpriteBatch();

        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();

        // distance at which the screen height fills a 35 degree field of view (half angle in radians)
        float focalLength = (float)(height / 2 / Math.tan(0.30543258786201477));
        // far reaches two screen heights beyond the plane at z 0.
        float far = focalLength + height * 2;

        camera = new PerspectiveCamera(35.0f, width, height);
        // setViewport moves the camera to z 0, so position is set again afterwards to place the
        // camera at focalLength.
        setViewport(width, height, true);
        camera.near = 100;
        camera.far =  far;
        // At distance focalLength, a plane at z 0 of width by height fills the view exactly, so
        // one unit equals one pixel there.
        camera.position.set(width / 2f, height / 2f, focalLength);
        camera.direction.set(0, 0, -1);
    }

    /**
     * Calls {@link #setViewport(float, float, boolean, float, float, float, float)} with viewport set to 0, 0, Gdx.graphics.getWidth(), and Gdx.graphics.getHeight().
     */
    public void setViewport(float stageWidth, float stageHeight, boolean scale) {
        setViewport(stageWidth, stageHeight, scale, 0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    /** Configures the stage to fit a virtual display. The virtual display is lengthened along one axis so that it
     * matches the aspect ratio of the screen area.
     * @param scale If true, the aspect ratio is kept and the gutters are computed; otherwise the stage size is used as is. */
    public void setViewport(float stageWidth, float stageHeight, boolean scale, float screenX, float screenY, float screenWidth, float screenHeight) {
        viewportX = screenX;
        viewportY = screenY;
        if (scale) {
            // For example, a stage of 800 by 480 on a screen of 1280 by 800 goes to the else
            // branch, since 0.625 is not below 0.6. toScreenSpace is 1.6, and lengthen is (800 -
            // 768) × 0.625 = 20, giving height 500 and gutterHeight 10.
            if (screenHeight / screenWidth < stageHeight / stageWidth) {
                float toScreenSpace = screenHeight / stageHeight;
                float toStageSpace = stageHeight / screenHeight;
                float lengthen = (screenWidth - stageWidth * toScreenSpace) * toStageSpace;
                width = stageWidth + lengthen;
                height = stageHeight;
                gutterWidth = lengthen / 2;
                gutterHeight = 0;
            } else {
                float toScreenSpace = screenWidth / stageWidth;
                float toStageSpace = stageWidth / screenWidth;
                float lengthen = (screenHeight - stageHeight * toScreenSpace) * toStageSpace;
                height = stageHeight + lengthen;
                width = stageWidth;
                gutterWidth = 0;
                gutterHeight = lengthen / 2;
            }
        } else {
            width = stageWidth;
            height = stageHeight;
            gutterWidth = 0;
            gutterHeight = 0;
        }

        // Centres the camera on the stage and sets its viewport to the stage size.
        camera.position.set(width / 2, height / 2, 0);
        camera.viewportWidth = width;
        camera.viewportHeight = height;
    }

    /**
     * Rebuilds the camera for the current screen size in the same way as the constructor. Any
     * reference taken earlier from getCamera keeps the old camera.
     */
    public void updateCamera() {
        width = Gdx.graphics.getWidth();
        height = Gdx.graphics.getHeight();

        float focalLength = (float)(height / 2 / Math.tan(0.30543258786201477));
        float far = focalLength + height * 2;

        camera = new PerspectiveCamera(35.0f, width, height);
        setViewport(width, height, true);
        camera.near = 100;
        camera.far =  far;
        camera.position.set(width / 2f, height / 2f, focalLength);
        camera.direction.set(0, 0, -1);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public float getGutterWidth() {
        return gutterWidth;
    }

    public float getGutterHeight() {
        return gutterHeight;
    }

    public SpriteBatch getSpriteBatch() {
        return batch;
    }

    public Camera getCamera() {
        return camera;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    /**
     * Changes the given vector in place and returns it. For example, on an 800-pixel-high screen
     * with viewportY 0, screen y 0 becomes 799.
     */
    public Vector2 screenToStageCoordinates(Vector2 screenCoords) {
        screenCoords.x -= viewportX;
        screenCoords.y = Gdx.graphics.getHeight() - screenCoords.y - 1;
        screenCoords.y -= viewportY;
        return screenCoords;
    }

    /**
     * Reverses screenToStageCoordinates, also changing the argument in place.
     */
    public Vector2 stageToScreenCoordinates(Vector2 stageCoords) {
        stageCoords.x += viewportX;
        stageCoords.y = Gdx.graphics.getHeight() - stageCoords.y - 1;
        stageCoords.y += viewportY;
        return stageCoords;
    }

    public void dispose() {
        if (ownsBatch) batch.dispose();
    }

    public void draw() {
        if (mRootView.isVisible()) {
            SpriteBatch batch = getSpriteBatch();
            Camera camera = getCamera();
            // The camera is updated before its combined matrix is copied, so the projection
            // reflects any changes to position or viewport.
            camera.update();
            batch.setProjectionMatrix(camera.combined);
            batch.begin();
            mRootView.draw(batch, 1, false);
            batch.end();
        }
    }

    public View3D getRootView() {
        return mRootView;
    }

    public void setRootView(View3D view) {
        if (mRootView != view) {
            removeRootView();
            mRootView = view;
            mRootView.setWindow(this);
        }
    }

    public void removeRootView() {
        if (mRootView != null) {
            mRootView.setWindow(null);
            mRootView = null;
        }
    }

    private TouchEvent obtainWindowTouchEvent(int action, int screenX, int screenY, int pointer) {
        screenToStageCoordinates(mPoint.set(screenX, screenY));
        long cTime = Gdx.input.getCurrentEventTime();
        TouchEvent event = TouchEvent.obtain(action, pointer, (int)mPoint.x, (int)mPoint.y, cTime);
        return event;
    }

    /**
     * Sends a synthetic up for pointer 0 at screen (0, 0), which is stage y height - 1, when a
     * down had no matching up. This lets the views end the gesture.
     */
    public void forceTouchUp() {
        if (mMissUpEvt) {
            mMissUpEvt = false;
            touchUp(0, 0, 0, 0);
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        TouchEvent event = obtainWindowTouchEvent(TouchEvent.ACTION_DOWN, screenX, screenY, pointer);
        boolean handled = mRootView.dispatchTouchEvent(event);
        event.recycle();
        mMissUpEvt = true;
        return handled;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        TouchEvent event = obtainWindowTouchEvent(TouchEvent.ACTION_MOVE, screenX, screenY, pointer);
        boolean handled = mRootView.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        TouchEvent event = obtainWindowTouchEvent(TouchEvent.ACTION_UP, screenX, screenY, pointer);
        boolean handled = mRootView.dispatchTouchEvent(event);
        event.recycle();
        mMissUpEvt = false;
        return handled;
    }

    private KeyEvent obtainKeyEvent(int actionKey, int keyCode) {
        KeyEvent event = KeyEvent.obtain(actionKey, keyCode);
        return event;
    }

    @Override
    public boolean keyDown(int keycode) {
        KeyEvent event = obtainKeyEvent(KeyEvent.ACTION_DOWN, keycode);
        boolean handled = mRootView.dispatchKeyEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    public boolean keyTyped(char character) {
        // The typed character's value is used as the key code.
        KeyEvent event = obtainKeyEvent(KeyEvent.ACTION_TYPED, character);
        boolean handled = mRootView.dispatchKeyEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    public boolean keyUp(int keycode) {
        KeyEvent event = obtainKeyEvent(KeyEvent.ACTION_UP, keycode);
        boolean handled = mRootView.dispatchKeyEvent(event);
        event.recycle();
        return handled;
    }
}
