/*
 * Defers AudioService.stop for one item id until run, so the call can be posted wherever a
 * Runnable is accepted.
 */
package com.mivorio.dev86290.app251874;

final class AudioServiceStopRunnable implements Runnable {
   final AudioService service;
   final String itemId;

   AudioServiceStopRunnable(AudioService service, String itemId) {
      this.service = service;
      this.itemId = itemId;
   }

   @Override
   public final void run() {
      this.service.stop(this.itemId);
   }
}
