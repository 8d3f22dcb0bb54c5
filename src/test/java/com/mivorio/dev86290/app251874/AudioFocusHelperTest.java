/*
 * Checks that AudioFocusHelper turns focus changes into AudioFocusCallback calls: a duckable
 * transient loss reports duck, other losses report lost, a gain reports gain, and the code 2 adds
 * no call, as the expected list shows.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioManager;
import org.robolectric.RuntimeEnvironment;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudioFocusHelperTest {
   @Test
   public void focusChangesReachTheCallbackAsLossDuckOrGain() {
      final List<String> calls = new ArrayList<>();
      AudioFocusHelper helper = new AudioFocusHelper(RuntimeEnvironment.getApplication(),
            new AudioFocusCallback() {
               public void onFocusGained() { calls.add("gain"); }
               public void onFocusLost(boolean mayDuck) { calls.add(mayDuck ? "duck" : "lost"); }
            });
      // The request must succeed before any change is fed in; the changes are then passed straight
      // to the listener method.
      assertTrue(helper.requestFocus(AudioManager.AUDIOFOCUS_GAIN));
      helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
      helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
      helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
      helper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
      helper.onAudioFocusChange(2);
      assertEquals(List.of("duck", "lost", "lost", "gain"), calls);
   }
}
