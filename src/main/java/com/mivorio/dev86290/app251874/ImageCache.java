/*
 * A single process-wide adapter from Volley's cache interface to MemoryImageCache, so every loader
 * using getInstance shares one store.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;

import com.android.volley.toolbox.ImageLoader;

/** The memory cache of the Volley image loaders, one per process, held in a MemoryImageCache. */
public final class ImageCache implements ImageLoader.ImageCache
{
    private static final ImageCache instance = new ImageCache();
    private final MemoryImageCache cache = new MemoryImageCache();

    public static ImageCache getInstance()
    {
        return instance;
    }

    @Override
    public Bitmap getBitmap(String key)
    {
        // contains is tested first. A listed key whose bitmap is gone still yields null, which
        // Volley treats as a miss.
        return cache.contains(key) ? cache.get(key) : null;
    }

    @Override
    public void putBitmap(String key, Bitmap bitmap)
    {
        cache.put(key, bitmap);
    }
}
