package com.mivorio.dev86290.app251874;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when the dialog is cancelled, e.g. with the back key.
 */
final class DismissOnCancelListener implements DialogInterface.OnCancelListener {

    final Podcast4503 activity;

    DismissOnCancelListener(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.showingTrackInfo = false;
    }
}
