/*
 * Toggles blinkView between visible and invisible on each run, flipping blinkVisible afterwards so
 * the next run does the opposite; a null view leaves the flag unchanged.
 */
package com.mivorio.dev86290.app251874;

import android.view.View;

final class BlinkRunnable implements Runnable {

    final Podcast4503 activity;

    BlinkRunnable(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.blinkView != null) {
            if (activity.blinkVisible) {
                activity.blinkView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the layout space.
                activity.blinkView.setVisibility(View.INVISIBLE);
            }
            activity.blinkVisible = !activity.blinkVisible;
        }
    }
}
