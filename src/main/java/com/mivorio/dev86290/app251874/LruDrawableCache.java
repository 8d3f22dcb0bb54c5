/*
 * DrawableCache backed by Picasso's LruCache of Bitmaps, keyed by the index as a decimal string
 * such as "7". Drawables go in as bitmaps, with non-bitmap drawables rendered first. They come out
 * as new BitmapDrawables built with the resources of a weakly held context.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruDrawableCache implements DrawableCache {
   private final LruCache cache;
   private WeakReference contextRef = null;

   public LruDrawableCache(Context context) {
      this.cache = new LruCache(context);
      this.contextRef = new WeakReference(context);
   }

   @Override
   public final Drawable get(int index) {
      // Each get wraps the bitmap in a new BitmapDrawable. If the context has been collected, the
      // result is null even though the bitmap is still cached.
      Bitmap bitmap = this.cache.get(Integer.toString(index));
      Resources resources;
      if(this.contextRef != null) {
         Context context = (Context)this.contextRef.get();
         if(context != null) {
            resources = context.getResources();
         } else {
            resources = null;
         }
      } else {
         resources = null;
      }

      Drawable drawable;
      if(bitmap != null && resources != null) {
         drawable = new BitmapDrawable(resources, bitmap);
      } else {
         drawable = null;
      }

      return drawable;
   }

   @Override
   public final void put(int index, Drawable drawable) {
      Bitmap bitmap;
      if(drawable instanceof BitmapDrawable) {
         // A BitmapDrawable's own bitmap is stored as is; if it is null, nothing is stored.
         bitmap = ((BitmapDrawable)drawable).getBitmap();
      } else {
         // Render other drawables into a bitmap of at least 1x1 pixels
         int width = drawable.getIntrinsicWidth();
         // Drawables with no intrinsic size report -1, as a plain ColorDrawable does, and are
         // drawn into a 1x1 bitmap.
         if(width <= 0) {
            width = 1;
         }

         int height = drawable.getIntrinsicHeight();
         if(height <= 0) {
            height = 1;
         }

         bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
         Canvas canvas = new Canvas(bitmap);
         // The bounds are set to the canvas size so the drawable fills the whole new bitmap.
         drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
         drawable.draw(canvas);
      }

      if(bitmap != null) {
         this.cache.set(Integer.toString(index), bitmap);
      }

   }

   @Override
   public final boolean contains(int index) {
      boolean found;
      // Checks the bitmap only and needs no context, so contains can be true while get returns
      // null.
      if(this.cache.get(Integer.toString(index)) != null) {
         found = true;
      } else {
         found = false;
      }

      return found;
   }
}
