/*
 * Carries a playlist's name and description across a Parcel.
 */
package com.mivorio.dev86290.app251874;

import android.os.Parcel;
import android.os.Parcelable;

/** Name and description of a parsed playlist (ParseResult.info); parcelled through PlaylistInfoCreator. */
public final class PlaylistInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new PlaylistInfoCreator();
    public final String name;
    public final String description;

    public PlaylistInfo(String name, String description) {
        this.name = name;
        this.description = description;
    }

    PlaylistInfo(Parcel in) {
        // Reads in the order writeToParcel writes, name then description; changing one side
        // requires changing the other.
        this(in.readString(), in.readString());
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(description);
    }
}
