/*
 * Drives the Podcast4503 list screen end to end under Robolectric, with the playlist manager,
 * audio cache service and audio service created directly and bound by intent so the activity talks
 * to these real instances. setUp clears the shared current playlist, gives every track file a
 * 60-second media info so ShadowMediaPlayer can prepare it, and wires the bindings. Each test
 * starts the screen and calls run() to deliver started services by hand. Helpers build row views,
 * read visible text, build and pick context-menu entries and send options-menu items. Assertions
 * look at the cache, the audio service, started intents and toasts.
 */
package com.mivorio.dev86290.app251874;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.Looper;
import android.preference.ListPreference;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SeekBar;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class Podcast4503Test {
   /**
    * Package prefix shared by the intent actions and extras, as in P + "audio.action.START".
    */
   private static final String P = "com.mivorio.dev86290.app251874.";
   private final Application app = RuntimeEnvironment.getApplication();
   /**
    * Last segment of each action the manager handled, in order, such as LOAD or EXPAND; tests
    * clear it between phases.
    */
   private final List<String> managerActions = new ArrayList<>();
   /**
    * Started-service intents other than the manager and audio service, such as FileDownloader
    * requests, kept for inspection rather than run.
    */
   private final List<Intent> otherServices = new ArrayList<>();
   private AudioCacheService cache;
   private AudioService audio;
   private Podcast4503_PlaylistManager manager;
   private String[] files, titles;

   /**
    * Makes the shadow application answer a bind for this action and component with binder, so
    * bindService in the app reaches the service instance built here.
    */
   private void bind(Class<?> service, String action, IBinder binder) {
      shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, service),
            new ComponentName(app, service), binder);
   }

   @Before
   public void setUp() {
      // The current playlist is static state, so it must be cleared or a list from an earlier test
      // would carry into this one.
      Podcast4503_PlaylistManager.setCurrentPlaylist(null);
      files = app.getResources().getStringArray(R.array.Podcast4503_track_files);
      titles = app.getResources().getStringArray(R.array.Podcast4503_track_titles);
      for (String file : files) {
         // MediaInfo(60000, 0) gives each track a 60-second duration and no preparation delay,
         // which is why the seek bar's max is 60000 later.
         ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(60000, 0));
      }
      cache = Robolectric.buildService(AudioCacheService.class).create().get();
      // The cache is registered twice, for an intent with no action and for its START action, so
      // either kind of bind resolves to the same binder.
      bind(AudioCacheService.class, null, cache.onBind(null));
      bind(AudioCacheService.class, P + "AudioCache.action.START", cache.onBind(null));
      audio = Robolectric.buildService(AudioService.class).create().get();
      bind(AudioService.class, P + "audio.action.START", audio.onBind(null));
      manager = Robolectric.buildService(Podcast4503_PlaylistManager.class).create().get();
   }

   /** Runs what the screen starts: the playlist manager's and audio service's intents; keeps the others. */
   private void run() {
      // Loops until no started service is left, idling the main looper first on each pass so
      // posted work can start more services; the manager and the audio service handle their
      // intents synchronously here.
      for (Intent intent; ; ) {
         ShadowLooper.idleMainLooper();
         if ((intent = shadowOf(app).getNextStartedService()) == null) {
            return;
         }
         String name = intent.getComponent().getClassName();
         if (name.endsWith("PlaylistManager")) {
            // Keeps only the text after the last dot, so an action ending in .LOAD is recorded as
            // LOAD.
            managerActions.add(intent.getAction().substring(intent.getAction().lastIndexOf('.') + 1));
            manager.onHandleIntent(intent);
         } else if (name.endsWith(".AudioService")) {
            audio.onStartCommand(intent, 0, 1);
         } else {
            otherServices.add(intent);
         }
      }
   }

   private Podcast4503 start() {
      Podcast4503 activity = Robolectric.buildActivity(Podcast4503.class).setup().get();
      run();
      return activity;
   }

   private View row(Podcast4503 activity, int position) {
      // Builds a fresh row view from the adapter instead of reading on-screen children, so it
      // reflects the adapter's current data.
      return activity.getListAdapter().getView(position, null, activity.getListView());
   }

   private static String text(View view, int id) {
      TextView text = view.findViewById(id);
      // Returns null for a view that is not VISIBLE, so assertNull checks that a field is hidden.
      return text.getVisibility() == View.VISIBLE ? text.getText().toString() : null;
   }

   private static ContextMenuBuilder menu(Podcast4503 activity, int position) {
      ContextMenuBuilder menu = new ContextMenuBuilder(activity);
      // The menu info carries the position as both position and id, with no target view.
      activity.onCreateContextMenu(menu, activity.getListView(),
            new AdapterView.AdapterContextMenuInfo(null, position, position));
      return menu;
   }

   private static List<String> entries(Podcast4503 activity, int position) {
      ContextMenuBuilder menu = menu(activity, position);
      List<String> titles = new ArrayList<>();
      for (int i = 0; i < menu.size(); i++) {
         titles.add(menu.getItem(i).getTitle().toString());
      }
      return titles;
   }

   private void select(Podcast4503 activity, int position, String title) {
      ContextMenuBuilder menu = menu(activity, position);
      for (int i = 0; i < menu.size(); i++) {
         // Acts on every entry whose title matches, then pumps services so the intents it started
         // are handled.
         if (menu.getItem(i).getTitle().toString().equals(title)) {
            activity.onContextItemSelected(menu.getItem(i));
         }
      }
      run();
   }

   private static void option(Podcast4503 activity, int id) {
      activity.onOptionsItemSelected(new MenuItemWrapper(new RoboMenuItem(id)));
      // Idles the main looper so work posted by the option runs before the caller asserts.
      ShadowLooper.idleMainLooper();
   }

   @Test
   public void firstStartExpandsTheArraysAndSavesThemALaterStartLoadsTheFile() {
      // On the first start there is no saved status yet, so the manager runs LOAD and then EXPAND
      // on the resource arrays and ends in SAVED.
      ActivityController<Podcast4503> first = Robolectric.buildActivity(Podcast4503.class).setup();
      run();
      assertEquals(asList("LOAD", "EXPAND"), managerActions);
      assertEquals(CacheState.SAVED, Podcast4503_PlaylistManager.readStatus(app));
      ListAdapter adapter = first.get().getListAdapter();
      assertEquals(files.length, adapter.getCount());
      View row = row(first.get(), 1);
      assertEquals(titles[1], text(row, R.id.title));
      assertEquals(app.getResources().getStringArray(R.array.Podcast4503_track_descriptions)[1],
            text(row, R.id.description));
      first.pause().stop().destroy();
      run();

      managerActions.clear();
      // The second start finds the saved status, so LOAD runs and EXPAND does not, and the rows
      // still match the arrays.
      Podcast4503 second = start();
      assertEquals("LOAD", managerActions.get(0));
      assertFalse(managerActions.contains("EXPAND"));
      assertEquals(files.length, second.getListAdapter().getCount());
      assertEquals(titles[3], text(row(second, 3), R.id.title));

      managerActions.clear();
      // Refresh runs EXPAND alone and keeps the same track count.
      option(second, R.id.refresh);
      run();
      assertEquals(asList("EXPAND"), managerActions);
      assertEquals(files.length, second.getListAdapter().getCount());
   }

   @Test
   public void contextMenuFollowsEachRowsStateAndEachEntryActs() throws Exception {
      Podcast4503 a = start();
      // An untouched row offers download, stream and info entries; the menu changes below as the
      // cache state of the row changes.
      assertEquals(asList("Download and play", "Download", "Stream", "Share", "Track info"), entries(a, 0));
      select(a, 0, "Download");
      assertEquals(CacheStatus.QUEUED, cache.getStatus(files[0]));
      // The last kept intent is the download request, addressed to FileDownloader with the track's
      // source as FROM_URI.
      Intent download = otherServices.get(otherServices.size() - 1);
      assertEquals(FileDownloader.class.getName(), download.getComponent().getClassName());
      assertEquals(files[0], download.getStringExtra(P + "extra.FROM_URI"));
      assertEquals(app.getString(R.string.download_queued), text(row(a, 0), R.id.download));

      cache.setStatus(files[0], CacheStatus.DOWNLOADING);
      // While a track is downloading, only cancel, share and info remain, and cancel sends the
      // FileDownloader CANCEL action.
      assertEquals(asList("Cancel download", "Share", "Track info"), entries(a, 0));
      select(a, 0, "Cancel download");
      assertEquals(P + "FileDownloader.action.CANCEL", otherServices.get(otherServices.size() - 1).getAction());

      cache.setCached(files[2], true);
      cache.setProgress(files[2], 5000);
      // A cached track with saved progress offers play, rewind and delete, and rewind resets its
      // progress to 0.
      assertEquals(asList("Play", "Rewind", "Delete download", "Share", "Track info"), entries(a, 2));
      assertEquals(app.getString(R.string.downloaded), text(row(a, 2), R.id.download));
      select(a, 2, "Rewind");
      assertEquals(0, cache.getProgress(files[2]));
      // A downloaded episode plays from its file, also when the playlist arrived after the services bound.
      cache.setFileName(files[2], "episode-1.mp3");
      // getFilePath builds the path from the file name just set; a real empty file is created
      // there and given media info so the player can prepare it.
      File saved = new File(cache.getFilePath(files[2]));
      saved.getParentFile().mkdirs();
      assertTrue(saved.createNewFile());
      ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
      select(a, 2, "Play");
      assertEquals(PlayerState.Playing, audio.getPlayerState());
      // Playing from the saved file means the audio service is not streaming.
      assertFalse(audio.isStreaming());
      assertTrue(saved.delete());
      cache.setFileName(files[2], files[2]);
      select(a, 2, "Delete download");
      assertFalse(cache.isCached(files[2]));

      // Streaming row 1 makes it current, so only its state indicator is visible.
      select(a, 1, "Stream");
      assertEquals(PlayerState.Playing, audio.getPlayerState());
      assertEquals(1, audio.getCurrentIndex());
      assertEquals(View.VISIBLE, row(a, 1).findViewById(R.id.state).getVisibility());
      assertEquals(View.GONE, row(a, 0).findViewById(R.id.state).getVisibility());
      // Five seconds of looper time lets playback run, and the menu then shows the entries for a
      // playing track.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      assertEquals(asList("Download", "Pause", "Stop", "Rewind", "Share", "Track info"), entries(a, 1));
      select(a, 1, "Rewind");
      // Rewind on the playing track resets both the player position and the stored progress.
      assertEquals(0, audio.getPosition());
      assertEquals(0, cache.getProgress(files[1]));
      select(a, 1, "Pause");
      assertEquals(PlayerState.Paused, audio.getPlayerState());
      cache.setStatus(files[0], CacheStatus.PLAYING);
      // files[2] is marked downloaded but its file was removed behind the app's back.
      cache.setCached(files[2], true);
      cache.setStatus(files[2], CacheStatus.DOWNLOADED);
      // The LOADED broadcast naming the cache file makes the activity start cacheRefreshTask.
      // Waiting on it shows PLAYING turned to STOPPED, PAUSED kept, and the downloaded track with
      // no file offering download and stream again.
      app.sendBroadcast(new Intent(P + "AudioCache.broadcast.LOADED").putExtra(P + "extra.FILENAME", "Podcast4503_cache.dat"));
      ShadowLooper.idleMainLooper();
      a.cacheRefreshTask.get(10, TimeUnit.SECONDS);
      assertEquals(CacheStatus.STOPPED, cache.getStatus(files[0]));
      assertEquals(CacheStatus.PAUSED, cache.getStatus(files[1]));
      assertTrue(entries(a, 2).containsAll(asList("Download", "Stream")));
      // The play button resumes the paused track 1, and next then moves to index 2.
      a.findViewById(R.id.play).performClick();
      run();
      assertEquals(PlayerState.Playing, audio.getPlayerState());
      a.findViewById(R.id.next).performClick();
      run();
      assertEquals(2, audio.getCurrentIndex());

      // With a current track, the option opens the episode screen with its index as TRACK_INDEX.
      option(a, R.id.goto_current_track);
      Intent episode = shadowOf(app).getNextStartedActivity();
      assertEquals(P + "Podcast4503_Episode", episode.getComponent().getClassName());
      assertEquals(2, episode.getIntExtra("TRACK_INDEX", -1));

      select(a, 0, "Share");
      Intent share = shadowOf(app).getNextStartedActivity();
      assertEquals(Intent.ACTION_SEND, share.getAction());
      // The share text joins a fixed lead-in, the title and the source path.
      assertEquals("Listening to " + titles[0] + " " + files[0], share.getStringExtra(Intent.EXTRA_TEXT));

      // Download and play: the episode starts when the cache reports it downloaded.
      select(a, 0, "Download and play");
      download = otherServices.get(otherServices.size() - 1);
      // Reports the download as finished and passes along the AUTOPLAY flag from the request, so
      // episode 0 starts playing.
      cache.broadcastDownloaded(files[0], "", download.getBooleanExtra(P + "extra.AUTOPLAY", false));
      run();
      assertEquals(0, audio.getCurrentIndex());
      assertEquals(PlayerState.Playing, audio.getPlayerState());
   }

   @Test
   public void controlBarAndOptionsPlayRepeatAndOpenTheEpisodeAndPreferences() {
      ActivityController<Podcast4503> list = Robolectric.buildActivity(Podcast4503.class).setup();
      run();
      Podcast4503 a = list.get();
      // Each click on the repeat box moves to the next mode of this cycle and shows the matching
      // toast.
      RepeatMode[] modes = {RepeatMode.ONE_TRACK, RepeatMode.ALL_TRACKS, RepeatMode.OFF};
      int[] messages = {R.string.repeating_current_song, R.string.repeating_all_songs, R.string.repeat_is_off};
      for (int i = 0; i < modes.length; i++) {
         a.findViewById(R.id.indicator_repeat_box).performClick();
         assertEquals(modes[i], a.playlist.getRepeatMode());
         assertEquals(app.getString(messages[i]), ShadowToast.getTextOfLatestToast());
      }
      option(a, R.id.repeat_mode_all);
      // The options menu stores the chosen mode by name under REPEAT_MODE in the
      // SoundBoardActivity preferences.
      assertEquals("ALL_TRACKS", app.getSharedPreferences(P + "SoundBoardActivity", 0).getString("REPEAT_MODE", null));
      option(a, R.id.goto_current_track);
      // Nothing is playing yet, so the option only shows a toast.
      assertEquals(app.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
      // Tapping row 2 opens the episode screen for that index.
      a.getListView().performItemClick(null, 2, 2);
      ShadowLooper.idleMainLooper();
      assertEquals(2, shadowOf(app).getNextStartedActivity().getIntExtra("TRACK_INDEX", -1));

      option(a, R.id.preferences);
      Intent preferences = shadowOf(app).getNextStartedActivity();
      assertEquals(PodcastPreferences.class.getName(), preferences.getComponent().getClassName());
      // The preference screen is built from the started intent; play mode starts at STREAM, and a
      // change is read back through getPlayMode.
      PodcastPreferences screen = Robolectric.buildActivity(PodcastPreferences.class, preferences).setup().get();
      ListPreference playMode = (ListPreference) screen.findPreference("play_mode");
      assertEquals("STREAM", playMode.getValue());
      playMode.setValue("DOWNLOAD");
      assertEquals(PlayMode.DOWNLOAD, PodcastPreferences.getPlayMode(app));

      // Play on a fresh list plays the first episode; the control bar shows its title and position, then a stream's title.
      assertEquals(app.getString(R.string.no_track), audio.getNowPlayingText());
      assertEquals(app.getString(R.string.no_track), text(a.findViewById(R.id.controls), R.id.track_title));
      a.findViewById(R.id.play).performClick();
      run();
      assertEquals(0, audio.getCurrentIndex());
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
      View bar = a.findViewById(R.id.controls);
      assertEquals(titles[0], text(bar, R.id.track_title));
      // Five seconds of playback shows as 0:05, and the seek bar takes its max from the 60-second
      // duration set in setUp.
      assertEquals("0:05", text(bar, R.id.time_current));
      SeekBar seekBar = (SeekBar) a.findViewById(R.id.seek_bar);
      assertEquals(60000, seekBar.getMax());
      assertTrue(seekBar.getProgress() >= 5000);
      // Stream metadata replaces the title line with the received title.
      audio.onMetadataReceived("Band - Song", "Station");
      ShadowLooper.idleMainLooper();
      assertEquals("Band - Song", text(bar, R.id.track_title));

      // Next, leave the screen and open it again: the new screen's title line takes up the playing episode's.
      a.findViewById(R.id.next).performClick();
      run();
      assertEquals(titles[1], text(bar, R.id.track_title));
      list.pause().stop().destroy();
      Podcast4503 again = start();
      // One second of looper time lets the new screen take up the playing track's title, here
      // titles[1].
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
      assertEquals(titles[1], text(again.findViewById(R.id.controls), R.id.track_title));
   }

   /**
    * Opens the track info dialog through a context-menu entry, or by setting trackInfoItem and
    * showing the fetch dialog directly. It waits for the activity's background task if one was
    * started, then idles so the result reaches the UI, and returns the latest dialog.
    */
   private Dialog trackInfo(Podcast4503 a, MenuItem select, AudioItem item) throws Exception {
      // Robolectric's showDialog prepares a managed dialog only when it creates it
      a.removeDialog(Podcast4503.DIALOG_TRACK_INFO);
      if (select != null) {
         a.onContextItemSelected(select);
      } else {
         a.trackInfoItem = item;
         a.showDialog(Podcast4503.DIALOG_GET_TRACK_INFO);
      }
      // Waits only when a task was started.
      if (a.trackInfoTask != null) {
         ((AsyncTask<?, ?, ?>) a.trackInfoTask).get(10, TimeUnit.SECONDS);
      }
      ShadowLooper.idleMainLooper();
      return ShadowDialog.getLatestDialog();
   }

   @Test
   public void trackInfoShowsFileTagsOrStreamStatusAndReportsFailures() throws Exception {
      Podcast4503 a = start();
      // Tags for files[0] go to the retriever shadow; the dialog shows artist and year and hides
      // the album and the stream status, which have no values.
      ShadowMediaMetadataRetriever.addMetadata(files[0], MediaMetadataRetriever.METADATA_KEY_ARTIST, "Host");
      ShadowMediaMetadataRetriever.addMetadata(files[0], MediaMetadataRetriever.METADATA_KEY_YEAR, "2012");
      ShadowMediaMetadataRetriever.addMetadata(files[0], MediaMetadataRetriever.METADATA_KEY_GENRE, "Talk");
      ContextMenuBuilder rowMenu = menu(a, 0);
      MenuItem infoEntry = rowMenu.getItem(rowMenu.size() - 1);
      assertEquals("Track info", infoEntry.getTitle().toString());
      View info = trackInfo(a, infoEntry, null).findViewById(R.id.title_text).getRootView();
      assertEquals(titles[0], text(info, R.id.title_text));
      assertEquals("Host", text(info, R.id.artist_text));
      assertEquals("2012", text(info, R.id.year_text));
      assertNull(text(info, R.id.album_text));
      assertNull(text(info, R.id.shoutcast_text));
      assertTrue(a.showingTrackInfo);

      // A local server on a free port answers the status page with a comma list, from which the
      // listeners, the limit and the title are read.
      HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
      server.createContext("/7.html", exchange -> {
         byte[] body = "<body>5,1,20,100,12,128,Band - Song</body>".getBytes(StandardCharsets.ISO_8859_1);
         exchange.sendResponseHeaders(200, body.length);
         exchange.getResponseBody().write(body);
         exchange.close();
      });
      server.start();
      // The server only serves /7.html, so the task has to derive that page from this stream's
      // host and port.
      AudioItem live = new PlaylistBuilder("p/live", "live").addTracks(
            new String[] {"http://127.0.0.1:" + server.getAddress().getPort() + "/;"}, new String[] {"Live"},
            new String[] {"On air"}, new String[] {"stream"}).build().getItem(0);
      try {
         info = trackInfo(a, null, live).getWindow().getDecorView();
      } finally {
         server.stop(0);
      }
      assertTrue(text(info, R.id.title_text).endsWith("Band - Song"));
      // metadata_current_listeners is formatted with listeners 5 and limit 100 from the page.
      assertTrue(text(info, R.id.shoutcast_text).contains(app.getString(R.string.metadata_current_listeners, 5, 100)));
      assertNull(text(info, R.id.artist_text));
      assertEquals("On air", text(info, R.id.description_text));

      // An asset that does not exist still shows its title and no tags, and trackInfoItem is
      // cleared afterwards.
      AudioItem missingAsset = new PlaylistBuilder("p/a", "a").addTracks(new String[] {"none.mp3"},
            new String[] {"Bundled"}, new String[] {""}, new String[] {"asset"}).build().getItem(0);
      info = trackInfo(a, null, missingAsset).getWindow().getDecorView();
      assertEquals("Bundled", text(info, R.id.title_text));
      assertNull(text(info, R.id.year_text));
      assertNull(a.trackInfoItem);

      // With no item there is nothing to show, and a toast reports the failure.
      trackInfo(a, null, null);
      assertEquals(app.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
   }
}
