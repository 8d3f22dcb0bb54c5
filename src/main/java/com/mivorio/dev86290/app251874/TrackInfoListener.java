/*
 * Receives track metadata, closes the progress dialog, fills the activity's track info fields and
 * shows the track info dialog. Artist, album and year come from the metadata when it is present
 * and are emptied when it is null. The stream field is always emptied, since this path has no
 * stream data.
 */
package com.mivorio.dev86290.app251874;

final class TrackInfoListener implements TrackMetadataListener {

    final Podcast4503 activity;
    final AudioItem item;

    TrackInfoListener(Podcast4503 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        activity.removeDialog(Podcast4503.DIALOG_GET_TRACK_INFO);
        activity.trackInfoTask = null;
        activity.trackInfoTitle = item.getTitle();
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoYear = metadata.getYear();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
        }
        activity.trackInfoShoutcast = "";
        activity.trackInfoDescription = item.getDescription();
        // Resetting to 0 makes a later ScrollToPositionRunnable scroll to the top rather than to
        // an earlier item's offset.
        activity.trackInfoScrollY = 0;
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(Podcast4503.DIALOG_TRACK_INFO);
        Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
