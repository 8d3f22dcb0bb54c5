/*
 * Sends Podcast4503_PlaylistManager its intents directly through onHandleIntent and checks each
 * result two ways: the last broadcast it sent and the status it stored, which readStatus reads
 * back. expand() sets an empty current playlist and asks for it to be filled from the track
 * resource arrays and saved; load() asks for a saved file with a maximum age. One test round-trips
 * a playlist through expand, save and load, and the other walks through the load and cancel
 * outcomes.
 */
package com.mivorio.dev86290.app251874;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import java.io.DataOutputStream;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Prefix for both actions and broadcasts; extras use the X prefix.
     */
    private static final String P = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.";
    private static final String X = "com.mivorio.dev86290.app251874.PlaylistManager.extra.";
    private final Application app = RuntimeEnvironment.getApplication();

    private Podcast4503_PlaylistManager manager() {
        // Calls only create(); onHandleIntent is then called directly, so each intent finishes
        // before the next line.
        return Robolectric.buildService(Podcast4503_PlaylistManager.class).create().get();
    }

    // As Podcast4503.expandPlaylist builds and hands over the playlist and sends EXPAND
    private Intent expand() {
        // The current playlist is set empty first, and EXPAND fills it from the arrays named by
        // the extras.
        Podcast4503_PlaylistManager.setCurrentPlaylist(new PlaylistBuilder(app)
                .setPath("Podcast4503/podcast_playlist_251874_86290_4503").setUpdateMode(PlaylistUpdateMode.MANUAL)
                .setShuffleMode(ShuffleMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .setDetailActivityName("com.mivorio.dev86290.app251874.Podcast4503_Episode").build());
        // SAVE_AFTER_EXPANDING makes the manager write the result to FILENAME, the file the first
        // test later loads.
        return new Intent(P + "action.EXPAND", null, app, Podcast4503_PlaylistManager.class)
                .putExtra(X + "FILES_RES_ID", R.array.Podcast4503_track_files)
                .putExtra(X + "TITLES_RES_ID", R.array.Podcast4503_track_titles)
                .putExtra(X + "DESCRIPTIONS_RES_ID", R.array.Podcast4503_track_descriptions)
                .putExtra(X + "TRACK_TYPES_RES_ID", R.array.Podcast4503_track_types)
                .putExtra(X + "FILENAME", "Podcast4503_playlist.json").putExtra(X + "SAVE_AFTER_EXPANDING", true);
    }

    private Intent load(String file, long maxAge) {
        return new Intent(P + "action.LOAD", null, app, Podcast4503_PlaylistManager.class)
                .putExtra(X + "FILENAME", file).putExtra(X + "MAX_AGE_MILLISECS", maxAge);
    }

    private void assertOutcome(CacheState status, String broadcast) {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the last broadcast is checked, so it names the final outcome of the handled intent.
        assertEquals(P + "broadcast." + broadcast, sent.get(sent.size() - 1).getAction());
        assertEquals(status, Podcast4503_PlaylistManager.readStatus(app));
    }

    @Test
    public void expandBuildsFromTheArraysSavesAndLoadsBackAnEqualPlaylist() {
        assertTrue(Playlist.isExpandable(app));
        Podcast4503_PlaylistManager m = manager();
        m.onHandleIntent(expand());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The first broadcast marks the expansion, and the save that follows sends the last one.
        assertEquals(P + "broadcast.PLAYLIST_EXPANDED", sent.get(0).getAction());
        assertOutcome(CacheState.SAVED, "PLAYLIST_SAVED");
        Playlist expanded = Podcast4503_PlaylistManager.getCurrentPlaylist();
        String[] files = app.getResources().getStringArray(R.array.Podcast4503_track_files);
        String[] titles = app.getResources().getStringArray(R.array.Podcast4503_track_titles);
        assertEquals(files.length, expanded.size());
        // The folder is the first segment of the path.
        assertEquals("Podcast4503", expanded.getFolder());
        for (int i = 0; i < files.length; i++) {
            assertEquals(files[i], expanded.getPath(i));
            assertEquals(titles[i], expanded.getItem(i).getTitle());
        }
        // A plain track is cacheable; the last track is a live stream and is not.
        assertTrue(expanded.getItem(0).isCacheable());
        assertTrue(expanded.getItem(files.length - 1).getTrackType().isLiveStream());
        assertFalse(expanded.getItem(files.length - 1).isCacheable());

        // Clearing the current playlist makes the checks below prove the loaded one came from the
        // file.
        Podcast4503_PlaylistManager.setCurrentPlaylist(null);
        // The maximum age is one day in milliseconds, and the file was just written, so it loads
        // as fresh.
        m.onHandleIntent(load("Podcast4503_playlist.json", 86400000L));
        assertOutcome(CacheState.FRESH, "PLAYLIST_LOADED");
        Playlist loaded = Podcast4503_PlaylistManager.getCurrentPlaylist();
        // The result is a new object that still counts as the same playlist, with an equal name,
        // options and items.
        assertNotSame(expanded, loaded);
        assertTrue(loaded.isSamePlaylist(expanded));
        assertEquals(expanded.getName(), loaded.getName());
        assertEquals(expanded.getOptions(), loaded.getOptions());
        assertEquals(expanded.size(), loaded.size());
        for (int i = 0; i < loaded.size(); i++) {
            assertTrue(AudioItem.isSame(expanded.getItem(i), loaded.getItem(i)));
            assertEquals(expanded.getItem(i).getDescription(), loaded.getItem(i).getDescription());
        }
    }

    @Test
    public void loadReportsStaleMissingBadAndCancelled() throws Exception {
        // Builds a playlist in memory, backdates it two days, and writes it in the record format
        // that load reads back.
        PlaylistRecord old = new PlaylistRecord(new PlaylistBuilder("a/old", "old").build());
        old.timestamp -= 2 * 86400000L;
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("old.json", 0))) {
            old.write(out);
        }
        Podcast4503_PlaylistManager m = manager();
        // The file is two days old against a one-day limit, so the status is STALE and nothing is
        // loaded.
        m.onHandleIntent(load("old.json", 86400000L));
        assertOutcome(CacheState.STALE, "PLAYLIST_NOT_LOADED");
        // A maximum age of 0 applies no age limit, so the same file loads as fresh.
        m.onHandleIntent(load("old.json", 0));
        assertOutcome(CacheState.FRESH, "PLAYLIST_LOADED");
        m.onHandleIntent(load("none.json", 86400000L));
        assertOutcome(CacheState.NOT_FOUND, "PLAYLIST_NOT_LOADED");
        // An empty file name is reported as a loading error with the ERROR broadcast, unlike a
        // missing file.
        m.onHandleIntent(load("", 86400000L));
        assertOutcome(CacheState.ERROR_LOADING, "ERROR");
        try (DataOutputStream out = new DataOutputStream(app.openFileOutput("bad.json", 0))) {
            // Writes truncated JSON that cannot be parsed.
            out.writeBytes("{\"id\":");
        }
        m.onHandleIntent(load("bad.json", 0));
        assertOutcome(CacheState.ERROR_LOADING, "PLAYLIST_NOT_LOADED"); // not left at LOADING

        Podcast4503_PlaylistManager cancelled = manager();
        // After CANCEL arrives through onStartCommand, every intent this manager then handles ends
        // cancelled.
        cancelled.onStartCommand(new Intent(P + "action.CANCEL", null, app, Podcast4503_PlaylistManager.class), 0, 1);
        cancelled.onHandleIntent(load("old.json", 0));
        assertOutcome(CacheState.CANCELLED_LOADING, "ERROR");
        int sent = shadowOf(app).getBroadcastIntents().size();
        cancelled.onHandleIntent(expand());
        assertOutcome(CacheState.CANCELLED_EXPANDING, "ERROR");
        // A cancelled expansion sends exactly one broadcast, ERROR.
        assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
        // The current playlist stays the empty one expand() set, since nothing was filled.
        assertEquals(0, Podcast4503_PlaylistManager.getCurrentPlaylist().size());
    }
}
