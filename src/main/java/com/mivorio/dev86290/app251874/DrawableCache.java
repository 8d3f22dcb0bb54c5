/*
 * Index-keyed store of drawables used by the image loader.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.drawable.Drawable;

public interface DrawableCache {
   void put(int index, Drawable drawable);

   Drawable get(int index);

   boolean contains(int index);
}
