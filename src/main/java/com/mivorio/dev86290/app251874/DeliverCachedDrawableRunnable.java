/*
 * Posted to the loader's handler when a request hits the cache. It reads the drawable from the
 * cache at run time rather than carrying one.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.drawable.Drawable;

final class DeliverCachedDrawableRunnable implements Runnable {
   final LoaderRunnable loaderRunnable;
   final LoadRequest request;

   DeliverCachedDrawableRunnable(LoaderRunnable loaderRunnable, LoadRequest request) {
      this.loaderRunnable = loaderRunnable;
      this.request = request;
   }

   @Override
   public final void run() {
      // Nothing is delivered if the request has no target or the cache no longer yields a drawable
      // for the index.
      if(this.request.target != null) {
         Drawable drawable = this.loaderRunnable.loader.cache.get(this.request.index);
         if(drawable != null) {
            this.request.target.onDrawableLoaded(drawable);
         }
      }

   }
}
