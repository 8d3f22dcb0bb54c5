/*
 * Carries a drawable loaded by LoaderRunnable over to the handler's thread and gives it to the
 * request's target there; a null target drops it.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.drawable.Drawable;

final class DeliverDrawableRunnable implements Runnable {
   final LoaderRunnable loaderRunnable;
   final LoadRequest request;
   final Drawable drawable;

   DeliverDrawableRunnable(LoaderRunnable loaderRunnable, LoadRequest request, Drawable drawable) {
      this.loaderRunnable = loaderRunnable;
      this.request = request;
      this.drawable = drawable;
   }

   @Override
   public final void run() {
      if(this.request.target != null) {
         this.request.target.onDrawableLoaded(this.drawable);
      }

   }
}
