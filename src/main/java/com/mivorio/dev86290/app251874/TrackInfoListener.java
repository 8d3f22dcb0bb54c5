package com.mivorio.dev86290.app251874;

/**
 * Fills the track info dialog from track metadata; the title and description come from the item.
 */
final class TrackInfoListener implements TrackMetadataListener {

    final Podcast4503 activity;
    final AudioItem item;

    TrackInfoListener(Podcast4503 activity2, AudioItem item2) {
        activity = activity2;
        item = item2;
    }

    @Override
    public final void onMetadata(TrackMetadata metadata) {
        activity.removeDialog(3);
        Podcast4503.access$4200(activity);
        activity.trackInfoTitle = item.getTitle();
        // Null metadata gives empty fields rather than values left from an earlier item.
        if (metadata != null) {
            activity.trackInfoArtist = metadata.getArtist();
            activity.trackInfoAlbum = metadata.getAlbum();
            activity.trackInfoGenre = metadata.getGenre();
        } else {
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoGenre = "";
        }
        // File metadata carries no stream status.
        activity.trackInfoStatus = "";
        activity.trackInfoDescription = item.getDescription();
        Podcast4503.access$4600(activity);
        activity.trackInfoShown = true;
        Podcast4503.access$4900(activity);
        activity.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "MediaMetadata");
    }
}
