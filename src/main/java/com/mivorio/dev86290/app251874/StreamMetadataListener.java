/*
 * Callback for RemoteTrackInfoTask, called on the main thread only while the task is not
 * cancelled.
 */
package com.mivorio.dev86290.app251874;

/**
 * Receives a live stream server's status, or StreamMetadata.empty() when it could not be read.
 */
public interface StreamMetadataListener {
    void onMetadata(StreamMetadata metadata);
}
