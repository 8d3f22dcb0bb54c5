/*
 * Defers AudioService.play for one item id until run, so the call can be posted wherever a
 * Runnable is accepted.
 */
package com.mivorio.dev86290.app251874;

final class AudioServicePlayRunnable implements Runnable {
   final AudioService service;
   final String itemId;

   AudioServicePlayRunnable(AudioService service, String itemId) {
      this.service = service;
      this.itemId = itemId;
   }

   @Override
   public final void run() {
      this.service.play(this.itemId);
   }
}
