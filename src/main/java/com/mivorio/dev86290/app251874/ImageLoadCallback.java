/*
 * Receives a loaded image as a Drawable.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.drawable.Drawable;

public interface ImageLoadCallback
{
    public void onImageLoaded(Drawable drawable);
}
