/*
 * Restores the track info scroll view to trackInfoScrollY, read when the runnable runs rather than
 * when it is built, so later changes to the field apply.
 */
package com.mivorio.dev86290.app251874;

import android.widget.ScrollView;

final class ScrollToPositionRunnable implements Runnable {

    final Podcast4503 activity;
    final ScrollView scrollView;

    ScrollToPositionRunnable(Podcast4503 activity, ScrollView scrollView) {
        this.activity = activity;
        this.scrollView = scrollView;
    }

    @Override
    public final void run() {
        scrollView.scrollTo(0, activity.trackInfoScrollY);
    }
}
