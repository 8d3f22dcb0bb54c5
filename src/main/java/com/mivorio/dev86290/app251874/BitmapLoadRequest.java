/*
 * Holds a URL and its callback. The request is tied to the loader whose queue holds it and whose
 * handler delivers the result.
 */
package com.mivorio.dev86290.app251874;

/**
 * One queued image load with its callback.
 */
final class BitmapLoadRequest
{
    public String url;
    public ImageLoadCallback callback;

    /*package*/ final AsyncImageLoader owner;

    BitmapLoadRequest(AsyncImageLoader owner)
    {
        this.owner = owner;
    }
}
