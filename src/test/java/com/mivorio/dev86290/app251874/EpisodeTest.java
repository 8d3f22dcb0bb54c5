/*
 * Tests the Podcast4503_Episode screen against real AudioCacheService and AudioService instances
 * bound through the shadow application. Its play and pause buttons only start services, so the
 * test hands the recorded intents to onStartCommand itself. open launches the screen for a track
 * index and clears the started-service log, so later checks see only intents from clicks.
 * dragToMiddle touches down and up at the centre of the seek bar's track, which seeks the playing
 * episode and writes the position to the cache.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class EpisodeTest {
   private static final String A = "http://127.0.0.1:9/a.mp3", B = "http://127.0.0.1:9/b.mp3";
   private final Application app = RuntimeEnvironment.getApplication();

   private Podcast4503_Episode open(int index) {
      Podcast4503_Episode episode = Robolectric.buildActivity(Podcast4503_Episode.class,
            new Intent(app, Podcast4503_Episode.class).putExtra("TRACK_INDEX", index)).setup().get();
      shadowOf(Looper.getMainLooper()).idle();
      shadowOf(app).clearStartedServices();
      return episode;
   }

   private static String text(Podcast4503_Episode episode, int id) {
      return ((TextView) episode.findViewById(id)).getText().toString();
   }

   /** Drags the seek bar to its middle as a finger would. */
   private static void dragToMiddle(Podcast4503_Episode episode) {
      SeekBar bar = (SeekBar) episode.findViewById(R.id.seek_bar);
      // The point is midway between the paddings, so on a bar whose max is 60000 the drop maps to
      // 30000.
      float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
      for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
         bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, bar.getHeight() / 2f, 0));
      }
      shadowOf(Looper.getMainLooper()).idle();
   }

   private <T extends android.app.Service> T bound(Class<T> type) {
      T service = Robolectric.buildService(type).create().get();
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
            new ComponentName(app, type), service.onBind(null));
      return service;
   }

   @Test
   public void episodeShowsItsTrackPlaysItAndTheSeekBarSeeksAndStoresThePosition() {
      for (String url : new String[] {A, B}) {
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
      }
      AudioCacheService cache = bound(AudioCacheService.class);
      AudioService audio = bound(AudioService.class);
      Podcast4503_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder("p/list", "list").addTracks(
            new String[] {A, B}, new String[] {"A", "B"}, new String[] {"About A", "About B"},
            new String[] {"URI", "URI"}).build());
      Podcast4503_Episode b = open(1);
      assertEquals("B", text(b, R.id.episode_title));
      assertEquals("About B", text(b, R.id.episode_description));

      b.findViewById(R.id.play).performClick();
      Intent play = shadowOf(app).getNextStartedService();
      assertEquals(audio.getPlayAction(), play.getAction());
      assertEquals(1, play.getIntExtra(AudioService.EXTRA_TRACK_INDEX, -1));
      audio.onStartCommand(play, 0, 1);
      // 3000 ms of looper time lets the seek bar take the player's 60000 ms duration as its max
      // and advance to at least 2000.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
      assertEquals(B, audio.getCurrentItem().getPath());
      SeekBar bar = (SeekBar) b.findViewById(R.id.seek_bar);
      assertEquals(60000, bar.getMax());
      assertTrue(bar.getProgress() >= 2000);

      dragToMiddle(b);
      // The drag seeks the player and stores the same 30000 in the cache, and the elapsed time
      // shows as 0:30.
      assertEquals(30000, audio.getPosition());
      assertEquals(30000, cache.getProgress(B));
      assertEquals("0:30", text(b, R.id.time_current));

      // Another episode's seek bar, whose range is not known, takes no drag; its pause leaves the playing one alone.
      cache.setProgress(A, 7000);
      Podcast4503_Episode a = open(0);
      dragToMiddle(a);
      // A's stored progress is untouched by the drag, and B keeps playing from 30000 or later.
      assertEquals(7000, cache.getProgress(A));
      assertTrue(audio.getPosition() >= 30000);
      a.findViewById(R.id.pause).performClick();
      // Pausing an episode that is not the one playing starts no service.
      assertNull(shadowOf(app).getNextStartedService());
      b.findViewById(R.id.pause).performClick();
      assertEquals(audio.getPauseAction(), shadowOf(app).getNextStartedService().getAction());
      a.findViewById(R.id.play).performClick();
      // Playing A resumes from its stored 7000.
      audio.onStartCommand(shadowOf(app).getNextStartedService(), 0, 2);
      shadowOf(Looper.getMainLooper()).idle();
      assertEquals(7000, audio.getPosition());
   }
}
