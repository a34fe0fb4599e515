/*
 * Holds one key action and key code per event, with instances reused through a libGDX pool shared
 * by all callers. A caller gets a filled event from obtain, passes it along, and hands it back
 * with recycle. Both pool calls lock the pool itself.
 */
package com.mellario.view;

import com.badlogic.gdx.utils.Pool;

public class KeyEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_TYPED = 2;
    static final Pool<KeyEvent> sKeyPoll;

    private int mKeyAction;
    private int mKeyCode;

    static {
        sKeyPoll = new Pool<KeyEvent>(2, 4) {
            @Override
            protected KeyEvent newObject() {
                return new KeyEvent();
            }
        };
    }

    public final int getKeyAction() {
        return mKeyAction;
    }
    public final int getKeyCode() {
        return mKeyCode;
    }
    public final void recycle() {
        synchronized (sKeyPoll) {
            sKeyPoll.free(this);
        }
    }
    /**
     * Both fields are overwritten, so a reused instance carries nothing from its previous use.
     * Once recycle is called, the same instance can be handed out again.
     */
    public static KeyEvent obtain(int action, int code) {
        KeyEvent event = null;
        synchronized (sKeyPoll) {
            event = sKeyPoll.obtain();
        }
        event.mKeyAction = action;
        event.mKeyCode = code;
        return event;
    }
}
