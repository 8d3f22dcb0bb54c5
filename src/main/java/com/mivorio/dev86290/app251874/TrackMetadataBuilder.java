/*
 * Collects tag values for TrackMetadata. The fields start as empty strings, and each setter stores
 * exactly the value it gets, null included.
 */
package com.mivorio.dev86290.app251874;

public final class TrackMetadataBuilder {
    /**
     * Package-private, so the TrackMetadata constructor can read them directly.
     */
    String artist = "", album = "", year = "";

    public TrackMetadataBuilder artist(String value) { artist = value; return this; }
    public TrackMetadataBuilder album(String value) { album = value; return this; }
    public TrackMetadataBuilder year(String value) { year = value; return this; }
    /** Title, duration and genre are read but nothing shows them. */
    public TrackMetadataBuilder title(String value) { return this; }
    public TrackMetadataBuilder duration(String value) { return this; }
    public TrackMetadataBuilder genre(String value) { return this; }

    /**
     * Each call makes a new TrackMetadata from the current values, so one builder can build
     * several.
     */
    public TrackMetadata build() { return new TrackMetadata(this); }
}
