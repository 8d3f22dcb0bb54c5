/*
 * Three repeat settings, read by the playlist's navigation.
 */
package com.mivorio.dev86290.app251874;

/** What Playlist.moveToNext/moveToPrevious do at the ends and when a track completes. */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
