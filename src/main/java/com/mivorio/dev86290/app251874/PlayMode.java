/*
 * Enum choosing between playing a remote episode directly and fetching it first.
 */
package com.mivorio.dev86290.app251874;

/** How a remote episode is played: streamed, or downloaded first. */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
