/*
 * Applies a loaded drawable to an ImageView only while the view's Integer tag still equals
 * expectedTag. The view is held through a SoftReference so a pending load does not keep it
 * reachable.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class ImageViewDrawableTarget implements DrawableTarget {
   private final SoftReference imageViewRef;
   private final int expectedTag;

   public ImageViewDrawableTarget(ImageView view, int expectedTag) {
      this.imageViewRef = new SoftReference(view);
      this.expectedTag = expectedTag;
   }

   @Override
   public final void onDrawableLoaded(Drawable drawable) {
      ImageView view = (ImageView)this.imageViewRef.get();
      if(view != null) {
         // Only apply the drawable if the view was not reused for another item
         Object tag = view.getTag();
         if(tag != null && tag instanceof Integer) {
            if(((Integer)tag).intValue() == this.expectedTag) {
               // Clearing the tag makes any later delivery for the same tag skip this view. For
               // example, a view tagged 5 with expectedTag 5 gets the image once, while a view
               // retagged to 8 ignores it.
               view.setTag(null);
               view.setImageDrawable(drawable);
            }

         }
      }
   }
}
