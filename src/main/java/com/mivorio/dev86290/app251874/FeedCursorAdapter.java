/*
 * Extends RSSEntryAdapter only to load thumbnails through one static Volley ImageLoader. The
 * request's ImageContainer is kept in the ImageView's tag, so it can be cancelled when the view is
 * bound to another row. setImageLoader must be called before any row with a thumb URL binds.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.database.Cursor;
import android.widget.ImageView;

import com.android.volley.toolbox.ImageLoader;

/** The photo grid's rows: each entry's thumb comes through the Volley ImageLoader the screen sets. */
public class FeedCursorAdapter extends RSSEntryAdapter
{
    /**
     * Static, so one loader serves every adapter instance and the last one set wins.
     */
    private static ImageLoader imageLoader;

    public FeedCursorAdapter(Context context, Cursor cursor, int layoutId)
    {
        super(context, cursor, null, layoutId, (byte) 0);
    }

    public static void setImageLoader(ImageLoader loader)
    {
        imageLoader = loader;
    }

    /** A recycled view's request is cancelled first, so it never shows the previous entry's photo. */
    @Override
    protected void loadThumbnail(ImageView imageView, Cursor cursor)
    {
        if (imageView.getTag() instanceof ImageLoader.ImageContainer)
            ((ImageLoader.ImageContainer) imageView.getTag()).cancelRequest();
        // The tag is cleared before a new request, so a row with an empty URL leaves no stale
        // container to cancel later.
        imageView.setTag(null);
        final String url = cursor.getString(thumbColumn);
        if (url == null || url.length() == 0)
            imageView.setImageResource(R.drawable.rss_feed_default);
        else
            imageView.setTag(imageLoader.get(url, ImageLoader.getImageListener(imageView,
                    R.drawable.rss_feed_default, R.drawable.rss_feed_default)));
    }
}
