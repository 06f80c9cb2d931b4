/*
 * Counts down a fixed timeout on a background java.util.Timer and calls a callback once the time
 * has run out. start() resets the remaining time and schedules a repeating task, and that task
 * calls the callback. cancel() stops the whole Timer, whether the countdown has finished or not.
 */
package com.sylatix.mchipengine.utils;

import java.util.Timer;
import java.util.TimerTask;

public class MChipCountdownTimer {
    private final long mIntervalMilliseconds;
    private final String mName;
    private final CountdownTimerCallback mCallback;
    private final MChipLogger mChipLogger;
    private int mTimeoutMilliseconds;
    private int mCurrentTimeoutMilliseconds;
    private Timer mTimer;

    /**
     * The countdown does not begin until start() is called.
     */
    public MChipCountdownTimer(String name, int timeoutMilliseconds, long intervalMilliseconds,
                               CountdownTimerCallback callback) {
        mName = name;
        mTimeoutMilliseconds = timeoutMilliseconds;
        mCallback = callback;
        mIntervalMilliseconds = intervalMilliseconds;
        mChipLogger = MChipLoggerInstance.getInstance();
    }

    public void start() {
        // Calling start() again discards the running Timer, so two countdowns never overlap on one
        // instance.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mCurrentTimeoutMilliseconds = mTimeoutMilliseconds;

        // The first tick comes one interval after start, and later ticks come one interval apart.
        // With a 1000 ms timeout and a 300 ms interval, the remaining time goes 700, 400, 100,
        // -200, so the callback fires at about 1200 ms.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mCurrentTimeoutMilliseconds -= mIntervalMilliseconds;
                if (mCurrentTimeoutMilliseconds <= 0) {
                    if (mCallback != null) {
                        mCallback.onComplete();
                        // Inside the anonymous TimerTask this resolves to TimerTask.cancel(), so
                        // it stops only this task and not the Timer.
                        cancel();
                    }
                }
            }
        }, mIntervalMilliseconds, mIntervalMilliseconds);
    }

    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    public interface CountdownTimerCallback {
        void onComplete();
    }
}
