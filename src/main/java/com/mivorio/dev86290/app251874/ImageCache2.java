package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;

/**
 * get2 may return null even when contains is true.
 */
public interface ImageCache2
{
    public Bitmap get2(String key);
    public void put(String key, Bitmap image);
    public boolean contains(String key);
}
