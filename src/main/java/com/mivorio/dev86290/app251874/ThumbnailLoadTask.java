/*
 * Decodes an entry's thumbnail through the adapter's ContentResolver on a background thread. On
 * the UI thread it then stores the bitmap in RSSEntryAdapter's shared soft-reference cache and
 * shows it. The ImageView is held weakly and is updated only if its tag is still this task; a
 * recycled view that started a newer load is left untouched. A failed decode shows the default
 * feed icon.
 */
package com.mivorio.dev86290.app251874;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask
{
	final RSSEntryAdapter adapter;

	/**
	 * Weak, so a discarded list row can be garbage collected while the load runs.
	 */
	private final WeakReference imageViewRef;
	/**
	 * Set in the background and read in onPostExecute; AsyncTask makes the background result
	 * visible to that UI-thread callback.
	 */
	private Uri uri;
	
	public ThumbnailLoadTask(RSSEntryAdapter adapter, ImageView imageView) {
		this.adapter = adapter;
		this.imageViewRef = new WeakReference(imageView);
    }
	
    private Bitmap decodeThumbnail(Uri... uris) {
        Bitmap result = null;
        // uris comes from the execute() call: uris[0] is the entry's content Uri.
        uri = uris[0];
        try {
            ContentResolver cr = this.adapter.context.getContentResolver();
            InputStream is = cr.openInputStream(uri);
            // Any failure to open or decode the stream leaves the result null, which onPostExecute
            // turns into the default icon.
            BufferedInputStream bis = new BufferedInputStream(is, 4096);

            result = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();
        } catch (Exception e) {
        }
        return result;
    }

    @Override
	protected final Object doInBackground(Object[] uris) {
        return decodeThumbnail((Uri[])uris);
    }

    @Override
    protected final void onPostExecute(Object oResult) {
        Bitmap result = (Bitmap)oResult;
        if (result != null) {
            // The bitmap is cached even if the view has moved on, so the next bind of this entry
            // skips the load.
            RSSEntryAdapter.imageCache.put(uri.toString(), new SoftReference<Bitmap>(result));
        }

        if (imageViewRef != null) {
            ImageView imageView = (ImageView)imageViewRef.get();
            if (imageView != null) {
                // Only the task that the view still carries as its tag may set the image, and it
                // clears the tag when done.
                if (this == (ThumbnailLoadTask) imageView.getTag()) {
                	if (result != null) {
                        imageView.setImageBitmap(result);
                	}
                	else {
                		imageView.setImageResource(R.drawable.rss_feed_default);
                	}
                    imageView.setTag(null);
                }
            }
        }
    }
}
