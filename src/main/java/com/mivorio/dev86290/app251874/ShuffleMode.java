/*
 * Two order settings for a playlist: in order or shuffled.
 */
package com.mivorio.dev86290.app251874;

/** A playlist's order setting (the shuffle box is disabled by Podcast4503's own flag). */
public enum ShuffleMode {
    SEQUENTIAL,
    SHUFFLE
}
