/*
 * Keeps recording time with SystemClock.uptimeMillis, split into time banked before the last pause
 * (mElapsedBefore) and the span running since mStartTime. start resets and shows the timer, pause
 * banks the elapsed time, resume starts a new span, and stop hides it. A self-rescheduling
 * Runnable redraws the text at each whole second.
 */
package com.cyletec.camera2.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * Shows how long the recording has run, as mm:ss (h:mm:ss past an hour). It is hidden while
 * nothing records.
 */
public class VideoTimer extends TextView implements IVideoTimer {
    private long mStartTime;
    private long mElapsedBefore;
    private boolean mRunning;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            long elapsed = getElapsed();
            setText(format(elapsed));
            // The delay runs to the next whole second, e.g. 2,350 ms elapsed gives 650 ms, so the
            // text changes just as the second count does.
            postDelayed(this, 1000 - elapsed % 1000);
        }
    };

    public VideoTimer(Context context) {
        this(context, null);
    }

    public VideoTimer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setText(format(0));
        setVisibility(GONE);
    }

    /**
     * Clears and hides the timer for a camera that has just opened (it looks the same for the
     * back and the front camera).
     */
    @Override
    public void refresh(boolean curFront) {
        stop();
        setText(format(0));
    }

    @Override
    public void start() {
        // Removing a pending tick keeps a repeated start from running two tick loops.
        removeCallbacks(mTick);
        mElapsedBefore = 0;
        mStartTime = SystemClock.uptimeMillis();
        mRunning = true;
        setVisibility(VISIBLE);
        // The first tick runs at once to show 00:00 and schedule the next one.
        mTick.run();
    }

    @Override
    public void stop() {
        mRunning = false;
        removeCallbacks(mTick);
        setVisibility(GONE);
    }

    @Override
    public void pause() {
        if (mRunning) {
            // The time is banked before mRunning is cleared, because getElapsed only adds the
            // running span while mRunning is set.
            mElapsedBefore = getElapsed();
            mRunning = false;
            removeCallbacks(mTick);
        }
    }

    @Override
    public void resume() {
        // The visibility check makes resume after stop, which hides the timer, do nothing.
        if (!mRunning && getVisibility() == VISIBLE) {
            mStartTime = SystemClock.uptimeMillis();
            mRunning = true;
            mTick.run();
        }
    }

    private long getElapsed() {
        return mElapsedBefore + (mRunning ? SystemClock.uptimeMillis() - mStartTime : 0);
    }

    static String format(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            // For example, 3,725,000 ms is 3725 s and gives "1:02:05"; below an hour, 125,000 ms
            // gives "02:05".
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
