/*
 * Fetches now-playing data from an ICY-style stream on a background thread and reports it to a
 * listener on the main thread. fetchMetadata asks for inline metadata and takes the station name
 * from the icy-name header. It takes the metadata interval from icy-metaint, scanning the raw
 * headers in the body when the header map lacks it. It then skips that many audio bytes, reads one
 * metadata block and parses StreamTitle from it. Failures and early exits still return a
 * StreamInfo, with empty strings where nothing was found.
 */
package com.mivorio.dev86290.app251874;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class StreamMetadataTask extends AsyncTask<String, Integer, StreamInfo>
{
    private MetadataListener listener;
    private long startTime;
    private long readStartTime;
    private long timeout;
    private String url;
    /**
     * Set on the blocked-connection, header-timeout and missing-interval exits.
     */
    private boolean timedOut = false;

    public StreamMetadataTask(MetadataListener listener, long timeout)
    {
        this.listener = listener;
        this.timeout = timeout;
    }

    private StreamInfo fetchMetadata(String... urls)
    {
        InputStream stream = null;
        int nActualMetaLength = -1;
        final StreamInfo info = new StreamInfo();

        try
        {
            url = urls[0];
            startTime = System.currentTimeMillis();
            URL url = new URL(this.url);

            URLConnection conn = url.openConnection();
            // Icy-MetaData 1 asks the server to interleave metadata blocks with the audio.
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setRequestProperty("Connection", "close");
            conn.setRequestProperty("Accept", "*/*");
            conn.connect();

            Map<String, List<String>> headerFields = conn.getHeaderFields();
            stream = new BufferedInputStream(conn.getInputStream());

            // Only the first value of each header field is used.
            if (headerFields.containsKey("icy-name"))
                info.station = headerFields.get("icy-name").get(0);

            if (headerFields.containsKey("icy-metaint"))
                nActualMetaLength = Integer.parseInt(headerFields.get("icy-metaint").get(0));
            else
            {
                // The four block lists are merged for a single ConnectionChecker call; a true
                // result ends the fetch with at most the station name filled.
                List<String> blockedEntries = new ArrayList<String>(
                        BlockedHostList.entries.size() + BlockedAddressList.entries.size() + BlockedTypeList.entries.size() + BlockedPathList.entries.size());

                blockedEntries.addAll(BlockedHostList.entries);
                blockedEntries.addAll(BlockedAddressList.entries);
                blockedEntries.addAll(BlockedTypeList.entries);
                blockedEntries.addAll(BlockedPathList.entries);

                if (ConnectionChecker.check(conn, blockedEntries))
                {
                    timedOut = true;
                    return info;
                }

                // The server sent no icy-metaint header field: look for it in the raw response headers
                HeaderBuffer headerBuffer = new HeaderBuffer(4096);

                // i counts bytes since the last time check, so the clock is read only once every
                // 32769 bytes.
                int i = 0;
                long currentTime = System.currentTimeMillis();
                while (true)
                {
                    int data = stream.read();
                    // End of stream also falls through to the pattern search, which then uses
                    // whatever header text was buffered.
                    if (data != -1)
                    {
                        headerBuffer.append((char)data);
                        if (!headerBuffer.endsWith("\r\n\r\n"))
                        {
                            if (isCancelled())
                                return info;

                            if (i > 32768)
                            {
                                i = 0;
                                long headerElapsed = System.currentTimeMillis() - currentTime;

                                // A negative elapsed time, from the clock moving backwards, also
                                // counts as a timeout.
                                if (headerElapsed < 0 || headerElapsed >= timeout)
                                {
                                    timedOut = true;
                                    return info;
                                }
                            }
                            else
                                ++i;

                            continue;
                        }
                    }

                    // The field must sit on its own CRLF-delimited line, and the rest of that line
                    // is taken as the interval.
                    Pattern pattern = Pattern.compile("\\r\\n(icy-metaint):\\s*(.*)\\r\\n");
                    Matcher matcher = pattern.matcher(headerBuffer.toString());

                    if (matcher.find())
                        nActualMetaLength = Integer.parseInt(matcher.group(2));

                    break;
                }
            }

            // Without an interval the metadata block can't be located, so the fetch stops here.
            if (nActualMetaLength == -1)
            {
                timedOut = true;
                return info;
            }

            readStartTime = System.currentTimeMillis();

            StringBuilder sb = new StringBuilder(4080);
            int i = 0;
            // 4080 is the largest block a length byte can announce (255 * 16). Until the length
            // byte arrives, the value only keeps the end test from firing, and nothing is appended
            // yet.
            int metadataLength = 4080;
            while (true)
            {
                int data = stream.read();
                if (data != -1)
                {
                    ++i;
                    // Example: metaint 16000 and length byte 2 give metadataLength 32: bytes 16002
                    // to 16033 are the block, and the loop stops after the last of them.
                    if (i == nActualMetaLength + 1)
                        metadataLength = data * 16;

                    boolean shouldAppend = false;
                    if (i > nActualMetaLength+1 && i <= nActualMetaLength + 1 + metadataLength)
                        shouldAppend = true;

                    // Zero bytes are the padding that fills a block to its 16-byte multiple, so
                    // they are skipped.
                    if (shouldAppend && data != 0)
                        sb.append((char)data);

                    // A length byte of 0 gives metadataLength 0, so the loop ends at the length
                    // byte with nothing read and the title stays empty.
                    if (i > nActualMetaLength + metadataLength || isCancelled())
                        break;
                }
                else
                    break;
            }

            Map metadata = parseMetadata(sb.toString());
            if (metadata.containsKey("StreamTitle"))
            {
                info.title = (String)metadata.get("StreamTitle");
                info.title = info.title.trim();
            }
        } catch (MalformedURLException error)
        {

        } catch (IOException error)
        {
        } finally
        {

            // stream stays null when connecting fails, so only an opened stream is closed.
            if (stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (IOException error)
                {
                    error.printStackTrace();
                }
            }
        }

        // Also reached after the swallowed URL and I/O errors, so the info may carry only the
        // station name.
        return info;
    }

    /**
     * Splits the block on ';' and keeps each piece of the form key='value' with a letters-only
     * key; for example, "StreamTitle='A - B';StreamUrl='';" maps StreamTitle to "A - B" and
     * StreamUrl to "".
     */
    private static Map parseMetadata(String input)
    {
        Map out = new HashMap();

        String[] keyValuePairs = input.split(";");
        Pattern pattern = Pattern.compile("^([a-zA-Z]+)=\\'(.*)\\'$");

        for (int i = 0; i < keyValuePairs.length; ++i)
        {
            Matcher matcher = pattern.matcher(keyValuePairs[i]);
            if (matcher.find())
                out.put(matcher.group(1), matcher.group(2));
        }

        return out;
    }

    /**
     * Drops the listener so a running task delivers nothing, while the fetch itself goes on.
     */
    public final void detach()
    {
        listener = null;
    }

    public final String getUrl()
    {
        // Returns "" before doInBackground has stored the URL.
        return this.url != null ? this.url : "";
    }

    @Override
    protected final StreamInfo doInBackground(String[] args)
    {
        return fetchMetadata(args);
    }

    @Override
    protected final void onCancelled()
    {
        // Cleared so that no result can reach the listener after cancellation.
        listener = null;
        url = "";
        readStartTime = 0;
    }

    @Override
    protected final void onPostExecute(StreamInfo info)
    {
        // Guards against delivery after cancellation, alongside the listener cleared in
        // onCancelled.
        if (!isCancelled())
        {
            if (listener != null)
            {
                // A null result is reported as an empty title and station.
                if (info != null)
                    listener.onMetadataReceived(info.title, info.station);
                else
                    listener.onMetadataReceived("", "");
            }
        }
    }
}
