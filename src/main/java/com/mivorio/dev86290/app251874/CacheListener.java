/*
 * Told, with the key, whenever a cache entry's status changes.
 */
package com.mivorio.dev86290.app251874;

public interface CacheListener {
   void onStatusChanged(String key, CacheStatus status);
}
