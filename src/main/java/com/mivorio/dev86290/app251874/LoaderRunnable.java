/*
 * Drains ImageLoader's request queue on a worker thread, oldest first. Each index is turned into a
 * drawable from the cache or from the icon TypedArray, and delivery runnables are posted to the
 * loader's handler.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

final class LoaderRunnable implements Runnable {
   final ImageLoader loader;

   LoaderRunnable(ImageLoader loader) {
      this.loader = loader;
   }

   @Override
   public final void run() {
      // ImageLoader.load adds requests under this same lock. An add therefore waits while a drain
      // runs, and two loader threads never drain at once.
      synchronized(this) {
         while(this.loader.requests.size() > 0) {
            LoadRequest request = (LoadRequest)this.loader.requests.remove(0);
            if(request != null) {
               // Serve from the cache when the drawable is already there
               if(this.loader.cache.contains(request.index) && this.loader.cache.get(request.index) != null) {
                  this.loader.handler.post(new DeliverCachedDrawableRunnable(this, request));
                  continue;
               }

               Context context;
               if(this.loader.contextRef != null) {
                  context = (Context)this.loader.contextRef.get();
               } else {
                  context = null;
               }

               TypedArray icons;
               if(this.loader.iconsRef != null) {
                  icons = (TypedArray)this.loader.iconsRef.get();
               } else {
                  icons = null;
               }

               // An array that was collected or never obtained is obtained again, as long as the
               // context is still alive.
               if(icons == null && context != null) {
                  this.loader.reloadIcons(context.getResources());
                  if(this.loader.iconsRef != null) {
                     icons = (TypedArray)this.loader.iconsRef.get();
                  }
               }

               // A request that fails any check is dropped with no delivery. For example, with 40
               // icons an index of 40 or -1 is skipped.
               if(context != null && icons != null && request != null && request.index >= 0 && request.index < 16777215 && request.index < icons.length()) {
                  try {
                     Drawable drawable = icons.getDrawable(request.index);
                     if(drawable != null) {
                        // Caching before posting lets later requests for the same index take the
                        // cache path.
                        this.loader.cache.put(request.index, drawable);
                        this.loader.handler.post(new DeliverDrawableRunnable(this, request, drawable));
                     }
                  } catch (Resources.NotFoundException e) {
                     // A missing resource also drops the request with no delivery.
                     ;
                  }
               }
            }
         }
      }
   }
}
