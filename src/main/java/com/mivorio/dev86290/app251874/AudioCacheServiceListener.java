package com.mivorio.dev86290.app251874;

final class AudioCacheServiceListener implements CacheListener {
   final AudioCacheService service;

   AudioCacheServiceListener(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public final void onStatusChanged(String key, CacheStatus status) {
      // The change is broadcast first, then the optional outside listener is told.
      this.service.broadcastStatusChange(key, status);
      if(this.service.listener != null) {
         this.service.listener.onStatusChanged(key, status);
      }

   }
}
