/*
 * Ignores which button was pressed; every button clears showingTrackInfo, the flag the track info
 * runnables set just before showing the dialog.
 */
package com.mivorio.dev86290.app251874;

import android.content.DialogInterface;

/**
 * Clears showingTrackInfo when any dialog button is pressed.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener {

    final Podcast4503 activity;

    DismissOnClickListener(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.showingTrackInfo = false;
    }
}
