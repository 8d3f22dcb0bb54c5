/*
 * AudioService sets liveStream for each source; isSupported is true only for SEEK_TO when
 * liveStream is false.
 */
package com.mivorio.dev86290.app251874;

import android.media.MediaPlayer;

/** The audio service's MediaPlayer, which knows what the loaded source allows. */
final class AudioPlayer extends MediaPlayer {
   /** A live stream has no fixed position to seek to. */
   boolean liveStream;

   boolean isSupported(PlayerCommand command) {
      return command == PlayerCommand.SEEK_TO && !this.liveStream;
   }
}
