/*
 * Shows the track info dialog with only the item's own title and description when metadata could
 * not be read. Before that it closes the progress dialog and clears the pending task and item.
 */
package com.mivorio.dev86290.app251874;

final class TrackInfoErrorRunnable implements Runnable {

    final Podcast4503 activity;
    final AudioItem item;

    TrackInfoErrorRunnable(Podcast4503 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        activity.removeDialog(Podcast4503.DIALOG_GET_TRACK_INFO);
        activity.trackInfoTask = null;
        activity.trackInfoItem = null;
        activity.trackInfoTitle = item.getTitle();
        // Artist, album, year and stream fields are emptied so the dialog shows nothing left over
        // from an earlier item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.showDialog(Podcast4503.DIALOG_TRACK_INFO);
        Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
