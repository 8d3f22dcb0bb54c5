/*
 * Covers queueing, downloading and playback states, plus the cancelled and error outcomes.
 */
package com.mivorio.dev86290.app251874;

/** Download and playback state of one episode's cache entry. */
public enum CacheStatus {
   NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
}
