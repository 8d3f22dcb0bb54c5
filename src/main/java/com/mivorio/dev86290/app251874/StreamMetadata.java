/*
 * Immutable holder of one status reading, built by RemoteTrackInfoTask from the page's fields in
 * their order, or shared as the single empty instance.
 */
package com.mivorio.dev86290.app251874;

/**
 * A SHOUTcast server's status (its 7.html page): listeners, status (0 offline), peak, the listener
 * limit (MAXLISTENERS), bitrate in kbps and the title now playing.
 */
public final class StreamMetadata {
    /**
     * All zeros with an empty title. Since status 0 also means offline, only identity with this
     * instance tells "unknown" apart from a real offline reading.
     */
    private static final StreamMetadata EMPTY = new StreamMetadata(0, 0, 0, 0, 0, "");
    /**
     * bitrate comes from the page's sixth field; the fifth field is not kept.
     */
    private final int listeners, status, peakListeners, maxListeners, bitrate;
    private final String streamTitle;

    public StreamMetadata(int listeners, int status, int peakListeners, int maxListeners, int bitrate, String streamTitle) {
        this.listeners = listeners;
        this.status = status;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.bitrate = bitrate;
        this.streamTitle = streamTitle;
    }

    /** The one instance for "status unknown"; TrackInfoCallback compares with it by reference. */
    public static StreamMetadata empty() { return EMPTY; }

    public int getListeners() { return listeners; }
    public int getStatus() { return status; }
    public int getPeakListeners() { return peakListeners; }
    /** The page has one MAXLISTENERS field, the server's limit: both names read it. */
    public int getMaxListeners() { return maxListeners; }
    public int getListenerLimit() { return maxListeners; }
    public int getBitrate() { return bitrate; }
    public String getStreamTitle() { return streamTitle; }
}
