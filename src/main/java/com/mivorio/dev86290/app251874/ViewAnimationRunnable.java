/*
 * Starts an animation on a view when run. The view is held weakly so a queued runnable does not
 * keep it alive.
 */
package com.mivorio.dev86290.app251874;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class ViewAnimationRunnable implements Runnable {
   private final Animation animation;
   private final WeakReference viewRef;

   public ViewAnimationRunnable(View view, Animation animation) {
      this.viewRef = new WeakReference(view);
      this.animation = animation;
   }

   @Override
   public final void run() {
      View view = (View)this.viewRef.get();
      Animation animation = this.animation;
      // A collected view, a null animation or a GONE view skips the start; an INVISIBLE view still
      // animates.
      if(view != null && animation != null && view.getVisibility() != View.GONE) {
         view.startAnimation(animation);
      }

   }
}
