/*
 * Runs a MediaMetadataRetriever on a URL off the main thread, turns the tags into TrackMetadata
 * through MetadataRetrieverTask.readTags, and delivers them unless the task was cancelled;
 * cancelling clears the listener.
 */
package com.mivorio.dev86290.app251874;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.util.Log;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file (by its URL) in the background and hands them to the listener
 * on the main thread. A file that cannot be read gives TrackMetadata.empty().
 */
public final class StreamTrackInfoTask extends AsyncTask<String, Void, TrackMetadata> implements Cancellable {
    private TrackMetadataListener listener;

    public StreamTrackInfoTask(TrackMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The overload with a header map is the one that accepts a network URL; an empty map
            // sends no extra headers.
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return MetadataRetrieverTask.readTags(retriever);
        } catch (RuntimeException e) {
            Log.w("StreamTrackInfoTask", "No tags from " + urls[0] + ": " + e);
            return TrackMetadata.empty();
        } finally {
            // release runs on every path, and its own failure is swallowed so it cannot replace
            // the result being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    protected void onCancelled() {
        listener = null;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadata(metadata);
        }
    }
}
