/*
 * An IntentService that loads, expands, saves or cancels a playlist on its worker thread and
 * reports each outcome by broadcast. The static currentPlaylist carries data between requests: a
 * successful load sets it, expand reads it and replaces it with the built result, and save writes
 * whatever it then holds. Progress is kept as a CacheState both in a field and in private shared
 * preferences, so other components can query it through the static readStatus helpers. Cancel
 * intents are acted on in onStartCommand, which sets volatile flags that the worker checks after
 * loading and after building.
 */
package com.mivorio.dev86290.app251874;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class Podcast4503_PlaylistManager extends IntentService {

	// Intent info

	private static final String INTENT_ACTION_LOAD = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.action.LOAD";
	private static final String INTENT_ACTION_EXPAND = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.action.EXPAND";
	private static final String INTENT_ACTION_SAVE = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.action.SAVE";
	private static final String INTENT_ACTION_CANCEL = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.action.CANCEL";


	/**
	 * Extra keys read from incoming intents; FILENAME, PLAYLIST_ID and STATUS also label the
	 * outgoing broadcasts.
	 */
	private static final String INTENT_EXTRA_FILENAME = "com.mivorio.dev86290.app251874.PlaylistManager.extra.FILENAME";
	private static final String INTENT_EXTRA_FILES_RES_ID = "com.mivorio.dev86290.app251874.PlaylistManager.extra.FILES_RES_ID";
	private static final String INTENT_EXTRA_TITLES_RES_ID = "com.mivorio.dev86290.app251874.PlaylistManager.extra.TITLES_RES_ID";
	private static final String INTENT_EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev86290.app251874.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
	private static final String INTENT_EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev86290.app251874.PlaylistManager.extra.TRACK_TYPES_RES_ID";
	private static final String INTENT_EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev86290.app251874.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
	private static final String INTENT_EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev86290.app251874.PlaylistManager.extra.MAX_AGE_MILLISECS";

	private static final String INTENT_EXTRA_PLAYLIST_ID = "com.mivorio.dev86290.app251874.PlaylistManager.extra.PLAYLIST_ID";
	private static final String INTENT_EXTRA_STATUS = "com.mivorio.dev86290.app251874.PlaylistManager.extra.STATUS";

	/**
	 * Package-visible broadcast actions, each sent with CATEGORY_DEFAULT so receivers in this
	 * package can filter on them.
	 */
	static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_LOADED";
	static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
	static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
	static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_SAVED";
	static final String BROADCAST_ERROR = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.ERROR";

	/**
	 * Volatile because onStartCommand and onDestroy read and change these while onHandleIntent
	 * runs on the worker thread. playlistRecord is replaced on each load or save, expander on each
	 * expand.
	 */
	private volatile PlaylistRecord playlistRecord;
	private volatile PlaylistBuilder expander;
	/**
	 * Set only by a CANCEL intent and never cleared in this class, so it stays true for the rest
	 * of this service instance.
	 */
	private volatile boolean cancelled;


	// Prefs info


	private static Playlist currentPlaylist = null;

	/**
	 * Private preferences file holding the last status under the STATUS key.
	 */
	private static final String PREFS_NAME = "com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager";
	private static final String STATUS = "STATUS";

	/**
	 * In-memory copy of the persisted status; error and not-loaded broadcasts report its name.
	 */
	private volatile CacheState status = CacheState.UNKNOWN;

	/**
	 * Returns UNKNOWN when no status has been stored yet.
	 */
	static CacheState readStatus(ContextWrapper cw) {
		CacheState status = CacheState.UNKNOWN;
		SharedPreferences prefs = cw.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			if (prefs.contains(STATUS)) {
				String statusName = prefs.getString(STATUS, CacheState.UNKNOWN.name());
				// Stored names must match CacheState constants. valueOf throws
				// IllegalArgumentException for a name that no longer exists.
				status = CacheState.valueOf(statusName);
			}
		}
		return status;
	}

	/**
	 * commit writes synchronously, so a readStatus call made after this returns sees the new
	 * value.
	 */
	private void setStatus(CacheState newStatus) {
		this.status = newStatus;
		SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();
			if (editor != null) {
				editor.putString(STATUS, newStatus.name());
				editor.commit();
			}
		}
	}

	/**
	 * Carries the current status so a receiver can tell which step failed; filename and id are
	 * added only when non-null.
	 */
	private void broadcastError(String filename, String playlistid) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction(BROADCAST_ERROR);
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra(INTENT_EXTRA_STATUS, this.status.name());
		if (filename != null) {
			broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
		}
		if (playlistid != null) {
			broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlistid);
		}
		sendBroadcast(broadcastIntent);
	}

	/**
	 * Shared by every instance and caller with no locking; the worker thread replaces it during
	 * load and expand.
	 */
	static Playlist getCurrentPlaylist() {
		return currentPlaylist;
	}

	static void setCurrentPlaylist(Playlist currentPlaylist) {
		Podcast4503_PlaylistManager.currentPlaylist = currentPlaylist;
	}

	static boolean isExpanding(ContextWrapper cw) {
		return readStatus(cw) == CacheState.EXPANDING;
	}

	/**
	 * True while a load or expand is in progress.
	 */
	static boolean isLoadingOrExpanding(ContextWrapper cw) {
		CacheState status = readStatus(cw);
		return status == CacheState.LOADING || status == CacheState.EXPANDING;
	}

	/**
	 * True while a save or expand is in progress.
	 */
	static boolean isSavingOrExpanding(ContextWrapper cw) {
		CacheState status = readStatus(cw);
		return status == CacheState.SAVING || status == CacheState.EXPANDING;
	}


	public Podcast4503_PlaylistManager() {
		super("Podcast4503_PlaylistManager");
	}


	@Override
	public void onCreate() {
		super.onCreate();
	}


	@Override
	public void onDestroy() {
		// A record being saved is left as it is; only a load or a save from an earlier request
		// still pending or running is marked cancelled.
		if (this.status != CacheState.SAVING) {
			// Mark playlist's status as cancelled
			if (this.playlistRecord != null) {
				if (this.playlistRecord.state == TaskState.PENDING || this.playlistRecord.state == TaskState.RUNNING) {
					this.playlistRecord.state = TaskState.CANCELLED;
				}
			}
		}
		if (this.expander != null) {
			if (this.expander.isPending() || this.expander.isRunning()) {
				this.expander.cancel();
			}
		}
		super.onDestroy();
	}


	@Override
	protected void onHandleIntent(Intent intent) {

		if (intent != null) {
			final String action = intent.getAction();
			if (INTENT_ACTION_LOAD.equals(action)) {
				setStatus(CacheState.LOADING);
				final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				// Default age limit is 24 * 3600 * 1000 = 86,400,000 ms, one day.
				final long maxAgeMillis = intent.getLongExtra(INTENT_EXTRA_MAX_AGE_MILLISECS, 24 * 3600 * 1000);
				Playlist playlist = null;

				// A missing or empty filename fails before any file access.
				if (filename == null || "".equals(filename)) {
					setStatus(CacheState.ERROR_LOADING);
					broadcastError(filename, null);
				}
				else {
					playlist = loadPlaylist(filename, maxAgeMillis);

					// Cancellation from any source wins over a loaded playlist; expander may be
					// left over from an earlier expand in this instance.
					if (cancelled || (this.playlistRecord != null && this.playlistRecord.isCancelled())
								  || (this.expander != null && expander.isCancelled())) {
						setStatus(CacheState.CANCELLED_LOADING);
						broadcastError(filename, null);
					}
					else if (playlist != null) {
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// Status stays FRESH as set by loadPlaylist; the LOADED broadcast
							// carries only the filename.
							Podcast4503_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
							sendBroadcast(broadcastIntent);
						}
					}
					else {
						// Status here is whatever loadPlaylist set, such as STALE, NOT_FOUND or
						// ERROR_LOADING.
						Intent broadcastIntent = new Intent();
						broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
						broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
						broadcastIntent.putExtra(INTENT_EXTRA_STATUS, this.status.name());
						broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
						sendBroadcast(broadcastIntent);
					}
				}
			}
			else if (INTENT_ACTION_EXPAND.equals(action)) {
				setStatus(CacheState.EXPANDING);

				Playlist playlist = null;
				// Expansion builds on whatever playlist an earlier load or expand left in the
				// shared field.
				Playlist scriptPlaylist = Podcast4503_PlaylistManager.currentPlaylist;
				String scriptName = null;

				if (scriptPlaylist == null) {
					setStatus(CacheState.ERROR_EXPANDING);
					broadcastError(null, null);
				}
				else {
					scriptName = scriptPlaylist.getId();

					// Each id must name an existing string-array resource; getStringArray throws
					// Resources.NotFoundException otherwise, and this method does not catch it.
					final int filesResId = intent.getIntExtra(INTENT_EXTRA_FILES_RES_ID, 0);
					final int titlesResId = intent.getIntExtra(INTENT_EXTRA_TITLES_RES_ID, 0);
					final int descriptionsResId = intent.getIntExtra(INTENT_EXTRA_DESCRIPTIONS_RES_ID, 0);
					final int trackTypesResId = intent.getIntExtra(INTENT_EXTRA_TRACK_TYPES_RES_ID, 0);
					final String saveScriptFilename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
					// A null filename passes this test, since "".equals(null) is false, and
					// savePlaylist then reports ERROR_SAVING.
					final boolean saveAfter
							= !("".equals(saveScriptFilename)) && intent.getBooleanExtra(INTENT_EXTRA_SAVE_AFTER_EXPANDING, false);

					// Early exit: a cancel seen before building skips the resource reads entirely.
					if (cancelled) {
						setStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, scriptPlaylist.getId());
						playlist = null;
						return;
					}
					else if (scriptPlaylist != null) {
						Resources res = this.getResources();
						if (res != null) {
							// Stored in the field so onStartCommand can cancel the build while it
							// runs.
							expander = new PlaylistBuilder(scriptPlaylist.getId(),
							                               scriptPlaylist.getName()
							);
							if (expander != null) {
								final String[] filenames = res.getStringArray(filesResId);
								final String[] titles = res.getStringArray(titlesResId);
								final String[] descriptions = res.getStringArray(descriptionsResId);
								final String[] trackTypes = res.getStringArray(trackTypesResId);

								// Copies description, options, tracks and properties from the
								// current playlist, then appends the four resource arrays through
								// addTracks.
								playlist = expander.description(scriptPlaylist.getDescription()).options(
										scriptPlaylist.getOptions()).tracks(scriptPlaylist.getTracks()).properties(scriptPlaylist.getProperties()
								).addTracks(filenames, titles, descriptions, trackTypes).build();
							}
						}
					}

					// Checked after build because a cancel may arrive while the builder runs, or
					// before this builder was made.
					if (cancelled || (expander != null && expander.isCancelled())) {
						setStatus(CacheState.CANCELLED_EXPANDING);
						broadcastError(null, scriptName);
					}
					else if (playlist != null) {
						setStatus(CacheState.EXPANDED);
						if (playlist != null) {
							Intent broadcastIntent = new Intent();
							broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
							broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
							// The expanded playlist replaces the shared one, so a later SAVE
							// writes it.
							Podcast4503_PlaylistManager.currentPlaylist = playlist;
							broadcastIntent.putExtra(INTENT_EXTRA_PLAYLIST_ID, playlist.getId());
							sendBroadcast(broadcastIntent);
						}

						if (saveAfter) {
							// Saving runs inline on this worker thread; status then moves on from
							// EXPANDED to SAVING and SAVED or ERROR_SAVING, with a further
							// broadcast.
							savePlaylist(playlist, saveScriptFilename);
						}
					}
					else {
						// Reached when build returned null or getResources gave null.
						setStatus(CacheState.ERROR_EXPANDING);
						broadcastError(null, scriptName);
					}
				}
			}
			else if (INTENT_ACTION_SAVE.equals(action)) {
				setStatus(CacheState.SAVING);
				// Saves whatever playlist is current; with none, savePlaylist reports
				// ERROR_SAVING.
				Playlist playlist = Podcast4503_PlaylistManager.currentPlaylist;
				final String filename = intent.getStringExtra(INTENT_EXTRA_FILENAME);
				savePlaylist(playlist, filename);
			}
			else if (INTENT_ACTION_CANCEL.equals(action)) {
				// Cancellation is handled in onStartCommand
			}
		}

	}

	/**
	 * Runs before the intent is queued, so a cancel takes effect while the worker is still busy
	 * with an earlier request. The CANCEL intent is still passed to super and later reaches
	 * onHandleIntent, which ignores it.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			if (INTENT_ACTION_CANCEL.equals(action)) {
				this.cancelled = true;
				if (this.playlistRecord != null) {
					this.playlistRecord.state = TaskState.CANCELLED;
				}
				if (this.expander != null) {
					expander.cancel();
				}
				// Asks the system to stop the service, which leads to onDestroy.
				stopSelf();
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Loads a playlist from a file, returning it only if it is not
	 * older than the given max age.
	 *
	 * @param filename Name of the playlist file
	 * @param maxAgeMillis Max age (millisecs) playlist may be to still be
	 *                     used; zero or less means any age
	 * @return Loaded playlist, or null if it could not be loaded or is stale
	 */
	private Playlist loadPlaylist(String filename, long maxAgeMillis) {
		Playlist playlist = null;
		// A fresh record per load, kept in the field so a cancel can mark it while load runs.
		this.playlistRecord = new PlaylistRecord();
		if (this.playlistRecord != null) {
			try {
				// Taken before load, so the age is measured from when loading began.
				long now = System.currentTimeMillis();
				playlistRecord.load(this, filename);
				// If the record was cancelled during load, null is returned and status stays
				// LOADING; the caller then sets CANCELLED_LOADING.
				if (!playlistRecord.isCancelled()) {
					// A record in ERROR leaves the playlist null and sets ERROR_LOADING. The caller
					// then broadcasts NOT_LOADED carrying that status.
					if (!(this.playlistRecord.state == TaskState.ERROR)) {
						long timeSinceExpanded = now - playlistRecord.timestamp;
						// Example: with the default limit of 86,400,000 ms, a record stamped
						// 90,000,000 ms before now is STALE. A timestamp later than now gives a
						// negative age and is also STALE unless maxAgeMillis is zero or less.
						if (maxAgeMillis <= 0 || (timeSinceExpanded >= 0 && timeSinceExpanded <= maxAgeMillis)) {
							playlist = new Playlist(playlistRecord, this);
							setStatus(CacheState.FRESH);
						}
						else {
							setStatus(CacheState.STALE);
						}
					}
					else {
						setStatus(CacheState.ERROR_LOADING);
					}
				}
			}
			catch (FileNotFoundException e) {
				// Caught ahead of IOException because FileNotFoundException is a subclass of it.
				setStatus(CacheState.NOT_FOUND);
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(CacheState.ERROR_LOADING);
			}
		}
		return playlist;
	}

	/**
	 * Writes playlist to the given file and broadcasts the result.
	 *
	 * @param playlist Playlist to save
	 * @param filename Name of the file to write
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		// Missing playlist, null filename or empty filename fail without touching storage.
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(CacheState.ERROR_SAVING);
			broadcastError(filename, null);
		}
		else {
			setStatus(CacheState.SAVING);
			// Kept in the field, although onDestroy leaves it unmarked while the status is SAVING.
			this.playlistRecord = new PlaylistRecord(playlist);
			try {
				if (this.playlistRecord != null) {
					this.playlistRecord.state = TaskState.RUNNING;
					DataOutputStream output = null;
					try {
						// openFileOutput writes to the app's private storage and, in MODE_PRIVATE,
						// replaces any existing file of that name.
						output = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
						this.playlistRecord.write(output);
						this.playlistRecord.state = TaskState.DONE;
					}
					catch (IOException e) {
						// Marks the record before rethrowing, so the outer catch sets ERROR_SAVING
						// and broadcasts the error.
						this.playlistRecord.state = TaskState.ERROR;
						throw e;
					}
					finally {
						// A failure in flush or close also reaches the outer catch. SAVED is
						// therefore sent only when both the write and the close succeed. The
						// stream is closed even when the flush fails.
						if (output != null) {
							try {
								output.flush();
							}
							finally {
								output.close();
							}
						}
					}

					// Reached only when the write, flush and close all succeeded.
					setStatus(CacheState.SAVED);
					Intent broadcastIntent = new Intent();
					broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
					broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
					broadcastIntent.putExtra(INTENT_EXTRA_FILENAME, filename);
					sendBroadcast(broadcastIntent);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				setStatus(CacheState.ERROR_SAVING);
				broadcastError(filename, null);
			}
		}
	}

}
