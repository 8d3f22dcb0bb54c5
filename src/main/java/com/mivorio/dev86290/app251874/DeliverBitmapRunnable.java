/*
 * Wraps a loaded bitmap in a BitmapDrawable and hands it to the request's callback when run; a
 * request without a callback gets nothing.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

final class DeliverBitmapRunnable implements Runnable
{
    /*package*/ final BitmapLoaderRunnable loader;
    /*package*/ final BitmapLoadRequest request;
    /*package*/ final Bitmap bitmap;

    DeliverBitmapRunnable(BitmapLoaderRunnable loader, BitmapLoadRequest request, Bitmap bitmap)
    {
        this.loader = loader;
        this.request = request;
        this.bitmap = bitmap;
    }

    @Override
    public final void run()
    {
        if (request.callback != null)
        {
            final BitmapDrawable drawable = new BitmapDrawable(bitmap);
            request.callback.onImageLoaded(drawable);
        }
    }
}
