package com.mivorio.dev86290.app251874;

final class AudioCacheServiceListener implements CacheListener {
   final AudioCacheService service;

   AudioCacheServiceListener(AudioCacheService service) {
      this.service = service;
   }

   @Override
   public final void onStatusChanged(String key, CacheStatus status) {
      // The service's own state is updated first, then the optional outside listener is told.
      this.service.updateStatus(key, status);
      if(this.service.statusListener != null) {
         this.service.statusListener.onStatusChanged(key, status);
      }

   }
}
