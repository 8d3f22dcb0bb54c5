/*
 * Keeps bitmaps in a HashMap of soft references keyed by string, so the collector can reclaim them
 * under memory pressure.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public final class MemoryImageCache implements BitmapCache
{
    private final HashMap map = new HashMap();

    @Override
    public final Bitmap get(String key)
    {
        return ((SoftReference<Bitmap>)map.get(key)).get();
    }

    @Override
    public final void put(String key, Bitmap image)
    {
        map.put(key, new SoftReference<Bitmap>(image));
    }

    @Override
    public final boolean contains(String key)
    {
        // Checks only the key; the bitmap behind it may already be cleared, so get can return null
        // even when this is true.
        return map.containsKey(key);
    }
}
