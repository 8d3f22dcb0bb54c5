/*
 * An immutable track description. The builder constructor copies its fields, and the Parcel
 * constructor and writeToParcel move the same eight fields in the same order. The source type
 * decides how AudioService opens the track and whether it can be downloaded. Items are matched by
 * source type and source, not by title or position.
 */
package com.mivorio.dev86290.app251874;

import android.os.Parcel;
import android.os.Parcelable;

/** One track of a playlist; made by AudioItemBuilder, parcelled through AudioItemCreator. */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();
    final String title;
    final String artist;
    final String album;
    final SourceType sourceType;
    final String source;
    final String imageUri;
    final String description;
    final int position;

    AudioItem(AudioItemBuilder b) {
        title = b.title;
        artist = b.artist;
        album = b.album;
        sourceType = b.sourceType;
        source = b.source;
        imageUri = b.imageUri;
        description = b.description;
        position = b.position;
    }

    /**
     * Must follow writeToParcel's order exactly. sourceType travels as its enum name, and valueOf
     * throws on a name it does not know.
     */
    AudioItem(Parcel in) {
        title = in.readString();
        artist = in.readString();
        album = in.readString();
        sourceType = SourceType.valueOf(in.readString());
        source = in.readString();
        imageUri = in.readString();
        description = in.readString();
        position = in.readInt();
    }

    /** An item with no source, which matches no track. */
    public static AudioItem empty() {
        return new AudioItemBuilder().build();
    }

    public static boolean isSame(AudioItem a, AudioItem b) {
        // True for the same reference, including both null. A null first argument with a non-null
        // second gives false.
        return a == b || (a != null && a.isSameItem(b));
    }

    /** Same source of the same type: one track, even in a rebuilt playlist. */
    public boolean isSameItem(AudioItem other) {
        // Title, position and the other fields are not compared, so the same URL at index 3 in one
        // list and index 5 in another matches.
        return other != null && sourceType == other.sourceType && source.equals(other.source);
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    /** Items carry no date of their own, so this is empty. */
    public String getYear() {
        return "";
    }

    public String getDescription() {
        return description;
    }

    /** The source: a URL, a stream URL, a file path or an asset path below the playlist's folder. */
    public String getPath() {
        return source;
    }

    public String getUrl() {
        return source;
    }

    public SourceType getSource() {
        return sourceType;
    }

    public TrackType getTrackType() {
        // Only STREAM counts as a live stream; AudioService uses this to disable seeking and to
        // start reading stream metadata.
        return sourceType == SourceType.STREAM ? TrackType.LIVE_STREAM : TrackType.FILE;
    }

    public boolean isRemote() {
        // Remote means any type that SourceType does not call local. AudioService marks such a
        // track as streaming when no cached copy is used.
        return !sourceType.isLocal();
    }

    public boolean isLocalFile() {
        return sourceType == SourceType.FILE;
    }

    public boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /** A remote file can be downloaded; a live stream has no end to download. */
    public boolean isCacheable() {
        return sourceType == SourceType.URI;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any field added here must also be read in the same place in the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(title);
        out.writeString(artist);
        out.writeString(album);
        out.writeString(sourceType.name());
        out.writeString(source);
        out.writeString(imageUri);
        out.writeString(description);
        out.writeInt(position);
    }
}
