/*
 * Per-key store for cached items: progress, status, cached flag, file name and path, source URL, a
 * storage path and one listener for status changes.
 */
package com.mivorio.dev86290.app251874;

public interface CacheStore {
   CacheItem getItem(String key);

   String getPath();

   void setListener(CacheListener listener);

   void setProgress(String key, int progress);

   void update(String key, int progress, CacheStatus status);

   void setStatus(String key, CacheStatus status);

   void setFileName(String key, String url);

   void setCached(String key, boolean cached);

   boolean isCached(String key);

   boolean contains(String key);

   int getProgress(String key);

   CacheStatus getStatus(String key);

   String getFilePath(String key);

   String getFileName(String key);

   String getUrl(String key);
}
