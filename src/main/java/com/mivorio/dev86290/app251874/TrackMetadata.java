/*
 * Immutable tag holder copied from a TrackMetadataBuilder; only artist, album and year are kept.
 */
package com.mivorio.dev86290.app251874;

/**
 * An audio file's tags: unset ones are empty, ones the retriever did not find are null.
 */
public final class TrackMetadata {
    /**
     * Built from a fresh builder, so all three fields are empty strings, not null.
     */
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();
    private final String artist, album, year;

    TrackMetadata(TrackMetadataBuilder b) {
        artist = b.artist;
        album = b.album;
        year = b.year;
    }

    /** The one instance with no tags; callers may compare with it by reference. */
    public static TrackMetadata empty() { return EMPTY; }

    public String getArtist() { return artist; }
    public String getAlbum() { return album; }
    public String getYear() { return year; }
}
