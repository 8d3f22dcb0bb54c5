/*
 * Puts a loaded drawable into an ImageView held by soft reference, but only if the view still
 * exists and its tag is null or equals the expected tag ignoring case.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewCallback implements ImageLoadCallback
{
    private final SoftReference viewRef;
    private final String expectedTag;

    public ImageViewCallback(ImageView view, String expectedTag)
    {
        viewRef = new SoftReference(view);
        this.expectedTag = expectedTag;
    }

    @Override
    public final void onImageLoaded(Drawable drawable)
    {
        final ImageView view = (ImageView)viewRef.get();

        if (view != null)
        {
            final String tag = (String)view.getTag();
            // The tag check keeps a late result out of a view that has since been given another
            // tag; once the tag is cleared below, any later callback passes.
            if (tag == null || tag.equalsIgnoreCase(expectedTag))
            {
                view.setImageDrawable(drawable);
                view.setTag(null);
            }
        }
    }
}
