package com.mivorio.dev86290.app251874;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a long toast instead of the track info dialog.
 */
final class UnableToGetInfoRunnable implements Runnable {

    final Podcast4503 activity;

    UnableToGetInfoRunnable(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.removeDialog(Podcast4503.DIALOG_GET_TRACK_INFO);
        Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
