/*
 * Times one foreground stretch at a time with SystemClock.elapsedRealtime, which keeps counting
 * through deep sleep and ignores wall-clock changes; start has to come before stop.
 */
package com.quanenor.tma.service;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

/**
 * Times how long a screen stays in front, from start (onResume) to stop (onPause), and logs it under
 * the screen's tag. The task, when one is given, runs at each stop.
 */
public class ActivityTimer {
    private final Runnable onStop;
    private final String tag;
    /**
     * -1 means not timing, so stop then returns without logging or running onStop, and a second
     * stop is ignored. E.g. start at 10000 and stop at 12500 logs 2500 ms.
     */
    private long startedAt = -1;

    public ActivityTimer(Activity activity, Runnable onStop, String tag) {
        this.onStop = onStop;
        this.tag = tag;
    }

    public void start() {
        startedAt = SystemClock.elapsedRealtime();
    }

    public void stop() {
        if (startedAt < 0)
            return;
        Log.d(tag, "in front for " + (SystemClock.elapsedRealtime() - startedAt) + " ms");
        startedAt = -1;
        if (onStop != null)
            onStop.run();
    }
}
