package com.mivorio.dev86290.app251874;

public final class TrackMetadataBuilder {
    String title = "", artist = "", album = "", year = "", duration = "", genre = "";

    public TrackMetadataBuilder title(String value) { title = value; return this; }
    public TrackMetadataBuilder artist(String value) { artist = value; return this; }
    public TrackMetadataBuilder album(String value) { album = value; return this; }
    public TrackMetadataBuilder year(String value) { year = value; return this; }
    public TrackMetadataBuilder duration(String value) { duration = value; return this; }
    public TrackMetadataBuilder genre(String value) { genre = value; return this; }

    public TrackMetadata build() { return new TrackMetadata(this); }
}
