/*
 * AudioService sets these values from requestAudioFocus and from its focus callbacks.
 */
package com.mivorio.dev86290.app251874;

/** Whether the audio service holds audio focus, or lost it with or without leave to duck. */
enum AudioFocusState {
   NoFocusNoDuck, NoFocusCanDuck, Focused
}
