/*
 * A worker that empties the owner's shared list of pending requests. A bitmap already in the cache
 * is posted back at once; any other URL is downloaded, stored in the cache, then posted. Callbacks
 * run only on the handler's thread, through DeliverCachedBitmapRunnable or DeliverBitmapRunnable.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;

final class BitmapLoaderRunnable implements Runnable
{
    /*package*/ final AsyncImageLoader owner;

    BitmapLoaderRunnable(AsyncImageLoader loader)
    {
        owner = loader;
    }

    @Override
    public final void run()
    {
        // Locking the shared runnable lets only one loader thread drain the queue at a time.
        synchronized (this)
        {
            // The size is read again on every pass, so requests added while this thread works are
            // taken as well.
            while (owner.pendingRequests.size() > 0)
            {
                final BitmapLoadRequest request = (BitmapLoadRequest)owner.pendingRequests.remove(0);
                // Both checks are needed because get may return null even when contains is true;
                // such an entry is fetched again.
                if (owner.cache.contains(request.url) && owner.cache.get(request.url) != null)
                    owner.handler.post(new DeliverCachedBitmapRunnable(this, request));
                else
                {
                    // A null result drops the request, and its callback is never called.
                    final Bitmap bitmap = BitmapDownloader.download(request.url);
                    if (bitmap != null)
                    {
                        owner.cache.put(request.url, bitmap);
                        owner.handler.post(new DeliverBitmapRunnable(this, request, bitmap));
                    }
                }
            }
        }
    }
}
