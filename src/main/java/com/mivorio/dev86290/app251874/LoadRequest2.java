package com.mivorio.dev86290.app251874;

/**
 * One queued image load with its callback.
 */
final class LoadRequest2
{
    public String url;
    public ImageLoadCallback callback;

    /*package*/ final AsyncImageLoader owner;

    LoadRequest2(AsyncImageLoader owner)
    {
        this.owner = owner;
    }
}
