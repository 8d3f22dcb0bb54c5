/*
 * Parcelable creator that rebuilds an AudioItem through its Parcel constructor and makes typed
 * AudioItem arrays.
 */
package com.mivorio.dev86290.app251874;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
   @Override
   public final Object createFromParcel(Parcel parcel) {
      return new AudioItem(parcel);
   }

   @Override
   public final Object[] newArray(int size) {
      return new AudioItem[size];
   }
}
