/*
 * Returns the adapter's one shared transparent placeholder for any image source, so images in HTML
 * become blank drawables.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.drawable.Drawable;
import android.text.Html;

final class EmptyImageGetter implements Html.ImageGetter {
    @Override
    public final Drawable getDrawable(String source) {
        return RSSEntryAdapter.placeholderDrawable;
    }
}
