package com.mivorio.dev86290.app251874;

/**
 * Fills the track info dialog from stream metadata once a lookup finishes, then shows it.
 */
final class TrackInfoCallback implements StreamMetadataListener {

    final Podcast4503 activity;
    final AudioItem item;

    TrackInfoCallback(Podcast4503 activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onMetadata(StreamMetadata metadata) {
        // The progress dialog is removed before the track info dialog is shown; removeDialog also
        // drops its cached instance, so it is rebuilt next time.
        activity.removeDialog(Podcast4503.DIALOG_GET_TRACK_INFO);
        activity.trackInfoTask = null;
        // Null and the empty() instance, compared by reference, both give just the item title and
        // no status text.
        if (metadata == null || metadata == StreamMetadata.empty()) {
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoShoutcast = "";
        } else {
            String newline = System.getProperty("line.separator");
            // The stream title goes below a blank line, e.g. "Show" + two separators + "Song".
            if (metadata.getStreamTitle().length() > 0) {
                activity.trackInfoTitle = item.getTitle() + newline + newline + metadata.getStreamTitle();
            } else {
                activity.trackInfoTitle = item.getTitle();
            }
            StringBuilder builder = new StringBuilder();
            // Status 0 shows offline; any other value shows online.
            builder.append(metadata.getStatus() != 0 ? activity.getString(R.string.metadata_status_online) : activity.getString(R.string.metadata_status_offline));
            builder.append(newline);
            builder.append(activity.getString(R.string.metadata_current_listeners, metadata.getListeners(), metadata.getListenerLimit()));
            builder.append(newline);
            builder.append(activity.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            builder.append(newline);
            builder.append(activity.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            builder.append(newline);
            builder.append(activity.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            activity.trackInfoShoutcast = builder.toString();
        }
        // Stream metadata has no artist, album or year, so these are cleared rather than left
        // over from an earlier item.
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoYear = "";
        activity.trackInfoDescription = item.getDescription();
        activity.trackInfoScrollY = 0;
        // Set before showDialog(DIALOG_TRACK_INFO); the dismiss listeners clear it.
        activity.showingTrackInfo = true;
        activity.trackInfoItem = null;
        activity.showDialog(Podcast4503.DIALOG_TRACK_INFO);
        Analytics.logEvent("Podcast", "Show Track Info", "7.html");
    }
}
