package com.mivorio.dev86290.app251874;

import android.content.DialogInterface;

/**
 * Cancelling the progress dialog stops the track info task. Nothing happens when no task exists.
 */
final class CancelTaskOnCancelListener implements DialogInterface.OnCancelListener {

    final Podcast4503 activity;

    CancelTaskOnCancelListener(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (activity.trackInfoTask != null) {
            // true lets AsyncTask interrupt the worker thread.
            activity.trackInfoTask.cancel(true);
            activity.trackInfoItem = null;
            activity.trackInfoTask = null;
            activity.removeDialog(Podcast4503.DIALOG_GET_TRACK_INFO);
        }
    }
}
