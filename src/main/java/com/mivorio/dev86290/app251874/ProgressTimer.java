package com.mivorio.dev86290.app251874;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task on the main thread every period until stopped (Podcast4503 blinks with BlinkRunnable,
 * which does not reschedule itself).
 */
final class ProgressTimer implements Runnable {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private long period;

    ProgressTimer(Runnable task) {
        this.task = task;
    }

    void start(long periodMillis) {
        stop();
        period = periodMillis;
        handler.postDelayed(this, periodMillis);
    }

    void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        task.run();
        handler.postDelayed(this, period);
    }
}
