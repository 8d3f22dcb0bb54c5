package com.mivorio.dev86290.app251874;

/**
 * Fallback used when metadata cannot be read: shows the dialog with only the item's title and
 * description.
 */
final class TrackInfoErrorRunnable implements Runnable {

    final Podcast4503 activity;
    final AudioItem item;

    TrackInfoErrorRunnable(Podcast4503 activity2, AudioItem item2) {
        activity = activity2;
        item = item2;
    }

    @Override
    public final void run() {
        activity.removeDialog(3);
        Podcast4503.access$4200(activity);
        Podcast4503.access$4900(activity);
        activity.trackInfoTitle = item.getTitle();
        activity.trackInfoArtist = "";
        activity.trackInfoAlbum = "";
        activity.trackInfoGenre = "";
        activity.trackInfoStatus = "";
        activity.trackInfoDescription = item.getDescription();
        Podcast4503.access$4600(activity);
        activity.trackInfoShown = true;
        activity.showDialog(2);
        Analytics.logEvent("Podcast", "Show Track Info", "Error (AssetFileDescriptor)");
    }
}
