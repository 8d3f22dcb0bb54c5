package com.mivorio.dev86290.app251874;

/**
 * Toggles blinkView on each run; it does not reschedule itself.
 */
final class BlinkRunnable implements Runnable {

    final Podcast4503 activity;

    BlinkRunnable(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean z = false;
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the layout space.
                activity.blinkView.setVisibility(0);
            } else {
                activity.blinkView.setVisibility(4);
            }
            Podcast4503 activity2 = activity;
            if (!activity.blinkVisible) {
                z = true;
            }
            activity2.blinkVisible = z;
        }
    }
}
