/*
 * Fetches the status page at the root of the stream's host in the background, parses its comma
 * list into a StreamMetadata, and delivers the result in onPostExecute unless the task was
 * cancelled. Cancelling clears the listener, so a late result is dropped.
 */
package com.mivorio.dev86290.app251874;

import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a live stream server's status page (SHOUTcast's /7.html: "listeners,status,peak,max,unique,
 * bitrate,title" inside HTML) in the background and hands it to the listener on the main thread.
 * Any failure gives StreamMetadata.empty().
 */
public final class RemoteTrackInfoTask extends AsyncTask<String, Void, StreamMetadata> implements Cancellable {
    private StreamMetadataListener listener;

    public RemoteTrackInfoTask(StreamMetadataListener listener) {
        this.listener = listener;
    }

    @Override
    protected StreamMetadata doInBackground(String... streamUrls) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(streamUrls[0]), "/7.html").openConnection();
            // The server sends the audio stream itself unless the client looks like a browser.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                // Reading stops once 64 KiB are held, so an endless reply cannot fill memory; the
                // last read may go past the limit by up to one buffer.
                for (int n; page.size() < 65536 && (n = in.read(buffer)) > 0; ) {
                    page.write(buffer, 0, n);
                }
                // The title, last, may itself hold commas.
                String[] f = Html.fromHtml(page.toString("ISO-8859-1")).toString().trim().split(",", 7);
                // A short or non-numeric page throws here and ends in the empty result below.
                return new StreamMetadata(Integer.parseInt(f[0].trim()), Integer.parseInt(f[1].trim()),
                        Integer.parseInt(f[2].trim()), Integer.parseInt(f[3].trim()), Integer.parseInt(f[5].trim()), f[6]);
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            Log.w("RemoteTrackInfoTask", "No status page for " + streamUrls[0] + ": " + e);
            return StreamMetadata.empty();
        }
    }

    @Override
    protected void onCancelled() {
        // Runs on the main thread in place of onPostExecute; clearing the listener drops the
        // reference to it.
        listener = null;
    }

    @Override
    protected void onPostExecute(StreamMetadata metadata) {
        if (!isCancelled() && listener != null) {
            listener.onMetadata(metadata);
        }
    }
}
