package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.media.AudioManager;

public final class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
   AudioManager audioManager;
   AudioFocusCallback callback;

   public AudioFocusHelper(Context context, AudioFocusCallback callback) {
      // "audio" is Context.AUDIO_SERVICE.
      this.audioManager = (AudioManager)context.getSystemService("audio");
      this.callback = callback;
   }

   public final boolean abandonFocus() {
      boolean granted;
      // 1 is AUDIOFOCUS_REQUEST_GRANTED; any other result returns false.
      if(1 == this.audioManager.abandonAudioFocus(this)) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   /**
    * durationHint is passed through as the focus gain type.
    */
   public final boolean requestFocus(int durationHint) {
      boolean granted;
      // Stream 3 is STREAM_MUSIC
      if(1 == this.audioManager.requestAudioFocus(this, 3, durationHint)) {
         granted = true;
      } else {
         granted = false;
      }

      return granted;
   }

   @Override
   public final void onAudioFocusChange(int focusChange) {
      if(this.callback != null) {
         switch(focusChange) {
         // -3 is a loss that allows ducking, so the callback may lower the volume instead of
         // pausing. -2 (transient) and -1 (permanent) both report no ducking, and 1 is a gain.
         case -3:
            this.callback.onFocusLost(true);
            break;
         case -2:
         case -1:
            this.callback.onFocusLost(false);
            break;
         case 1:
            this.callback.onFocusGained();
            break;
         default:
            break;
         }
      }

   }
}
