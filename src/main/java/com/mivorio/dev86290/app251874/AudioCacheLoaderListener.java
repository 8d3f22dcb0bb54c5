package com.mivorio.dev86290.app251874;

final class AudioCacheLoaderListener implements CacheListener {
   final AudioCacheService.AudioCacheLoaderReceiver receiver;

   AudioCacheLoaderListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void onStatusChanged(String key, CacheStatus status) {
      // Same order as the service listener: update the service state, then forward to
      // statusListener if set.
      this.receiver.service.updateStatus(key, status);
      if(this.receiver.service.statusListener != null) {
         this.receiver.service.statusListener.onStatusChanged(key, status);
      }

   }
}
