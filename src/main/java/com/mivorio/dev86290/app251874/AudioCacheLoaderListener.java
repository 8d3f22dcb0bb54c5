package com.mivorio.dev86290.app251874;

final class AudioCacheLoaderListener implements CacheListener {
   final AudioCacheService.AudioCacheLoaderReceiver receiver;

   AudioCacheLoaderListener(AudioCacheService.AudioCacheLoaderReceiver receiver) {
      this.receiver = receiver;
   }

   @Override
   public final void onStatusChanged(String key, CacheStatus status) {
      // Same order as the service listener: broadcast the change, then forward to
      // listener if set.
      this.receiver.service.broadcastStatusChange(key, status);
      if(this.receiver.service.listener != null) {
         this.receiver.service.listener.onStatusChanged(key, status);
      }

   }
}
