/*
 * Drives AudioService and SoundboardService by passing their action intents to onStartCommand and
 * advancing the main looper's clock, which moves the shadow MediaPlayer's position and fires
 * completion. setUp registers 60-second media for two loopback URLs and binds a real
 * AudioCacheService, so the status and progress the player writes can be read back. start builds a
 * service, idles, then sets the playlist; play builds a play intent with a track index and an
 * optional seek position. The live-stream test serves a raw ICY response from a socket to check
 * how stream titles are read.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
   /**
    * These URLs are given media info in setUp, with a duration of 60000 ms and no preparation
    * delay.
    */
   private static final String A = "http://127.0.0.1:9/a.mp3", B = "http://127.0.0.1:9/b.mp3";
   private Application app;
   private AudioCacheService cacheService;

   @Before
   public void setUp() {
      app = RuntimeEnvironment.getApplication();
      for (String url : new String[] {A, B}) {
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
      }
      cacheService = Robolectric.buildService(AudioCacheService.class).create().get();
      // Binding to the cache intent hands back this cacheService's binder, so the player reads and
      // writes this same instance.
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
            new ComponentName(app, AudioCacheService.class), cacheService.onBind(null));
   }

   private <T extends AudioService> T start(Class<T> type, Playlist playlist) {
      T service = Robolectric.buildService(type).create().get();
      // Idling runs the work posted during creation before the playlist is set.
      idle();
      service.setPlaylist(playlist);
      return service;
   }

   private static Playlist playlist(String... types) {
      // A single type gives a one-track playlist of A; otherwise A and B. The title and
      // description arrays stay two long.
      String[] urls = types.length == 1 ? new String[] {A} : new String[] {A, B};
      return new PlaylistBuilder("p/list", "list").addTracks(urls, new String[] {"A", "B"}, new String[] {"", ""}, types)
            .build();
   }

   private static void idle() {
      shadowOf(Looper.getMainLooper()).idle();
   }

   private static Intent play(AudioService service, int index, int seekTo) {
      Intent intent = new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, index);
      // A negative seekTo leaves out EXTRA_SEEK_TO, so playback starts without a seek.
      return seekTo < 0 ? intent : intent.putExtra(AudioService.EXTRA_SEEK_TO, seekTo);
   }

   @Test
   public void playPauseAndResumeKeepStateAndPositionInTheCache() {
      AudioService service = start(AudioService.class, playlist("URI", "URI"));
      // Index 1 selects B, which is streamed and marked STREAMING in the cache.
      service.onStartCommand(play(service, 1, -1), 0, 1);
      idle();
      assertEquals(PlayerState.Playing, service.getPlayerState());
      assertEquals(1, service.getPlaylist().getCurrentIndex());
      assertTrue(service.isStreaming());
      assertEquals(CacheStatus.STREAMING, cacheService.getStatus(B));
      // Takes the last STATE_CHANGED broadcast, which must report Playing.
      Intent state = shadowOf(app).getBroadcastIntents().stream()
            .filter(i -> AudioService.STATE_CHANGED.equals(i.getAction())).reduce((a, b) -> b).get();
      assertEquals("Playing", state.getStringExtra(AudioService.PREFIX + "extra.STATE"));
      NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
      assertEquals("B", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());

      // Advancing 5000 ms of playback means the pause must store a progress of at least 5000.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
      service.onStartCommand(new Intent(service.getPauseAction()), 0, 2);
      int stored = cacheService.getProgress(B);
      assertTrue(stored >= 5000);
      assertEquals(CacheStatus.PAUSED, cacheService.getStatus(B));
      // A pause keeps the service running; a stop stops it and clears the notification.
      assertFalse(shadowOf(service).isStoppedBySelf());
      service.onStartCommand(new Intent(service.getStopAction()), 0, 3);
      assertEquals(PlayerState.Stopped, service.getPlayerState());
      assertTrue(shadowOf(service).isStoppedBySelf());
      assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

      // Playing again with the stored position as the seek must resume exactly there.
      service.onStartCommand(play(service, 1, stored), 0, 4);
      idle();
      assertEquals(stored, service.getPosition());
   }

   @Test
   public void completionFollowsTheRepeatMode() {
      AudioService service = start(AudioService.class, playlist("URI", "URI"));
      service.setRepeatMode(RepeatMode.ONE_TRACK);
      service.onStartCommand(play(service, 1, -1), 0, 1);
      idle();
      // Advancing 60001 ms passes the 60000 ms duration, so completion fires; ONE_TRACK replays
      // index 1.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60001));
      idle();
      assertEquals(1, service.getCurrentIndex());
      assertEquals(PlayerState.Playing, service.getPlayerState());

      // With ALL_TRACKS, completing the last track (index 1) wraps to 0, and B's cache entry
      // becomes STOPPED with its progress reset to 0.
      service.setRepeatMode(RepeatMode.ALL_TRACKS);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60001));
      idle();
      assertEquals(0, service.getCurrentIndex());
      assertEquals(PlayerState.Playing, service.getPlayerState());
      assertEquals(CacheStatus.STOPPED, cacheService.getStatus(B));
      assertEquals(0, cacheService.getProgress(B));

      // The track left by next is stopped as a stop does, its position kept.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
      service.setRepeatMode(RepeatMode.OFF);
      // Next with repeat OFF moves from 0 to 1, leaving A STOPPED with its 5000 ms or more kept.
      service.onStartCommand(new Intent(service.getNextAction()), 0, 2);
      idle();
      assertEquals(1, service.getCurrentIndex());
      assertEquals(CacheStatus.STOPPED, cacheService.getStatus(A));
      assertTrue(cacheService.getProgress(A) >= 5000);
      // Completing the last track with repeat OFF stops playback and resets B's progress to 0.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60001));
      idle();
      assertEquals(PlayerState.Stopped, service.getPlayerState());
      assertEquals(0, cacheService.getProgress(B));
   }

   @Test
   public void focusLossPausesAndGainResumes() {
      AudioService service = start(AudioService.class, playlist("URI", "URI"));
      service.onStartCommand(play(service, 0, -1), 0, 1);
      idle();
      // A transient loss pauses and a gain resumes, but after an explicit pause a gain leaves the
      // player paused.
      service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
      assertEquals(PlayerState.Paused, service.getPlayerState());
      service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
      assertEquals(PlayerState.Playing, service.getPlayerState());
      service.onStartCommand(new Intent(service.getPauseAction()), 0, 2);
      service.audioFocusHelper.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
      assertEquals(PlayerState.Paused, service.getPlayerState());
   }

   @Test
   public void soundboardPlayWhilePlayingRestartsTheSound() {
      SoundboardService service = start(SoundboardService.class, playlist("URI"));
      Intent play = new Intent(service.getPlayAction()).putExtra(AudioService.EXTRA_TRACK_INDEX, 0);
      service.onStartCommand(play, 0, 1);
      idle();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
      assertTrue(service.getPosition() >= 3000);
      // The same play intent while playing restarts the sound at position 0.
      service.onStartCommand(play, 0, 2);
      idle();
      assertEquals(0, service.getPosition());
      assertEquals(PlayerState.Playing, service.getPlayerState());
      // These two actions change state only when the player is playing or paused respectively.
      service.onStartCommand(new Intent("com.mivorio.dev86290.app251874.soundboard.action.PAUSE_IF_PLAYING"), 0, 3);
      assertEquals(PlayerState.Paused, service.getPlayerState());
      service.onStartCommand(new Intent("com.mivorio.dev86290.app251874.soundboard.action.PLAY_IF_PAUSED"), 0, 4);
      assertEquals(PlayerState.Playing, service.getPlayerState());

      // The URL action plays the intent's data URI, so the player's data source becomes B.
      service.onStartCommand(new Intent("com.mivorio.dev86290.app251874.soundboard.action.URL", Uri.parse(B)), 0, 5);
      idle();
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
      assertEquals(PlayerState.Playing, service.getPlayerState());
      assertEquals(DataSource.toDataSource(B), shadowOf(service.player).getDataSource());
      service.onStartCommand(new Intent(service.getRewindAction()), 0, 6);
      idle();
      assertEquals(0, service.getPosition());
      service.onStartCommand(new Intent(service.getStopAction()), 0, 7);
      assertEquals(PlayerState.Stopped, service.getPlayerState());
   }

   @Test
   public void liveStreamTitleBecomesTheNowPlayingText() throws Exception {
      try (ServerSocket server = new ServerSocket(0)) {
         Thread icy = new Thread(() -> {
            try (Socket socket = server.accept(); OutputStream out = socket.getOutputStream()) {
               // The title fills the whole 32-byte block, up to its last byte.
               String meta = "StreamTitle='Band - Song 12345';";
               byte[] block = new byte[32];
               System.arraycopy(meta.getBytes(StandardCharsets.US_ASCII), 0, block, 0, meta.length());
               // icy-metaint 16 says a metadata length byte follows every 16 audio bytes.
               out.write(("HTTP/1.0 200 OK\r\nicy-name: Station\r\nicy-metaint: 16\r\n\r\n")
                     .getBytes(StandardCharsets.US_ASCII));
               out.write(new byte[16]);
               // The length byte counts 16-byte units, so 2 announces the 32-byte block that
               // follows.
               out.write(2);
               out.write(block);
               out.write(new byte[16]);
               // Shutting down output ends the stream, and the read holds the socket open until
               // the client closes its side.
               socket.shutdownOutput();
               socket.getInputStream().read();
            } catch (Exception ignored) {
            }
         });
         icy.start();
         String url = "http://127.0.0.1:" + server.getLocalPort() + "/live";
         // The live URL also needs media info so the shadow player can prepare it.
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(600000, 0));
         AudioService service = start(AudioService.class, new PlaylistBuilder("p/live", "live")
               .addTracks(new String[] {url}, new String[] {"Radio"}, new String[] {""}, new String[] {"stream"})
               .build());
         service.onStartCommand(play(service, 0, -1), 0, 1);
         // The title is parsed off the main thread, so the loop polls for up to 10 s of wall time,
         // idling to deliver posted updates.
         long end = System.currentTimeMillis() + 10000;
         while (!"Band - Song 12345".equals(service.getNowPlayingText()) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            idle();
         }
         assertEquals("Band - Song 12345", service.getNowPlayingText());
         assertTrue(shadowOf(app).getBroadcastIntents().stream()
               .anyMatch(i -> AudioService.NOW_PLAYING_TEXT_CHANGED.equals(i.getAction())));
         // The join is bounded so a server thread still blocked cannot hang the test.
         icy.join(5000);
      }
   }
}
