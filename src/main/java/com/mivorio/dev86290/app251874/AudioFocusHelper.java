/*
 * Requests and gives up audio focus for the music stream, registering itself as the focus
 * listener. It turns the system's focus changes into AudioFocusCallback calls.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
   AudioManager audioManager;
   AudioFocusCallback callback;

   public AudioFocusHelper(Context context, AudioFocusCallback callback) {
      // The AudioManager is looked up once here and reused by every request and abandon call.
      this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
      this.callback = callback;
   }

   public final boolean abandonFocus() {
      boolean granted;
      // Any result other than AUDIOFOCUS_REQUEST_GRANTED returns false.
      if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this)) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   /**
    * durationHint goes straight to the system, for example AudioManager.AUDIOFOCUS_GAIN. The
    * result is true only when the request is granted, and this same object is the listener that
    * abandonFocus later removes.
    */
   public final boolean requestFocus(int durationHint) {
      boolean granted;
      if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, durationHint)) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   @Override
   public final void onAudioFocusChange(int focusChange) {
      // With no callback set, every focus change is ignored.
      if(this.callback != null) {
         switch(focusChange) {
         // A loss that allows ducking lets the callback lower the volume instead of pausing.
         // Transient and permanent losses both report no ducking.
         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
            this.callback.onFocusLost(true);
            break;
         case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
         case AudioManager.AUDIOFOCUS_LOSS:
            this.callback.onFocusLost(false);
            break;
         case AudioManager.AUDIOFOCUS_GAIN:
            this.callback.onFocusGained();
            break;
         // Any other code, such as one of the transient gain kinds, lands here and produces no
         // callback.
         default:
            break;
         }
      }

   }
}
