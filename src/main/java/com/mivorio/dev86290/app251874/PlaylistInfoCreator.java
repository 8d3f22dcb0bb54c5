/*
 * Parcelable creator that rebuilds PlaylistInfo from a Parcel and makes typed PlaylistInfo arrays,
 * as Android unparceling requires.
 */
package com.mivorio.dev86290.app251874;

import android.os.Parcel;
import android.os.Parcelable;

final class PlaylistInfoCreator implements Parcelable.Creator {

    @Override public final Object createFromParcel(Parcel in) {
        return new PlaylistInfo(in);
    }

    @Override public final Object[] newArray(int size) {
        return new PlaylistInfo[size];
    }
}
