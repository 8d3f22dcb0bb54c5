/*
 * Tells a track that ends apart from a live stream; isLiveStream tests for the latter.
 */
package com.mivorio.dev86290.app251874;

/** What AudioItem.getTrackType() reports: a file with an end, or a live stream. */
public enum TrackType {
    FILE,
    LIVE_STREAM;

    public boolean isLiveStream() {
        return this == LIVE_STREAM;
    }
}
