package com.mivorio.dev86290.app251874;

/**
 * An audio file's tags: unset ones are empty, ones the retriever did not find are null.
 */
public final class TrackMetadata {
    private static final TrackMetadata EMPTY = new TrackMetadataBuilder().build();
    private final String title, artist, album, year, duration, genre;

    TrackMetadata(TrackMetadataBuilder b) {
        title = b.title;
        artist = b.artist;
        album = b.album;
        year = b.year;
        duration = b.duration;
        genre = b.genre;
    }

    /** The one instance with no tags; callers may compare with it by reference. */
    public static TrackMetadata empty() { return EMPTY; }

    public String getTitle() { return title; }
    public String getArtist() { return artist; }
    public String getAlbum() { return album; }
    public String getYear() { return year; }
    /** Milliseconds, as text. */
    public String getDuration() { return duration; }
    public String getGenre() { return genre; }
}
