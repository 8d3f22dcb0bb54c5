/*
 * Receives audio focus changes; mayDuck tells whether lowering the volume is enough.
 */
package com.mivorio.dev86290.app251874;

public interface AudioFocusCallback {
   void onFocusGained();

   void onFocusLost(boolean mayDuck);
}
