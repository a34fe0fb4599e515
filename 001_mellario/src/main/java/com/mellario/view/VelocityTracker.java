/*
 * Estimates pointer velocity from a ring buffer holding the last ten position deltas and time
 * deltas. The first update after obtain (or reset) records the start point through start, and
 * later updates append samples through updateInternal. The velocity getters divide the mean delta
 * by the mean time step, with the step converted by dividing by one billion. Instances come only
 * from a pooled obtain, which resets them, and go back through recycle.
 */
package com.mellario.view;

import com.badlogic.gdx.utils.Pool;

public class VelocityTracker {
    /**
     * The previous point, the latest delta and the arrays below are the shared state between
     * updateInternal and the velocity getters.
     */
    float lastX;
    float lastY;
    float deltaX;
    float deltaY;
    int sampleSize = 10;
    int numSamples;
    float meanX[];
    float meanY[];
    long meanTime[];
    long lastTime;
    long downTime;
    static final Pool<VelocityTracker> sPoll;

    static {
        sPoll = new Pool<VelocityTracker>(4, 10) {
            @Override
            protected VelocityTracker newObject() {
                return new VelocityTracker();
            }
        };
    }

    /**
     * The arrays are allocated before reset, because reset writes into every slot.
     */
    private VelocityTracker() {
        meanX = new float[sampleSize];
        meanY = new float[sampleSize];
        meanTime = new long[sampleSize];
        reset();
    }

    public void start(float x, float y, long t) {
        this.lastX = x;
        this.lastY = y;
        this.deltaX = 0;
        this.deltaY = 0;
        numSamples = 0;
        for (int i = 0; i < sampleSize; i++) {
            meanX[i] = 0;
            meanY[i] = 0;
            meanTime[i] = 0;
        }
        lastTime = t;
        downTime = t;
    }

    /**
     * Slot index wraps at sampleSize. For example, the 12th sample (numSamples 11) overwrites slot
     * 1, so at most the last ten samples are kept.
     */
    public void updateInternal(float x, float y, long t) {
        long currTime = t;

        deltaX = x - lastX;
        deltaY = y - lastY;

        lastX = x;
        lastY = y;

        long deltaTime = currTime - lastTime;
        lastTime = currTime;

        int index = numSamples % sampleSize;
        meanX[index] = deltaX;
        meanY[index] = deltaY;
        meanTime[index] = deltaTime;

        numSamples++;
    }

    public void update(float x, float y, long t) {
        // A downTime of 0 marks a tracker that hasn't started, which is the state reset leaves. A
        // call that passes time 0 is therefore also treated as a start.
        if (downTime == 0) {
            start(x, y, t);
        } else {
            updateInternal(x, y, t);
        }
    }

    /**
     * For example, three moves of 5 units each, 16,000,000 time units apart, give dx 5 and dt
     * 0.016, so vx is 312.5. With no samples the long average returns 0, so dt is 0 and the method
     * returns 0.
     */
    public float getVelocityX() {
        float dx = getAverage(meanX, numSamples);
        float dt = (float) getAverage(meanTime, numSamples) / 1000000000;

        float vx = 0;
        if (dt != 0) {
            vx = dx / dt;
        }
        return vx;
    }

    /**
     * Elapsed time from the start point to the latest sample, divided by one million.
     */
    public float getFlingTime() {

        float time = (float) (lastTime - downTime) / 1000000;
        return time;
    }

    public float getVelocityY() {
        float dy = getAverage(meanY, numSamples);
        float dt = (float) getAverage(meanTime, numSamples) / 1000000000;

        float vy = 0;
        if (dt != 0) {
            vy = dy / dt;
        }
        return vy;
    }

    private float getAverage(float[] vals, int numSamples) {
        float sum = 0;
        // Before the buffer fills, only the first numSamples slots are averaged. After that, all
        // ten are averaged.
        int size = Math.min(sampleSize, numSamples);
        for (int i = 0; i < size; i++) {
            sum += vals[i];
        }
        return sum / size;
    }

    private long getAverage(long[] vals, int numSamples) {
        long sum = 0;
        // Integer division truncates the mean. For example, a sum of 50 over 3 samples gives 16.
        int size = Math.min(sampleSize, numSamples);
        for (int i = 0; i < size; i++) {
            sum += vals[i];
        }

        if (size == 0)
            return 0;
        return sum / size;
    }

    private void reset() {
        lastX = 0;
        lastY = 0;
        deltaX = 0;
        deltaY = 0;
        numSamples = 0;
        for (int i = 0; i < sampleSize; i++) {
            meanX[i] = 0;
            meanY[i] = 0;
            meanTime[i] = 0;
        }
        downTime = 0;
        lastTime = 0;
    }

    public final void recycle() {
        synchronized (sPoll) {
            sPoll.free(this);
        }
    }

    /**
     * Reset happens under the pool lock, so every obtained tracker begins with downTime 0 and its
     * next update calls start.
     */
    public static VelocityTracker obtain() {
        VelocityTracker event = null;
        synchronized (sPoll) {
            event = sPoll.obtain();
            event.reset();
        }
        return event;
    }
}
