/*
 * Receives a drawable once the image loader has one.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.drawable.Drawable;

public interface DrawableTarget {
   void onDrawableLoaded(Drawable drawable);
}
