/*
 * Animates a PullToRefreshBase header from one scroll offset to another over about 190 ms,
 * reposting itself to a Handler every 16 ms. The first run only records the start time. Each later
 * run eases the position with an accelerate-decelerate curve and passes it to setHeaderScroll.
 * stop() clears the running flag and removes any pending post.
 */
package com.mivorio.dev86290.app251874;

import android.os.Handler;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

final class HeaderScrollAnimator implements Runnable {
    final PullToRefreshBase view;
    private boolean running;
    private long startTime;
    private int currentScroll;
    private final Handler handler;
    private final int fromScroll;
    private final int toScroll;
    private final Interpolator interpolator;

    public HeaderScrollAnimator(PullToRefreshBase view, Handler handler, int fromScroll, int toScroll) {
        this.view = view;
        this.running = true;
        this.startTime = -1;
        this.currentScroll = -1;

        this.handler = handler;
        this.fromScroll = fromScroll;
        this.toScroll = toScroll;

        this.interpolator = new AccelerateDecelerateInterpolator();

    }

    public final void stop() {
        this.running = false;
        this.handler.removeCallbacks(this);
    }

    @Override
    public final void run() {
        if (this.startTime == -1) {
            this.startTime = System.currentTimeMillis();
        }
        else {
            // Elapsed time is scaled to 0..1000 per 190 ms and clamped. For example, 95 ms gives
            // 500, and 300 ms gives 1000, the end of the animation.
            long t = Math.max(Math.min((System.currentTimeMillis() - this.startTime) * 1000 / 190, 1000), 0);
            float s = ((float) (this.fromScroll - this.toScroll));
            int step = Math.round(interpolator.getInterpolation((float) t / 1000) * s);
            this.currentScroll = this.fromScroll - step;
            this.view.setHeaderScroll(this.currentScroll);
        }
        // At t=1000 the interpolation is 1, so the step equals the full distance and currentScroll
        // reaches toScroll, which ends the reposting.
        if (this.running && this.toScroll != this.currentScroll) {
            this.handler.postDelayed(this, 16);
        }
    }
}
