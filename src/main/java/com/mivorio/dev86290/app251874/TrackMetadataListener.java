/*
 * Callback for StreamTrackInfoTask, called on the main thread while the task is not cancelled.
 */
package com.mivorio.dev86290.app251874;

/**
 * Receives the tags read from an audio file.
 */
public interface TrackMetadataListener {
    void onMetadata(TrackMetadata metadata);
}
