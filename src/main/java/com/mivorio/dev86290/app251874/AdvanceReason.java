/*
 * AudioService passes MANUAL when skipping and COMPLETED when a track ends.
 */
package com.mivorio.dev86290.app251874;

/** Why Playlist.moveToNext is called: a user step, or the current track came to its end. */
public enum AdvanceReason {
    MANUAL,
    COMPLETED
}
