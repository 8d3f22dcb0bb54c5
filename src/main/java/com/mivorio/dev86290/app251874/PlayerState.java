/*
 * The four player states; PlaylistAdapter hides a row's mark only for Stopped.
 */
package com.mivorio.dev86290.app251874;

/** State of the audio player, as a playlist and the audio service report it. */
public enum PlayerState {
    Stopped,
    Preparing,
    Playing,
    Paused
}
