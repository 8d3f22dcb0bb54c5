/*
 * Names the two ways a playlist can be kept up to date.
 */
package com.mivorio.dev86290.app251874;

/** Whether a playlist is refreshed only on request or on its own. */
public enum PlaylistUpdateMode {
    MANUAL,
    AUTOMATIC
}
