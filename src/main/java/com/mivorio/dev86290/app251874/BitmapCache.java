/*
 * A keyed bitmap store. Callers test contains first and then check the result of get for null
 * before using it.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;

/**
 * get may return null even when contains is true.
 */
public interface BitmapCache
{
    public Bitmap get(String key);
    public void put(String key, Bitmap image);
    public boolean contains(String key);
}
