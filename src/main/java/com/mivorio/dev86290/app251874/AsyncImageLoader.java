/*
 * Returns an image at once when the in-memory cache still holds its bitmap. Otherwise it queues a
 * load request and makes sure a background loader thread is running to serve the queue. The
 * request list, cache and handler are package fields shared with the loader runnable.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;

import java.util.ArrayList;

public class AsyncImageLoader
{
    private static final String logTag = AsyncImageLoader.class.getName();

    /*package*/ final BitmapCache cache;
    /*package*/ final ArrayList pendingRequests;
    /*package*/ final Handler handler = new Handler();

    private final BitmapLoaderRunnable loaderRunnable = new BitmapLoaderRunnable(this);
    private Thread loaderThread = new Thread(loaderRunnable);

    private AsyncImageLoader(BitmapCache cache)
    {
        this.cache = cache;
        pendingRequests = new ArrayList();
    }

    public static AsyncImageLoader create()
    {
        return new AsyncImageLoader(new MemoryImageCache());
    }

    public final Drawable display(String url, ImageLoadCallback callback)
    {
        // contains() can be true while get() returns null, because MemoryImageCache holds soft
        // references the collector may clear; that case falls through to a fresh load.
        if (cache.contains(url))
        {
            final Bitmap bitmap = cache.get(url);
            if (bitmap != null)
            {
                return new BitmapDrawable(bitmap);
            }
        }

        final BitmapLoadRequest request = new BitmapLoadRequest(this);
        request.url = url;
        request.callback = callback;
        pendingRequests.add(request);

        if (loaderThread.getState() == Thread.State.NEW)
            loaderThread.start();
        else if (loaderThread.getState() == Thread.State.TERMINATED)
        {
            // A terminated thread can't be started again, so a new Thread is built over the same
            // runnable.
            loaderThread = new Thread(loaderRunnable);
            loaderThread.start();
        }

        // Null means the image isn't ready yet and a request was queued instead.
        return null;
    }
}
