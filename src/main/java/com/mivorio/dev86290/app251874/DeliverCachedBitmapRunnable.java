/*
 * Delivers a request's image by reading it from the owning loader's cache when run, not when
 * built, and passes it to the callback as a BitmapDrawable.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverCachedBitmapRunnable implements Runnable
{
    /*package*/ final BitmapLoaderRunnable loader;
    /*package*/ final BitmapLoadRequest request;

    DeliverCachedBitmapRunnable(BitmapLoaderRunnable loader, BitmapLoadRequest request)
    {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public final void run()
    {
        if (request.callback != null)
        {
            final Bitmap bitmap = loader.owner.cache.get(request.url);
            // The cache holds soft references, so the bitmap may already be gone; the callback is
            // then not called.
            if (bitmap != null)
            {
                final BitmapDrawable drawable = new BitmapDrawable(bitmap);
                request.callback.onImageLoaded(drawable);
            }
        }
    }
}
