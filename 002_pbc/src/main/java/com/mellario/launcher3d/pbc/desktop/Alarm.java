/*
 * A one-shot timer on the libGDX Timer that calls a listener after a delay in milliseconds.
 * setAlarm arms it and cancelAlarm disarms it; run clears the pending flags before it notifies the
 * listener.
 */
package com.mellario.launcher3d.pbc.desktop;

import com.badlogic.gdx.utils.Timer;

public class Alarm extends Timer.Task {

    private static final String TAG = "Alarm";

    private boolean mWaitingForCallback;

    private boolean mAlarmPending = false;
    private boolean mAlarmCancel = false;

    private OnAlarmListener mAlarmListener;

    private Timer mTimer = new Timer();

    public void setOnAlarmListener(OnAlarmListener alarmListener) {
        mAlarmListener = alarmListener;
    }

    public void setAlarm(float milliSeconds) {
        mAlarmPending = true;
        mAlarmCancel = false;
        // While a callback is already scheduled, a repeat call only marks the alarm pending again
        // and keeps the first delay. For example, setAlarm(500) followed by setAlarm(2000) still
        // fires after 0.5 s.
        if (!mWaitingForCallback) {
            // Timer takes seconds, so 1500 ms becomes 1.5.
            mTimer.scheduleTask(this, milliSeconds / 1000);
            mWaitingForCallback = true;
        }
    }

    public void cancelAlarm() {
        mAlarmPending = false;
        mWaitingForCallback = false;
        mAlarmCancel = true;
        cancel();
    }

    public void run() {
        mWaitingForCallback = false;
        mAlarmPending = false;

        if (mAlarmListener != null && !mAlarmCancel) {
            mAlarmListener.onAlarm(this);
        }
    }

    public boolean alarmPending() {
        return mAlarmPending;
    }

    public interface OnAlarmListener {
        public void onAlarm(Alarm alarm);
    }
}
