/*
 * Carries one touch action, pointer index, x and y position and event time, with instances reused
 * through a shared libGDX pool. obtain fills every field of a pooled instance and recycle returns
 * it. Both calls lock the pool object. The setters let dispatch code rewrite the position or the
 * action in place while an event is passed down a view tree. isOtherPointerDown asks the libGDX
 * input for the current state of the other pointers rather than reading stored data.
 */
package com.mellario.view;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Pool;

public class TouchEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_UP = 1;
    public static final int ACTION_MOVE = 2;
    public static final int ACTION_CANCEL = 3;
    /**
     * libGDX Pool(initialCapacity, max): up to 10 freed instances are kept for reuse, and obtain
     * creates a new one through newObject when none are free.
     */
    static final Pool<TouchEvent> sTouchPoll;

    private int mAction;
    private int mX;
    private int mY;
    private int mPointer;
    private long mEventTime;

    static {
        sTouchPoll = new Pool<TouchEvent>(4, 10) {
            @Override
            protected TouchEvent newObject() {
                return new TouchEvent();
            }
        };
    }

    public final int getAction() {
        return mAction;
    }
    public final void setAction(int action) {
        this.mAction = action;
    }
    public final int getX() {
        return mX;
    }
    public final void setX(int x) {
        this.mX = x;
    }
    public final int getY() {
        return mY;
    }
    public final void setY(int y) {
        this.mY = y;
    }
    public final int getPointer() {
        return mPointer;
    }
    @Deprecated
    public final void setPointer(int pointer) {
        this.mPointer = pointer;
    }
    public final long getEventTime() {
        return mEventTime;
    }
    /**
     * Polls pointers 0 to 4, skipping this event's own pointer, and stops at the first one that
     * libGDX reports as touched. For example, with mPointer 0 and pointer 2 held down, it checks 1
     * and then 2, and returns true.
     */
    public boolean isOtherPointerDown() {
        boolean isOtherTouched = false;
        for (int i = 0; i < 5; i++) {
            if (isOtherTouched) {
                break;
            }
            if (i != mPointer) {
                isOtherTouched = Gdx.input.isTouched(i);
            }
        }
        return isOtherTouched;
    }
    public final void recycle() {
        synchronized (sTouchPoll) {
            sTouchPoll.free(this);
        }
    }

    @Override
    public String toString() {
        final StringBuilder msg = new StringBuilder();
        msg.append("TouchEvent { action=").append(actionToString(mAction));
        msg.append(", pointer = ").append(mPointer);
        msg.append(", x = ").append(mX);
        msg.append(", y = ").append(mY);
        msg.append(", eventTime = ").append(mEventTime).append(" }");
        return msg.toString();
    }

    /**
     * Codes outside the four constants are printed as their decimal value. For example, 7 becomes
     * "7".
     */
    public static String actionToString(int action) {
        final String s;
        switch (action) {
            case ACTION_DOWN:
                s = "ACTION_DOWN";
                break;
            case ACTION_UP:
                s = "ACTION_UP";
                break;
            case ACTION_MOVE:
                s = "ACTION_MOVE";
                break;
            case ACTION_CANCEL:
                s = "ACTION_CANCEL";
                break;
            default:
                s = Integer.toString(action);
                break;
        }
        return s;
    }

    /**
     * Every field is assigned, so a reused instance keeps nothing stale. The caller must call
     * recycle exactly when finished, because the instance goes back into the shared pool.
     */
    public static TouchEvent obtain(int action, int pointer, int x, int y, long time) {
        TouchEvent event = null;
        synchronized (sTouchPoll) {
            event = sTouchPoll.obtain();
        }
        event.mAction = action;
        event.mPointer = pointer;
        event.mX = x;
        event.mY = y;
        event.mEventTime = time;
        return event;
    }
}
