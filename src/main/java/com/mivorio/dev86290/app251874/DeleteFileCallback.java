/*
 * Reacts to the outcome of deleting the cached file for one key.
 */
package com.mivorio.dev86290.app251874;

final class DeleteFileCallback implements ResultListener {
   final AudioCacheService service;
   final String key;
   final String fileName;

   DeleteFileCallback(AudioCacheService service, String key, String fileName) {
      this.service = service;
      this.key = key;
      this.fileName = fileName;
   }

   @Override
   public final void onResult(boolean success) {
      // On success the cache entry is marked not cached and READY before the deletion broadcast
      // goes out. On failure the cache is left as it was, and a localized error naming fileName is
      // broadcast instead.
      if(success) {
         this.service.cache.setCached(this.key, false);
         this.service.cache.setStatus(this.key, CacheStatus.READY);
         this.service.broadcastDeleted(this.key, this.fileName);
      } else {
         this.service.broadcastErrorMessage(this.key, this.service.getString(R.string.unable_to_delete_file, this.fileName));
      }

   }
}
