/*
 * One queued image request: the icon index and the target to notify.
 */
package com.mivorio.dev86290.app251874;

final class LoadRequest {
   final ImageLoader loader;
   public int index;
   public DrawableTarget target;

   LoadRequest(ImageLoader loader) {
      this.loader = loader;
   }
}
