/*
 * A mutable record for one URL: its file name, download progress, status and downloaded flag.
 * There is also one shared placeholder instance, returned where a lookup finds nothing.
 */
package com.mivorio.dev86290.app251874;

/** One episode's entry in the AudioCacheMap; only the map changes it. */
public final class CacheItem {
   private static final CacheItem EMPTY = new CacheItem("");
   final String url;
   String fileName = "";
   int progress;
   CacheStatus status = CacheStatus.NONE;
   /**
    * This flag is kept apart from status; isDownloaded reports this flag, not whether status is
    * DOWNLOADED.
    */
   boolean cached;

   CacheItem(String url) {
      this.url = url;
   }

   public static CacheItem empty() {
      return EMPTY;
   }

   public boolean isDownloaded() {
      return this.cached;
   }

   public CacheStatus getStatus() {
      return this.status;
   }
}
