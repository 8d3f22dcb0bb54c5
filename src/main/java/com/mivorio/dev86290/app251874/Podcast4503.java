/*
 * Shows a podcast's episode list and drives playback, downloads and playlist refreshes from it.
 * Playback goes to AudioService, both as a bound object (audioService) and through start intents
 * carrying the service's action strings. Downloads go to AudioCacheService (audioCache) when it is
 * bound, or through DOWNLOAD/DELETE intents when it is not. The playlist is loaded, expanded and
 * saved by Podcast4503_PlaylistManager, which takes its input through the static
 * setCurrentPlaylist hand-off and replies with broadcasts caught by the nested receivers. Those
 * receivers write into this activity's shared fields (playlist, seekBar, cacheRefreshTask) and
 * refresh the list adapter. onStart binds both services and registers all four receivers; onStop
 * saves state, unbinds and unregisters them, so the receivers only act between those two calls.
 */
package com.mivorio.dev86290.app251874;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/**
 * Implements View.OnClickListener so that onClick can dispatch on the clicked view's id to play,
 * pause, stop, previous, next, shuffle and repeat.
 */
public class Podcast4503 extends SherlockListActivity implements
    View.OnClickListener {
  
  /**
   * While false, onCreateOptionsMenu removes the share action instead of wiring a
   * ShareActionProvider. The context menu's share entry is governed separately by shareEnabled.
   */
  private boolean shareMenuEnabled = false; // disabled for this app
  boolean headerVisible = false;
  /**
   * Built while the activity is constructed, so it posts to that thread's looper. onPrepareDialog
   * uses it to report track info failures after the dialog call has returned, rather than from
   * inside it.
   */
  private final Handler handler = new Handler();
  /**
   * Static, so it is shared by every instance of this activity. It gates the download entries in
   * the context menu, and syncServicePlaylist passes it to audioService.setUseCache.
   */
  static boolean downloadMenuEnabled = true;
  /**
   * Saved to and restored from the instance bundle under "ShowingTrackInfo". onPrepareDialog only
   * fills the track info dialog while it is true.
   */
  boolean showingTrackInfo;
  /**
   * Vertical scroll of the track info dialog, captured in onSaveInstanceState and restored from
   * the bundle in onCreate.
   */
  int trackInfoScrollY;
  /**
   * Stays -1 until onCreate reads the default display's rotation.
   */
  private int rotation = -1;
  /**
   * Set by AudioCacheServiceReceiver when the cache file is loaded, and cancelled and cleared in
   * onStop.
   */
  CacheRefreshTask cacheRefreshTask;

  /**
   * Static and shared by all instances. onCreate asks it whether the action bar's home button
   * should act as up for the "list" screen.
   */
  private static HomeAsUpPolicy homeAsUpPolicy = new HomeAsUpPolicy();

  /**
   * Builds share text for one item: the title, optional details in parentheses, then the item's
   * path, all wrapped in the listening_to string. Example: title "Ep 1", artist "A", no album, and
   * a year value → "Ep 1 (A, <date>) <path>", where <date> is the year parsed by DateFormatter and
   * formatted as an abbreviated date.
   */
  private String describeItem(AudioItem theItem) {
    String theString = "";
    if (theItem != null) {
      String title = theItem.getTitle();
      if (title != null && title.length() > 0) {
        String artist = theItem.getArtist();
        String album = theItem.getAlbum();
        String year = theItem.getYear();
        boolean hasArtist = artist != null && artist.length() > 0;
        boolean hasAlbum = album != null && album.length() > 0;
        boolean hasYear = year != null && year.length() > 0;
        // Details are joined with ", " in the order artist, album, date. Whichever field is
        // present first opens the list without a leading comma.
        if (hasArtist || hasAlbum || hasYear) {
          String details = "";
          if (hasArtist) {
            details = details + artist;
            if (hasAlbum) {
              details = details + ", " + album;
            }
            if (hasYear) {
              details = details + ", " + 
                DateUtils.formatDateTime(this, DateFormatter.parse(year).getTime(), 
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          }
          else if (hasAlbum) {
            details = details + album;
            if (hasYear) {
              details = details + ", " + 
                DateUtils.formatDateTime(this, DateFormatter.parse(year).getTime(), 
                    DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
            }
          }
          else if (hasYear) {
            details = details + DateUtils.formatDateTime(this, 
                DateFormatter.parse(year).getTime(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
          }
          // Only reached when at least one detail exists, so a bare title never gets an empty
          // "()".
          title = title + " (" + details + ")";
        }
        // The path is appended even when it is null, because only the title was checked on this
        // branch.
        theString = title + " " + theItem.getPath();
      }
      else {
        // With no title, only the path is used. If both are empty, theString stays "" and the
        // formatted string carries an empty argument.
        String filename = theItem.getPath();
        if (filename != null && filename.length() > 0) {
          theString = theItem.getPath();
        }
      }
    }
    
    // Always returns the formatted listening_to string, never the raw text, even for a null item.
    return getString(R.string.listening_to, theString);    
  }

  /**
   * Asks SetRingtoneService to install the track at position as a ringtone, notification or alarm
   * sound, where type is a RingtoneManager type. Every refusal ends in a toast, and success is
   * reported by the service's broadcast rather than here.
   */
  private void setAsSound(int position, int type) {
    String sdState = Environment.getExternalStorageState();
    // External storage has to be mounted; otherwise the toast names the sound type through
    // getTypeName.
    if (Environment.MEDIA_MOUNTED.equals(sdState)) {
      Playlist folder = playlist;
      if (folder != null) {
        AudioItem track = null;
        // isValidIndex guards getItem so an out-of-range position falls through to the "could not
        // get selected item" toast.
        if (folder.isValidIndex(position)) {
          track = folder.getItem(position);
        }
        if (track != null) {
          // Live streams have no fixed file, so they are refused for all three sound types.
          if (track.getTrackType().isLiveStream()) {
            Toast.makeText(this, 
              getString(R.string.unable_to_set_live_stream, getTypeName(type)), 
                Toast.LENGTH_LONG).show();
          }
          else {
            boolean onCellNetwork = true;
            TelephonyManager tm = (TelephonyManager) 
              getSystemService(Context.TELEPHONY_SERVICE);
            // A phone type of PHONE_TYPE_NONE marks a device with no telephony radio. A null
            // TelephonyManager leaves onCellNetwork true.
            if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
              onCellNetwork = false;
            }
            // Only ringtones are blocked on such devices; notification and alarm sounds still go
            // through.
            if (!onCellNetwork && type == RingtoneManager.TYPE_RINGTONE) {
              // Unable to set ringtone
              Toast.makeText(this, 
                  R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
            }
            else {
              // The item, its folder and the type travel as extras under the service's own keys.
              // The result returns as a RINGTONE_SET or ERROR broadcast to SetRingtoneReceiver.
              Intent sendIntent = new Intent(this, SetRingtoneService.class);
              sendIntent.putExtra(
                  "com.mivorio.dev86290.app251874.SetRingtoneService.AUDIO_ITEM", track);
              sendIntent.putExtra(
                  "com.mivorio.dev86290.app251874.SetRingtoneService.AUDIO_FOLDER", folder.getFolder());
              sendIntent.putExtra(
                  "com.mivorio.dev86290.app251874.SetRingtoneService.RINGTONE_TYPE", type);
              startService(sendIntent);
            }
          }
        }
        else {
          Toast.makeText(this, 
            R.string.error_could_not_get_selected_item,
              Toast.LENGTH_LONG).show();
        }
      }
      else {
        Toast.makeText(this, 
          R.string.error_no_playlist,
            Toast.LENGTH_LONG).show();
      }
    }
    else {
      Toast.makeText(this, 
        getString(R.string.unable_to_set_no_external_storage, getTypeName(type)),
          Toast.LENGTH_LONG).show();
    }
  }

  /**
   * Null until onCreate builds it or a PLAYLIST_LOADED/PLAYLIST_EXPANDED broadcast supplies one,
   * so every user of it checks for null.
   */
  Playlist playlist;
  /**
   * Declared but not read or written by the code of this class; the bound cache is held in
   * audioCache.
   */
  CacheStore cacheStore;
  SeekBar seekBar;
  TextView timeCurrentView;
  private View trackInfoView;
  /**
   * Decides whether this screen refreshes its playlist through the manager service: it drives
   * onRestart's reload and onStop's save, and is kept in the bundle across recreation.
   */
  private boolean playlistExpandable;

  /**
   * Asks the manager service to read the saved JSON playlist. The answer arrives as
   * PLAYLIST_LOADED, or as PLAYLIST_NOT_LOADED, which makes the receiver call expandPlaylist.
   */
  private void loadPlaylist(long maxAgeMillis) {
    Intent expandIntent =
        new Intent("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.action.LOAD", null, 
            this, Podcast4503_PlaylistManager.class);
    expandIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.FILENAME", 
        "Podcast4503_playlist.json");
    expandIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.MAX_AGE_MILLISECS", 
        maxAgeMillis);
    startService(expandIntent);
  }
  
  /**
   * Binds the current playlist and cache to the list, restores the saved scroll position, then
   * consumes pendingAutoPlay. Called from onCreate, from the playlist receiver and from
   * expandPlaylist's failure path.
   */
  void updateListAdapter(final ListView listView) {
    if (listView != null) {
      // The first call creates the adapter. Later calls reuse it, and a null audioCache does not
      // clear a cache store the adapter already has.
      if (getListAdapter() == null) {
        setListAdapter(new PlaylistAdapter(this,
            playlist, audioCache));
      }
      else {
        PlaylistAdapter pAdapter = (PlaylistAdapter) getListAdapter();
        if (pAdapter != null) {
          pAdapter.setPlaylist(playlist);
          if (audioCache != null) {
            pAdapter.setCacheStore(audioCache);
          }
        }
      }
      // Reads the listIndex/listTop pair that savePreferences writes, so the list reopens at the
      // same row and pixel offset. Both default to 0, which means the top of the list.
      SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
      if (preferences != null) {
        int listIndex = preferences.getInt("listIndex", 0);
        int listTop = preferences.getInt("listTop", 0);
        getListView().setSelectionFromTop(listIndex, listTop);
      }
      // pendingAutoPlay is consumed once. It starts track 0 only if the service is idle or
      // paused on a different playlist, and the flag is cleared whether or not playback started.
      if (pendingAutoPlay && playlist != null && audioService != null) {
        // The check is made against the service's playlist before playTrack replaces it.
        boolean isCurrent = playlist.isSamePlaylist(audioService.getPlaylist());
        if (audioService.isIdle() ||
            (audioService.isPaused() &&
             !isCurrent)) {
          playTrack(0);
        }
        pendingAutoPlay = false;
      }
    }
    
  }

  // Hands the given playlist to the audio service, keeping the service's current track selected in it
  private void syncServicePlaylist(Playlist newPlaylist) {
    // Does nothing when the service is unbound or newPlaylist is null. It also returns early,
    // without handing over the list, when the service is playing a different playlist, so
    // unrelated playback is left untouched.
    if (audioService != null && newPlaylist != null) {
      final Playlist audioPlaylist = audioService.getPlaylist();
      if (audioPlaylist != null) {
        Playlist.isMatchingEnabled();
        // Compares against the activity's field, so callers assign the field first. Both receivers
        // do so before calling.
        if (!audioPlaylist.isIdentical(playlist)) {
          if (!audioPlaylist.isSamePlaylist(newPlaylist)) {
            return;
          }
          // Keeps the service's index while its playlist still points at the item being played.
          // Otherwise it re-finds that item in the new list, first by item and then by path.
          // Example: service index -1 with current path "p", and "p" at index 5 of newPlaylist →
          // current index 5.
          int index = audioPlaylist.getCurrentIndex();
          if (index == -1 || !AudioItem.isSame(audioPlaylist.getItem(index), 
              audioService.getCurrentItem())) {
            AudioItem item = audioService.getCurrentItem();
            if (item != null) {
              index = newPlaylist.indexOf(item);
              if (index == -1) {
                index = newPlaylist.indexOf(item.getPath());
              }
            }
            else {
              index = -1;
            }
          }
          // An index of -1, or one past the end of the new list, leaves newPlaylist's own current
          // index unchanged.
          if (newPlaylist.isValidIndex(index)) {
            newPlaylist.setCurrentIndex(index);
          }
        }
        // Copies the service's player state so the list draws playing or paused marks correctly.
        // This runs even when the two playlists are identical.
        newPlaylist.setPlayerState(audioService.getPlayerState());
      }
      // The hand-off, the cache setting and the change notice all happen here once the checks
      // pass, including when the service had no playlist yet.
      audioService.setPlaylist(newPlaylist);
      audioService.setUseCache(downloadMenuEnabled);
      audioService.notifyPlaylistChanged();
    }
  }

  // True when the cached copy of the given track exists on disk
  boolean hasCachedFile(String uri) {
    // The checks short-circuit, so getFilePath and the disk check only run for a non-empty uri
    // with a bound cache.
    return audioCache != null && uri != null && uri.length() > 0 &&
        new File(audioCache.getFilePath(uri)).exists();
  }

  /**
   * Applies the repeat mode to the service and the playlist and stores its name under REPEAT_MODE.
   * A non-empty message is shown in a toast; menu callers pass null to stay silent.
   */
  private void setRepeatMode(RepeatMode newMode, String message) {
    if (audioService != null) {
      audioService.setRepeatMode(newMode);
    }
    if (playlist != null) {
      playlist.setRepeatMode(newMode);
    }
    // This named preferences file is separate from getPreferences, which savePreferences uses for
    // the list position.
    SharedPreferences settings = getSharedPreferences(
        "com.mivorio.dev86290.app251874.SoundBoardActivity", Context.MODE_PRIVATE);
    if (settings != null) {
      final SharedPreferences.Editor editor = settings.edit();
      if (editor != null) {
        editor.putString("REPEAT_MODE", newMode.name());
        editor.commit();
      }
    }
    if (message != null && message.length() > 0 &&
        (message != null && message.length() > 0)) {
      // One Toast is created and then reused, so quick repeated taps replace the text instead of
      // queuing several toasts.
      if (toast == null) {
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
      }
      if (toast != null) {
        toast.setText(message);
        toast.show();
      }
    }
  }

  private String statusText;
  private TextView trackTitleView;
  View blinkView;
  boolean blinkVisible;

  /**
   * Looks up the view lazily and keeps it, so calls made before the layout has this view do
   * nothing.
   */
  void setTimeCurrent(String text) {
    if (timeCurrentView == null) {
      timeCurrentView = (TextView) findViewById(R.id.time_current);
    }
    if (timeCurrentView != null) {
      timeCurrentView.setText(text);
    }
  }

  private ImageView frostingImage;

  /**
   * statusText is kept even when the view is missing, so onSaveInstanceState can save it and
   * onCreate can show it again.
   */
  private void showStatus(String theText) {
    statusText = theText;
    if (trackTitleView == null) {
      trackTitleView = (TextView) findViewById(R.id.track_title);
    }
    if (trackTitleView != null) {
      trackTitleView.setText(theText);
    }
  }

  /**
   * Starts the track at trackIndex through the service. It needs a list adapter to be set, because
   * the item is read from the adapter rather than from the playlist.
   */
  final void playTrack(int trackIndex) {
    if (playlist != null) {
      // The current index is set before the playlist is handed to the service, so the service sees
      // the chosen track as current.
      playlist.setCurrentIndex(trackIndex);
    }
    final AudioItem item = (AudioItem) 
        getListAdapter().getItem(trackIndex);
    if (item != null && audioService != null) {
      audioService.setPlaylist(playlist);
      audioService.notifyPlaylistChanged();
      audioService.setManualControl(true);
      Intent playIntent =
          new Intent(audioService.getPlayAction(), null, 
          this, audioService.getClass());
      playIntent.putExtra("com.mivorio.dev86290.app251874.extra.TRACK_INDEX", trackIndex);
      if (audioCache != null) {
        // Resumes from the position the cache stored for this path. A negative value means there
        // is no stored progress, and then no SEEK_TO extra is sent.
        int seekTo = audioCache.getProgress(item.getPath());
        if (seekTo >= 0) {
          playIntent.putExtra("com.mivorio.dev86290.app251874.extra.SEEK_TO", seekTo);
        }
      }
      startService(playIntent);
        
      // Dropped so that the next showStatus looks the title view up again.
      trackTitleView = null;
      // Binds with the same play intent when no binding exists yet. audioBinding marks the bind as
      // pending until the connection reports back.
      if (!audioBound) {
        audioBinding = true;
        bindService(playIntent, audioConnection, Context.BIND_AUTO_CREATE);
      }
    }
  }

  /**
   * Maps a RingtoneManager type to its display name and throws IllegalArgumentException for any
   * other value. setAsSound is only called with the three handled types.
   */
  private String getTypeName(int type) {
    String typeName;
    
    switch (type) {
      case RingtoneManager.TYPE_RINGTONE :
        typeName = getString(R.string.ringtone);
        break;
      case RingtoneManager.TYPE_NOTIFICATION :
        typeName = getString(R.string.notification_sound);
        break;
      case RingtoneManager.TYPE_ALARM :
        typeName = getString(R.string.alarm_sound);
        break;
      default :
        throw new IllegalArgumentException("Invalid type: " + type);
    }
    
    return typeName;
  }

  /**
   * -1 means not yet resolved; onCreate loads it from AppUtils once and reuses it for the action
   * bar and share text.
   */
  int accentColor = -1;

  
  /**
   * Rebuilds the playlist definition and asks the manager service to expand it from the track
   * resource arrays. The result comes back as PLAYLIST_EXPANDED, or as an ERROR broadcast whose
   * status is ERROR_EXPANDING.
   */
  final void expandPlaylist() {
    Intent expandIntent =
        new Intent("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.action.EXPAND", null, 
            getApplicationContext(), Podcast4503_PlaylistManager.class);
    PlaylistBuilder builder = new PlaylistBuilder(this);
    Playlist newPlaylist =
        builder
        .setPath("Podcast4503/podcast_playlist_251874_86290_4503")
        .setUpdateMode(PlaylistUpdateMode.MANUAL)
        .setShuffleMode(getShuffleMode())
        .setRepeatMode(RepeatMode.OFF)
        .setDetailActivityName("com.mivorio.dev86290.app251874.Podcast4503_Episode")
        .build();
    if (newPlaylist != null) {
      // The service reads the playlist from this static slot rather than from the intent, so it
      // has to be set before startService.
      Podcast4503_PlaylistManager.setCurrentPlaylist(newPlaylist);
      expandIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.FILES_RES_ID", 
          R.array.Podcast4503_track_files);
      expandIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.TITLES_RES_ID", 
          R.array.Podcast4503_track_titles);
      expandIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 
          R.array.Podcast4503_track_descriptions);
      expandIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.TRACK_TYPES_RES_ID", 
          R.array.Podcast4503_track_types);
      expandIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.FILENAME", "Podcast4503_playlist.json");
      // Asks the service to write the expanded list to the same JSON file that loadPlaylist reads.
      expandIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
      startService(expandIntent);
      // The spinner is hidden by the receiver on PLAYLIST_EXPANDED or ERROR_EXPANDING, and by
      // onStop.
      showRefreshProgress();
    }
    else {
      Toast.makeText(this, 
          R.string.unable_to_expand_playlist, Toast.LENGTH_LONG).show();
      // When the builder fails, the list is refreshed with the existing playlist so it does not
      // stay empty.
      updateListAdapter(getListView());
    }
  }
  
  /**
   * Callers take its result as the shuffle mode for a newly built or received playlist; the value
   * it starts from is SEQUENTIAL.
   */
  final ShuffleMode getShuffleMode() {
    ShuffleMode mode = ShuffleMode.SEQUENTIAL;
    if (mode == null) {
      if (playlist != null) {
       mode = playlist.getShuffleMode();
      }
      else if (audioService != null) {
       mode = audioService.getShuffleMode();
      }
      else {
        mode = ShuffleMode.SEQUENTIAL;
      }
    }
    return mode;
  }

  /**
   * Re-read from PodcastPreferences on every onStart.
   */
  private PlayMode playMode = PlayMode.STREAM;
  private Toast toast = null;
  
  /**
   * audioBound and audioBinding together prevent double binds: startAudioService and playTrack
   * only bind when neither is set, and onStop unbinds when either is set.
   */
  boolean audioBound = false;
  private boolean audioBinding = false;

  /**
   * Records the first visible row and its top pixel offset for updateListAdapter. Example: row 7
   * first on screen with its top 12 px above the edge → listIndex 7, listTop -12. It also stores
   * the playlist's player state name and current index.
   */
  private void savePreferences() {
    int index = getListView().getFirstVisiblePosition();
    View v = getListView().getChildAt(0);
    // An empty list has no child view, and the offset then falls back to 0.
    int top = (v == null) ? 0 : v.getTop();
    final SharedPreferences preferences = getPreferences(Context.MODE_PRIVATE);
    if (preferences != null) {
      final SharedPreferences.Editor editor = preferences.edit();
      if (editor != null) {
        editor.putInt("listIndex", index);
        editor.putInt("listTop", top);
        if (playlist != null) {
          editor.putString("playerState", playlist.getPlayerState().name());
          editor.putInt("currentTrack", playlist.getCurrentIndex());
        }
        editor.commit();
      }
    }
    
  }
  
  /**
   * True only when the service is bound and playing this same playlist. Transport buttons and
   * receivers use it to decide between commanding the service and moving the selection locally.
   */
  final boolean isPlaylistActive() {
    return (audioService != null && playlist != null &&
        playlist.isSamePlaylist(audioService.getPlaylist()));
  }

  /**
   * With these three flags false, the context menu's ringtone, notification and alarm groups do
   * nothing even when selected.
   */
  private boolean ringtoneEnabled = false;
  private boolean notificationEnabled = false;
  private boolean alarmEnabled = false;  
  private boolean shareEnabled = true;
  /**
   * Both connections receive this activity. audioService, audioCache and the bound flags are
   * reached through them.
   */
  private ServiceConnection audioConnection = 
      new AudioServiceConnection(this);
  private ServiceConnection cacheConnection = 
      new CacheServiceConnection(this);
  /**
   * The timer drives a BlinkRunnable on this activity, which has the blinkView and blinkVisible
   * fields to work with.
   */
  private ProgressTimer progressTimer = new ProgressTimer(new BlinkRunnable(this));
  Runnable progressUpdateRunnable = new ProgressUpdateRunnable(this);
  
  /**
   * Share text comes from the first source that has something: what the service is playing
   * (now-playing text plus path), then the playlist's current item, then the app title.
   */
  private Intent buildShareIntent() {
    String formatString = "";
    if (audioService != null && audioService.isActive()) {
      String nowPlayingText = audioService.getNowPlayingText();
      if (nowPlayingText != null && nowPlayingText.length() > 0 &&
          !nowPlayingText.equals(getString(R.string.no_track))) {
        formatString = getString(R.string.listening_to, nowPlayingText);
      }

      AudioItem aItem = audioService.getCurrentItem();
      if (aItem != null) {
        if (formatString.length() > 0) {
          formatString += " ";
        }
        formatString += aItem.getPath();
      }
    }
    else if (playlist != null && playlist.getCurrentIndex() != -1) {
      formatString = describeItem(playlist.getCurrentItem());
    }
    // Used when the service is idle and no item is selected, or when the service gives neither
    // text nor item.
    if (formatString.length() == 0) {
      formatString = getString(R.string.listening_to,
        AppUtils.getAppTitle(this, accentColor));
    }

    final Intent shareIntent = new Intent(Intent.ACTION_SEND);
    shareIntent.setType("text/plain");
    shareIntent.putExtra(Intent.EXTRA_TEXT, formatString);

    return shareIntent;
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    LifecycleLogger.onBackPressed(this);
    super.onBackPressed();
  }

  /**
   * Transport buttons go to the service as start intents; prev and next fall back to moving the
   * local selection when this playlist is not the one the service is playing.
   */
  @Override
  public void onClick(View view) {
    if (view != null) {
      final int id = view.getId();
      if (id == R.id.play) {
        // Play first hands over the current playlist, so playing from this screen replaces
        // whatever list the service had.
        if (audioService != null) {
          audioService.setPlaylist(playlist);
          audioService.notifyPlaylistChanged();
          Intent playIntent =
              new Intent(audioService.getPlayAction(), null, 
              this, audioService.getClass());
          // Without a playlist, or before an episode is chosen, index 0 is sent. PLAYER_TYPE 2
          // matches the value used in startAudioService and the cache receiver.
          playIntent.putExtra("com.mivorio.dev86290.app251874.extra.TRACK_INDEX", 
              playlist != null ? Math.max(playlist.getCurrentIndex(), 0) : 0);
          playIntent.putExtra("com.mivorio.dev86290.app251874.extra.PLAYER_TYPE", 2);
          startService(playIntent);
          Analytics.trackEvent("Podcast", "Play", "Podcast4503");
        }
      }
      else if (id == R.id.pause) {
        if (audioService != null) {
          Intent intent = 
              new Intent(audioService.getPauseAction(), null, 
              this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.stop) {
        if (audioService != null) {
          Intent intent = 
              new Intent(audioService.getStopAction(), null, 
              this, audioService.getClass());
          startService(intent);
        }
      }
      else if (id == R.id.prev) {
        // isPlaylistActive also confirms audioService is non-null before it is used in this
        // branch.
        if (isPlaylistActive()) {
          Intent intent = 
              new Intent(audioService.getPreviousAction(), null, 
              this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          // Only the selection moves here; no playback starts, and the adapter is redrawn to show
          // the new current row.
          playlist.moveToPrevious();
          BaseAdapter adapter = ((BaseAdapter) getListAdapter());
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, 
              R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.next) {
        if (isPlaylistActive()) {
          Intent intent = 
              new Intent(audioService.getNextAction(), null, 
              this, audioService.getClass());
          startService(intent);
        }
        else if (playlist != null) {
          playlist.moveToNext(AdvanceReason.MANUAL);
          BaseAdapter adapter = ((BaseAdapter) getListAdapter());
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else {
          Toast.makeText(this, 
              R.string.error_no_playlist, Toast.LENGTH_LONG).show();
        }
      }
      else if (id == R.id.indicator_shuffle_box) {
        final ShuffleMode newMode = getShuffleMode() == ShuffleMode.SEQUENTIAL ?
            ShuffleMode.SHUFFLE : ShuffleMode.SEQUENTIAL;
        final String info = newMode == ShuffleMode.SEQUENTIAL ? 
            getString(R.string.audio_shuffle_is_off) :
            getString(R.string.audio_shuffle_is_on);
      }
      else if (id == R.id.indicator_repeat_box) {
        // A tap cycles OFF → ONE_TRACK → ALL_TRACKS → OFF and shows a toast for the new mode.
        // Without a playlist the cycle starts from OFF.
        final RepeatMode currentMode = playlist != null ? playlist.getRepeatMode() : RepeatMode.OFF;
        RepeatMode newMode;
        switch (currentMode) {
          case OFF :
            newMode = RepeatMode.ONE_TRACK;
            setRepeatMode(newMode, getString(R.string.repeating_current_song));
            break;
          case ONE_TRACK :
            newMode = RepeatMode.ALL_TRACKS;
            setRepeatMode(newMode, getString(R.string.repeating_all_songs));
            break;
          case ALL_TRACKS :
            newMode = RepeatMode.OFF;
            setRepeatMode(newMode, getString(R.string.repeat_is_off));
            break;
          default :
            break;
        }
      }
    }
    
  }

  /**
   * Filled by onRestoreInstanceState and applied once in onResume, after the adapter may have been
   * set.
   */
  private Parcelable listState;
  
  /**
   * Each entry added by onCreateContextMenu carries the action as its group id and the list
   * position as its item id, so this switch dispatches on the group and recovers the row from the
   * id.
   */
  @Override
  public boolean onContextItemSelected(
      android.view.MenuItem item) {
    boolean used = false;
    
    final int index = item.getItemId();
    if (index != -1) {
      // listOffset is the same shift applied in onCreateContextMenu and onListItemClick, so the
      // menu and the click handler resolve the same playlist index.
      final int position = index + listOffset;
      final int groupId = item.getGroupId();
      switch (groupId) {
        // Set as ringtone
        case RINGTONE_MENU_ID :
          if (ringtoneEnabled) {
            setAsSound(position, RingtoneManager.TYPE_RINGTONE);
          }
          break;
        // Set as notification
        case NOTIFICATION_MENU_ID :
          if (notificationEnabled) {
            setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
          }
          break;
        // Set as alarm
        case ALARM_MENU_ID :
          if (alarmEnabled) {
            setAsSound(position, RingtoneManager.TYPE_ALARM);
          }
          break;
        case SHARE_MENU_ID :
          if (shareEnabled) {
            Intent shareIntent = null;
            if (playlist != null) {
              AudioItem track = playlist.getItem(position);
              if (track != null) {
                String formatString = describeItem(track);
                if (formatString.length() == 0) {
                  formatString = getString(R.string.listening_to,
                    AppUtils.getAppTitle(this,
                    accentColor));
                }
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, formatString);
              }
              else {
                Toast.makeText(this, 
                  R.string.error_could_not_get_selected_item,
                  Toast.LENGTH_LONG).show();
                  
              }
            }
            else {
              Toast.makeText(this, 
                R.string.error_no_playlist,
                Toast.LENGTH_LONG).show();
              
            }
            if (shareIntent != null) {
              startActivity(shareIntent);
            }
          }
          break;
        case DOWNLOAD_AND_PLAY_MENU_ID :
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            // Only remote, non-live items can be downloaded; local files and streams are ignored
            // silently.
            if (track != null && track.isRemote() &&
                !track.getTrackType().isLiveStream()) {
              // With the cache bound, the download is requested directly; otherwise the same
              // request goes out as a DOWNLOAD intent. AUTOPLAY true makes
              // AudioCacheServiceReceiver start playback once the file arrives.
              if (audioCache != null) {
                audioCache.download(track.getPath(), false, true/*autoplay*/);
              }
              else {
                Intent downloadIntent = new Intent(
                  "com.mivorio.dev86290.app251874.AudioCache.action.DOWNLOAD", null, 
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", track.getPath());
                downloadIntent.putExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", true);
                startService(downloadIntent);
              }
              Analytics.trackEvent("Podcast", "Play", "Podcast4503");
            }
          }
          break;
        case DOWNLOAD_MENU_ID :
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null && track.isRemote() &&
                !track.getTrackType().isLiveStream()) {
              if (audioCache != null) {
                audioCache.download(track.getPath(), false, false/*autoplay*/);
              }
              else {
                Intent downloadIntent = new Intent(
                  "com.mivorio.dev86290.app251874.AudioCache.action.DOWNLOAD", null, 
                    getApplicationContext(), AudioCacheService.class);
                downloadIntent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", track.getPath());
                downloadIntent.putExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", false);
                startService(downloadIntent);
              }
            }
          }
          break;
        case CANCEL_DOWNLOAD_MENU_ID :
          // Cancel needs the bound cache, because no intent fallback exists for it.
          if (playlist != null && audioCache != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
              audioCache.cancelDownload(track.getPath());
            }
          }
          break;
        case STREAM_MENU_ID :
          // Stream and Play share playTrack; the service decides between a cached copy and
          // streaming.
          playTrack(position);
          Analytics.trackEvent("Podcast", "Play", "Podcast4503");
          break;
        case PLAY_MENU_ID :
          playTrack(position);
          Analytics.trackEvent("Podcast", "Play", "Podcast4503");
          break;
        case PAUSE_MENU_ID :
          // Pause and stop act only on the row the service is currently playing from this
          // playlist. Any other row does nothing.
          if (audioService != null && playlist != null) {
            boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isItemPlaying = 
              isPlaylistLoaded && playlist.isCurrentIndex(position);
            if (isItemPlaying) {
              audioService.notifyPlaylistChanged();
              audioService.setManualControl(true);
              Intent intent = 
                  new Intent(audioService.getPauseAction(), null, 
                  this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        case STOP_MENU_ID :
          if (audioService != null && playlist != null) {
            boolean isPlaylistLoaded = playlist.isSamePlaylist(
                audioService.getPlaylist());
            boolean isItemPlaying = 
              isPlaylistLoaded && playlist.isCurrentIndex(position);
            if (isItemPlaying) {
              audioService.notifyPlaylistChanged();
              audioService.setManualControl(true);
              Intent intent = 
                  new Intent(audioService.getStopAction(), null, 
                  this, audioService.getClass());
              startService(intent);
            }
          }
          break;
        // Rewinding the playing row seeks the service to 0 and resets the stored cache progress.
        // Any other row only resets the stored progress, which is the value playTrack later
        // resumes from.
        case REWIND_MENU_ID :
          if (audioService != null && playlist != null) {
            boolean isPlaylistLoaded = playlist.isSamePlaylist(audioService.getPlaylist());
            boolean isItemPlaying = 
              isPlaylistLoaded && playlist.isCurrentIndex(position);
            boolean succeeded = false;
            if (isItemPlaying) {
              audioService.notifyPlaylistChanged();
              audioService.setManualControl(true);
              audioService.seekTo(0);
              if (audioCache != null) {
                audioCache.setProgress(playlist.getPath(position), 0);
              }
              succeeded = true;
            }
            else if (audioCache != null) {
              // Return to beginning of track in cache
              audioCache.setProgress(playlist.getPath(position), 0);
              succeeded = true;
            }
            if (succeeded) {
              // refresh the list
              BaseAdapter adapter = ((BaseAdapter) getListAdapter());
              if (adapter != null) {
                adapter.notifyDataSetChanged();
              }
            }
          }
          break;
        case TRACK_INFO_MENU_ID :
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
              track.getTrackType().isLiveStream();
              // The item is stored first, because onPrepareDialog for DIALOG_GET_TRACK_INFO reads
              // trackInfoItem to pick and start the fetch task.
              trackInfoItem = track;
              showDialog(DIALOG_GET_TRACK_INFO);
            }
          }
          break;
        case DELETE_DOWNLOAD_MENU_ID :
          if (playlist != null) {
            AudioItem track = playlist.getItem(position);
            if (track != null) {
              if (audioCache != null) {
                // Like downloads, deletion falls back to a DELETE intent when the cache is not
                // bound. AudioCacheServiceReceiver shows a toast once DELETED is broadcast.
                audioCache.deleteItem(track.getPath());
              }
              else {
                Intent deleteIntent = new Intent(
                  "com.mivorio.dev86290.app251874.AudioCache.action.DELETE", null, 
                    getApplicationContext(), AudioCacheService.class);
                deleteIntent.putExtra("com.mivorio.dev86290.app251874.extra.FROM_URI", track.getPath());
                startService(deleteIntent);
              }
            }
          }
          break;
        default :
          // Unknown groups are passed to the superclass, and its result is returned as is rather
          // than marked as used.
          return super.onContextItemSelected(item);
      }
      used = true;
    }
    else {
      used = super.onContextItemSelected(item);
    }
    
    return used;
  }

  /**
   * Sets up the layout and action bar, restores dialog and refresh state from the bundle, then
   * either asks the manager to load the playlist or builds a fixed one straight away.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    setContentView(R.layout.audio_list);
    Analytics.init(this);
    // The -1 check keeps any accent color that is already set.
    if (accentColor == -1) {
      accentColor = AppUtils.getAccentColor(this);
    }
    ActionBar actionBar = getSupportActionBar();
    if (actionBar != null) {
      boolean shouldUseHomeAsUp =
          homeAsUpPolicy.shouldUseHomeAsUp(this, "list");
      AppUtils.setupActionBar(actionBar, false, shouldUseHomeAsUp);
      AppUtils.applyAccentColor(this, actionBar,
          accentColor);
    }

    final ListView listView = getListView();
    registerForContextMenu(listView);

    final View headerView = findViewById(R.id.background_frosting);
    if (headerView != null) {
      // The header gets a half-transparent dark grey (alpha 0x7F of 0xFF).
      headerView.setBackgroundColor(0x7F333333);
    }
    boolean gettingTrackInfo = false;
    // These keys match the ones written in onSaveInstanceState. "listState" is read separately in
    // onRestoreInstanceState.
    if (savedInstanceState != null) {
      showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
      trackInfoItem = (AudioItem) 
          savedInstanceState.getParcelable("GettingTrackInfo");
      if (trackInfoItem != null) {
        // A saved trackInfoItem means a track info fetch was in progress when the activity was
        // torn down.
        gettingTrackInfo = true;
      }
      trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
      trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
      trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
      trackInfoYear = savedInstanceState.getString("TrackInfoYear");
      trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
      trackInfoDescription = 
          savedInstanceState.getString("TrackInfoDescription");
      trackInfoScrollY = 
          savedInstanceState.getInt("TrackInfoScrollY", 0);
      
      statusText = savedInstanceState.getString("StatusText");
      if (statusText != null) {
        showStatus(statusText);
      }
      
      // Restoring refreshRequested lets onCreateOptionsMenu show the spinner again once the
      // refresh item exists.
      refreshRequested = savedInstanceState.getBoolean("StartProgressWhenActionReady");
      needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
      
      playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
    }
    // Cleared on every create, so updateListAdapter does not start track 0 on its own.
    pendingAutoPlay = false;
    
    // Skips starting a second load while the manager service is already loading or expanding. That
    // run's broadcast will supply the playlist instead.
    if (!Podcast4503_PlaylistManager.isLoadingOrExpanding(this)) {
      playlistExpandable = Playlist.isExpandable(this);
      if (playlistExpandable) {
        needRefreshAction = true;
      }
      if (playlistExpandable) {
        // Load the playlist from disk, and expand it if it's stale
        loadPlaylist(showingTrackInfo || gettingTrackInfo ? 0 : 86400000L);
      }
      else {
        // A non-expandable playlist is built in place with the activity attached, so the list can
        // be shown without waiting for a broadcast.
        PlaylistBuilder builder = new PlaylistBuilder(this);
        playlist =
            builder
            .setPath("Podcast4503/podcast_playlist_251874_86290_4503")
            .setActivity(this)
            .setUpdateMode(PlaylistUpdateMode.MANUAL)
            .setShuffleMode(getShuffleMode())
            .setRepeatMode(RepeatMode.OFF)
            .setDetailActivityName("com.mivorio.dev86290.app251874.Podcast4503_Episode")
            .build();
        updateListAdapter(listView);
      }
    }
    else {
      // When recreated from a bundle, playlistExpandable and needRefreshAction were already
      // restored from it; this block only fills them on a fresh start.
      if (savedInstanceState == null) {
        playlistExpandable = Playlist.isExpandable(this);
        if (playlistExpandable) {
          needRefreshAction = true;
        }
      }
      // Shows the spinner for an expansion still running from an earlier instance.
      // PLAYLIST_EXPANDED will hide it.
      if (Podcast4503_PlaylistManager.isExpanding(this)) {
        showRefreshProgress();
      }
    }

    // Routes the hardware volume keys to the music stream while this screen is in front.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    LinearLayout contentLayout =
        (LinearLayout) findViewById(R.id.contentLayout);
    LifecycleLogger.onCreate(this, contentLayout);
    AppSetup.run(this);
    WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display display = wm.getDefaultDisplay();
    if (display != null) {
      rotation = display.getRotation();
    }
  }

  /**
   * Builds a per-row menu whose entries depend on whether the item is local or cached and on the
   * service's state. Each entry stores info.position as its id so onContextItemSelected can find
   * the row again.
   */
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v,
      ContextMenu.ContextMenuInfo menuInfo) {
    super.onCreateContextMenu(menu, v, menuInfo);
    AdapterView.AdapterContextMenuInfo info = 
        (AdapterView.AdapterContextMenuInfo) 
        menuInfo; 
    // Positions outside the playlist get no menu entries at all, not even share or track info.
    int position = info.position + listOffset;
    if (playlist != null && playlist.isValidIndex(position)) {
      AudioItem item = playlist.getItem(position);
      if (item != null) {
        menu.setHeaderTitle(item.getTitle());
      }
      else {
        menu.setHeaderTitle(R.string.audio_context_menu_title); 
      }
      if (audioCache != null) {
        // Items that are null, not remote, local files or already cached are handled as playable
        // from disk. All other items take the download and stream branch below.
        if (item == null ||
            !item.isRemote() ||
            item.isLocalFile() ||
            audioCache.isCached(item.getPath())) {
          boolean isItemPlaying = false;
          if (audioService != null) {
            boolean isPlaylistLoaded =
              playlist.isSamePlaylist(audioService.getPlaylist());
            isItemPlaying = 
              isPlaylistLoaded && playlist.isCurrentIndex(position);
          }
          final PlayerState playerState = playlist.getPlayerState();
          // Play is offered unless this exact row is the one that is playing.
          if (!isItemPlaying || playerState != PlayerState.Playing) {
            menu.add(PLAY_MENU_ID,
                info.position, Menu.NONE, R.string.audio_context_menu_play);
          }
          if (isItemPlaying) {
            // Pause is offered while the row is playing or preparing; Stop is offered for any
            // state but Stopped.
            if (playerState == PlayerState.Playing ||
                playerState == PlayerState.Preparing) {
              menu.add(PAUSE_MENU_ID,
                info.position, Menu.NONE, R.string.audio_context_menu_pause);
            }
            if (playerState != PlayerState.Stopped) {
              menu.add(STOP_MENU_ID,
                info.position, Menu.NONE, R.string.audio_context_menu_stop);
            }
            // Rewind is shown only once the service's position has moved past 0.
            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(REWIND_MENU_ID, 
                  info.position, Menu.NONE, R.string.audio_context_menu_rewind);
            }
          }
          else if (audioCache.getProgress(item.getPath()) > 0) {
            menu.add(REWIND_MENU_ID, 
                info.position, Menu.NONE, R.string.audio_context_menu_rewind);
          }
          if (item != null && audioCache.isCached(item.getPath())) {
            menu.add(DELETE_DOWNLOAD_MENU_ID, 
                info.position, Menu.NONE, R.string.audio_context_menu_delete);
          }
        }
        else {
          // Reaching this branch means the item is non-null, remote and not cached, so
          // item.getPath() is used without a null check.
          boolean isItemPouseInitOrStarted = false;
          if (audioService != null) {
            boolean isPlaylistLoaded =
              playlist.isSamePlaylist(audioService.getPlaylist());
            if (isPlaylistLoaded &&
                playlist.isCurrentIndex(position)) {
              isItemPouseInitOrStarted = true;
            }
          }
          if (downloadMenuEnabled) {
            String url = item.getPath();
            CacheStatus cacheStatus = audioCache.getStatus(url);
            // Download is offered only while the item is not queued, downloading, downloaded or
            // playing. Download-and-play is further hidden while the item is streaming.
            boolean downloadable = 
                (cacheStatus != CacheStatus.QUEUED &&
                cacheStatus != CacheStatus.DOWNLOADING &&
                cacheStatus != CacheStatus.DOWNLOADED &&
                cacheStatus != CacheStatus.PLAYING);
            if (downloadable) {
              if (audioCache.getStatus(item.getPath()) != CacheStatus.STREAMING) {
                menu.add(DOWNLOAD_AND_PLAY_MENU_ID,
                    info.position, Menu.NONE, R.string.audio_context_menu_download_and_play);
              }
              menu.add(DOWNLOAD_MENU_ID,
                  info.position, Menu.NONE, R.string.audio_context_menu_download);
            }
          }
          // Cancel appears only for an active download; queued items do not get it.
          boolean downloading = 
              (audioCache.getStatus(item.getPath()) == CacheStatus.DOWNLOADING);
          if (downloading) {
            menu.add(CANCEL_DOWNLOAD_MENU_ID,
                info.position, Menu.NONE, R.string.audio_context_menu_cancel_download);
          }
          CacheStatus cacheStatus = audioCache.getStatus(item.getPath());
          // Stream is hidden while the item is streaming, downloading, downloaded or playing,
          // which leaves it for idle and queued items, among others.
          boolean streamable = 
              (cacheStatus != CacheStatus.STREAMING &&
              cacheStatus != CacheStatus.DOWNLOADING &&
               cacheStatus != CacheStatus.DOWNLOADED &&
               cacheStatus != CacheStatus.PLAYING);
          if (streamable) {
            menu.add(STREAM_MENU_ID,
                info.position, Menu.NONE, R.string.audio_context_menu_stream);
          }
          // isItemPouseInitOrStarted is only true when audioService is non-null, so these calls
          // run only with a bound service.
          if (isItemPouseInitOrStarted && audioService.isPlaying()) {
            menu.add(PAUSE_MENU_ID,
                info.position, Menu.NONE, R.string.audio_context_menu_pause);
          }
          if (isItemPouseInitOrStarted && 
              (audioService.isPlaying() ||
               audioService.isPaused())) {
            menu.add(STOP_MENU_ID, 
                info.position, Menu.NONE, R.string.audio_context_menu_stop);

            if (audioService != null && audioService.getPosition() > 0) {
              menu.add(REWIND_MENU_ID, 
                  info.position, Menu.NONE, R.string.audio_context_menu_rewind);
            }
          }
          else if (audioCache.getProgress(item.getPath()) > 0) {
            menu.add(REWIND_MENU_ID, 
                info.position, Menu.NONE, R.string.audio_context_menu_rewind);
          }
        }
      }
      // Share (while enabled) and Track info are added for any valid position, even when the cache
      // service is not bound.
      if (shareEnabled) {
        menu.add(SHARE_MENU_ID,
            info.position, Menu.NONE, R.string.audio_context_menu_share);
      }
      menu.add(TRACK_INFO_MENU_ID,
          info.position, Menu.NONE, R.string.audio_context_menu_track_info);
    }
  }

  /**
   * The values are unique across all group ids, because onContextItemSelected tells the actions
   * apart by group id alone.
   */
  private static final int RINGTONE_MENU_ID = 1;
  private static final int NOTIFICATION_MENU_ID = 2;
  private static final int ALARM_MENU_ID = 3;
  private static final int SHARE_MENU_ID = 4;
  private static final int TRACK_INFO_MENU_ID = 6;
  private static final int PLAY_MENU_ID = 15;
  private static final int PAUSE_MENU_ID = 16;
  private static final int STOP_MENU_ID = 17;
  private static final int REWIND_MENU_ID = 18;
  private static final int DELETE_DOWNLOAD_MENU_ID = 19;
  /**
   * The dialog ids are a separate space from the menu ids. onCreateDialog and onPrepareDialog
   * switch on them.
   */
  private static final int DIALOG_CHANGE_LISTENING_MODE = 0;
  final static int DIALOG_GET_TRACK_INFO = 3;
  final static int DIALOG_TRACK_INFO = 2;
  private static final int DOWNLOAD_AND_PLAY_MENU_ID = 11;
  private static final int DOWNLOAD_MENU_ID = 12;
  private static final int CANCEL_DOWNLOAD_MENU_ID = 13;
  private static final int STREAM_MENU_ID = 14;
  
  /**
   * The dialogs are created once each by the framework's managed-dialog mechanism. Per-showing
   * content is filled in onPrepareDialog.
   */
  @Override
  protected Dialog onCreateDialog(int id) {
    Dialog dialog;
    
    switch (id) {
      case DIALOG_CHANGE_LISTENING_MODE :
        dialog = DialogFactory.create(this);
        break;
      case DIALOG_TRACK_INFO :
        LayoutInflater factory = LayoutInflater.from(this);
        // The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
        // read its scroll position.
        trackInfoView = factory.inflate(R.layout.audio_track_info, null);
        dialog = new AlertDialog.Builder(this)
            .setTitle(R.string.track_info_dialog_title)
            .setView(trackInfoView)
            .setPositiveButton(android.R.string.ok, new DismissOnClickListener(this))
            .setOnCancelListener(new DismissOnCancelListener(this))
            .create();
        break;
      case DIALOG_GET_TRACK_INFO :
        ProgressDialog pDialog = new ProgressDialog(this);
        dialog = pDialog;
        pDialog.setMessage(getString(R.string.getting_track_info));
        pDialog.setIndeterminate(true);
        // Cancelling the progress dialog goes to CancelTaskOnCancelListener, which is given this
        // activity and so can reach trackInfoTask.
        pDialog.setOnCancelListener(new CancelTaskOnCancelListener(this));
        break;
      default:
        dialog = super.onCreateDialog(id);
        break;
    }
    return dialog;
  }

  AudioItem trackInfoItem;
  /**
   * The running metadata fetch. onPrepareDialog sets it, the IOException path clears it, and
   * onDestroy cancels it.
   */
  Cancellable trackInfoTask;
  /**
   * True from onRetainNonConfigurationInstance until the next onPause.
   */
  private boolean retainingConfig;
  /**
   * The action bar refresh entry. It is null when the menu has not been created yet or the refresh
   * action was removed.
   */
  private MenuItem refreshItem;
  /**
   * Remembers a spinner request that arrived before refreshItem existed.
   */
  private boolean refreshRequested;
  /**
   * Set when the playlist can be expanded; without it, onCreateOptionsMenu removes the refresh
   * action.
   */
  private boolean needRefreshAction;

  /**
   * Inflates the options menu, drops share and refresh when they do not apply, and replays a
   * spinner request made before the menu existed.
   */
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    final MenuInflater inflater = getSupportMenuInflater();
    inflater.inflate(R.menu.podcast_list_options_menu, menu);

    if (shareMenuEnabled) {
      MenuItem item = menu.findItem(R.id.share);
      if (item != null) {
        ShareActionProvider actionProvider = (ShareActionProvider) item.getActionProvider();
        if (actionProvider != null) {
          actionProvider.setShareHistoryFileName("share_history.xml");
          actionProvider.setShareIntent(buildShareIntent());
        }
      }
    }
    else {
      menu.removeItem(R.id.share);
    }
    AppUtils.addCommonMenuItems(inflater, menu);
    
    // Refresh stays only for expandable playlists. A pending refreshRequested is honoured here,
    // because showRefreshProgress could not show it earlier.
    if (needRefreshAction) {
      refreshItem = menu.findItem(R.id.refresh);
      if (refreshRequested) {
        showRefreshProgress();
      }
    }
    else {
      refreshItem = null;
      menu.removeItem(R.id.refresh);
    }
    
    return super.onCreateOptionsMenu(menu);
  }

  /**
   * Shows the indeterminate progress in the refresh action. If the menu is not ready, it records
   * the request in refreshRequested instead, so onCreateOptionsMenu can apply it later.
   */
  private void showRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
      refreshRequested = false;
    }
    else {
      refreshRequested = true;
    }
  }
  
  /**
   * Clears the spinner and any pending request. Safe to call when no spinner is showing.
   */
  final void hideRefreshProgress() {
    if (refreshItem != null) {
      refreshItem.setActionView(null);
    }
    refreshRequested = false;
  }
  
  /**
   * The metadata fetched for the track info dialog. onPrepareDialog shows each field only when it
   * is non-empty, and all six are kept in the bundle.
   */
  String trackInfoTitle;
  String trackInfoAlbum;
  String trackInfoArtist;
  String trackInfoYear;
  String trackInfoShoutcast;
  String trackInfoDescription;

  @Override
  protected void onDestroy() {
    LifecycleLogger.onDestroy(this);
    
    super.onDestroy();

    // Cancelling the fetch stops its callback from touching this destroyed activity's dialog
    // fields.
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
    trackInfoItem = null;

    // audioService is only nulled here; unbinding already happened in onStop.
    audioService = null;
    
    if (frostingImage != null) {
      frostingImage.setImageDrawable(null);
      frostingImage.setBackgroundDrawable(null);
      frostingImage = null;
    }
  }

  private int listOffset;

  /**
   * A tap opens the episode screen for that track. The playlist is passed through the manager's
   * static slot, because only the index travels in the intent.
   */
  @Override
  protected void onListItemClick(ListView l, View v, int position, long id) {
    int trackIndex = position + listOffset;

    if (trackIndex >= 0) {
      {
        Intent intent = new Intent(this, Podcast4503_Episode.class);
        // CLEAR_TOP reuses an episode screen already on the stack instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("TRACK_INDEX", trackIndex);
        Podcast4503_PlaylistManager.setCurrentPlaylist(playlist);
        // LifecycleLogger decides when the start actually happens; DeferredIntentStarter then
        // launches the prepared intent.
        LifecycleLogger.runDeferred(this, new DeferredIntentStarter(this, intent));
      }
    }

    super.onListItemClick(l, v, position, id);
  }

  /**
   * Handles the options menu. Items left unused here fall through to AppUtils' common handling and
   * then to the superclass.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    final Intent shareIntent;
    boolean used = true;

    final int itemId = item.getItemId();
    switch (itemId) {
       case R.id.stop :
         if (audioService != null) {
           Intent intent =
               new Intent(audioService.getStopAction(), null, 
               this, audioService.getClass());
           startService(intent);
         }
         break;
       case R.id.preferences :
         {
           Intent settingsActivity =
              new Intent(this, PodcastPreferences.class);
           startActivity(settingsActivity);
         }
         break;
       case R.id.refresh :
         // Saves the scroll position first, because the refreshed list will be rebound through
         // updateListAdapter, which restores that position.
         savePreferences();
         expandPlaylist();
         Analytics.trackEvent("Podcast", "Refresh", "Podcast4503");
         Analytics.logEvent("Podcast", "Refresh", null);
         break;
       case R.id.share :
        shareIntent = buildShareIntent();
        startActivity(shareIntent);
      break;
       // Both shuffle entries report themselves unused, so they reach
       // AppUtils.handleCommonMenuItem and the superclass.
       case R.id.shuffle_mode_on :
         used = false;
         break;
       case R.id.shuffle_mode_off :
         used = false;
         break;
       // The repeat entries work only with a playlist, and change mode silently by passing a null
       // message.
       case R.id.repeat_mode_off :
         if (playlist != null) {
           setRepeatMode(RepeatMode.OFF, null);
         }
         else {
           used = false;
         }
         break;
       case R.id.repeat_mode_single :
         if (playlist != null) {
           setRepeatMode(RepeatMode.ONE_TRACK, null);
         }
         else {
           used = false;
         }
         break;
       case R.id.repeat_mode_all :
         if (playlist != null) {
           setRepeatMode(RepeatMode.ALL_TRACKS, null);
         }
         else {
           used = false;
         }
         break;
       case R.id.goto_current_track :
        {
          // Uses the same test as onPrepareOptionsMenu: this playlist must be the service's and
          // have a current index.
          if (playlist != null && audioService != null) {
            boolean isPlaylistActive = 
                playlist.isSamePlaylist(audioService.getPlaylist());
            int index = playlist.getCurrentIndex();
            if (isPlaylistActive && index != -1) {
              Intent intent = new Intent(this, Podcast4503_Episode.class);
              intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              intent.putExtra("TRACK_INDEX", index);
              Podcast4503_PlaylistManager.setCurrentPlaylist(playlist);
              startActivity(intent);
            } 
            else {
              Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
            }
          } 
          else {
            Toast.makeText(this, R.string.no_current_track, Toast.LENGTH_LONG).show();
          }
        } 
        break;
       default :
         used = false;
         break;
    }
    
    // used short-circuits the chain, so an item handled here is not also processed by AppUtils or
    // the superclass.
    return used || AppUtils.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    LifecycleLogger.onPause(this);
    super.onPause();
    
    // Saving on every pause keeps the list position and player state current even if the process
    // is killed afterwards.
    savePreferences();
    retainingConfig = false;
  }

  /**
   * Fills the dialogs before each showing. For DIALOG_GET_TRACK_INFO it also starts the fetch task
   * that will later produce the track info dialog.
   */
  @Override
  protected void onPrepareDialog(int id, Dialog dialog) {
    super.onPrepareDialog(id, dialog);
    if (id == DIALOG_TRACK_INFO) {
      // Fields are only applied while showingTrackInfo is set; otherwise the dialog keeps its
      // earlier content.
      if (showingTrackInfo) {
        if (trackInfoView != null) {
          TextView textView = (TextView) trackInfoView.findViewById(R.id.title_text);
          if (textView != null) {
            if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
              textView.setText(trackInfoTitle);
            }
            else {
              textView.setText(getString(R.string.track_has_no_title));
            }
          }
          // Each metadata section has a heading, a divider line and a text view that are shown or
          // hidden together, so an empty field leaves no blank section behind.
          View heading = trackInfoView.findViewById(R.id.artist_heading);
          View line = trackInfoView.findViewById(R.id.artist_line);
          textView = (TextView) trackInfoView.findViewById(R.id.artist_text);
          if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoArtist);
              textView.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.album_heading);
          line = trackInfoView.findViewById(R.id.album_line);
          textView = (TextView) trackInfoView.findViewById(R.id.album_text);
          if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoAlbum);
              textView.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.year_heading);
          line = trackInfoView.findViewById(R.id.year_line);
          textView = (TextView) trackInfoView.findViewById(R.id.year_text);
          if (trackInfoYear != null && trackInfoYear.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoYear);
              textView.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.shoutcast_heading);
          line = trackInfoView.findViewById(R.id.shoutcast_line);
          textView = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
          if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoShoutcast);
              textView.setVisibility(View.VISIBLE);
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
          heading = trackInfoView.findViewById(R.id.description_heading);
          line = trackInfoView.findViewById(R.id.description_line);
          textView = (TextView) trackInfoView.findViewById(R.id.description_text);
          if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
            if (heading != null) {
              heading.setVisibility(View.VISIBLE);
            }
            if (line != null) {
              line.setVisibility(View.VISIBLE);
            }
            if (textView != null) {
              textView.setText(trackInfoDescription);
              textView.setVisibility(View.VISIBLE);
              ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
              if (scrollView != null) {
                // Posted so the scroll to trackInfoScrollY runs after the current message, once
                // the new text is in place.
                scrollView.post(new ScrollToPositionRunnable(this, scrollView));
              }
            }
          }
          else {
            if (heading != null) {
              heading.setVisibility(View.GONE);
            }
            if (line != null) {
              line.setVisibility(View.GONE);
            }
            if (textView != null) {
              textView.setVisibility(View.GONE);
            }
          }
        }
      }
    }
    else if (id == DIALOG_GET_TRACK_INFO) {
      AudioItem item = trackInfoItem;
      if (item != null) {
        // Live streams are queried remotely by path. Other items are read by a metadata retriever
        // from an asset descriptor, or streamed from their path.
        boolean isLive = item.getTrackType().isLiveStream();
        trackInfoItem = item;
        if (isLive) {
          TrackInfoCallback listener = new TrackInfoCallback(this, item);
          RemoteTrackInfoTask remoteTask = new RemoteTrackInfoTask(listener);
          trackInfoTask = remoteTask;
          remoteTask.execute(item.getPath());
        }
        else {
          TrackInfoListener callback = new TrackInfoListener(this, item);
          boolean localSource = item.isAsset();
          if (localSource) {
            MetadataRetrieverTask retrieverTask = new MetadataRetrieverTask(callback);
            trackInfoTask = retrieverTask;
            try {
                String uri = item.getPath();
                String folder = 
                    playlist.getFolder();
                // Assets are opened relative to the playlist's folder. Example: folder "audio",
                // path "ep1.mp3" → "audio/ep1.mp3"; a null or empty folder leaves the path
                // unchanged.
                if (folder != null && !"".equals(folder)) {
                  uri = folder + "/" + uri;
                }
                AssetFileDescriptor fd = getAssets().openFd(uri);
                retrieverTask.execute(fd);
            } 
            catch (IOException e) {
              e.printStackTrace();
              trackInfoTask = null;
              trackInfoItem = null;
              if (handler != null) {
                handler.post(new TrackInfoErrorRunnable(this, item));
              }
            }
          }
          else {
            StreamTrackInfoTask streamTask = new StreamTrackInfoTask(callback);
            trackInfoTask = streamTask;
            streamTask.execute(item.getPath());
          }        
        }
      }
      else {
        // Without an item there is nothing to fetch, so the failure is reported by a posted
        // runnable and logged to analytics.
        if (handler != null) {
          handler.post(new UnableToGetInfoRunnable(this));
        }
        Analytics.logEvent("Podcast", "Show Track Info", "Error (AudioItem null)");
      }
    }
    else if (id == DIALOG_CHANGE_LISTENING_MODE) {
      DialogFactory.prepare(dialog);
    }
 }

  /**
   * Shows "go to current track" only when the service is playing this playlist at a known index,
   * so that onOptionsItemSelected rarely has to show its toast.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    final MenuItem menuItem =
        menu.findItem(R.id.goto_current_track);
    if (menuItem != null) {
      if (playlist != null && audioService != null) {
        boolean isPlaylistActive = playlist.isSamePlaylist(audioService.getPlaylist());
        int position = playlist.getCurrentIndex();
        boolean available = isPlaylistActive && position != -1;
        menuItem.setVisible(available);
      }
      else {
        menuItem.setVisible(false);
      }
    }
    
    return super.onPrepareOptionsMenu(menu);
  }

  boolean pendingAutoPlay;

  /**
   * Coming back from the stopped state, an expandable playlist is refreshed according to the
   * manager's recorded status. Other statuses do nothing.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    
    if (playlistExpandable) {
      LifecycleLogger.onRestart();
      CacheState expansionState = Podcast4503_PlaylistManager.readStatus(this);
      if (expansionState == CacheState.EXPANDED) {
        expandPlaylist();
      }
      else if (expansionState == CacheState.SAVED) {
        // 1000 ms × 60 × 60 × 24 = 86,400,000 ms, the same one-day limit onCreate uses.
        final long MAX_CACHE_AGE = 
          1000L * 60L * 60L * 24L;
        loadPlaylist(MAX_CACHE_AGE);
      }
    }
  }

  @Override
  protected void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    
    // Held until onResume, because the list may not have its adapter yet at this point.
    listState = savedInstanceState.getParcelable("listState");
}

  @Override
  protected void onResume() {
    super.onResume();

    // Applied once and then cleared, so later resumes keep the user's current scroll.
    if (listState != null) {
      getListView().onRestoreInstanceState(listState);
      listState = null;
    }
    LifecycleLogger.onResume(this);
  }

  @Override
  public Object onRetainNonConfigurationInstance() {
    // Flags a configuration change in progress; onPause clears it again.
    retainingConfig = true;
    return super.onRetainNonConfigurationInstance();
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    super.onSaveInstanceState(savedInstanceState);
    
    // The list state goes both into the field and into the bundle, so onRestoreInstanceState can
    // read it back under "listState".
    listState = getListView().onSaveInstanceState();
    savedInstanceState.putParcelable("listState", listState);
    // A fetch in progress is saved through its item, so onCreate can treat it as in flight and
    // load the playlist with a zero maximum age.
    if (trackInfoItem != null) {
      savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
    }
    savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    if (showingTrackInfo) {
      if (trackInfoView != null) {
        View scrollView = trackInfoView.findViewById(R.id.scrollview);
        if (scrollView != null) {
          // The scroll is only captured while the track info dialog is showing and its view
          // exists; otherwise the previous trackInfoScrollY is not re-saved.
          trackInfoScrollY = scrollView.getScrollY();
          savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
        }
      }
    }
    savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
    savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
    savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
    savedInstanceState.putString("TrackInfoYear", trackInfoYear);
    savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
    savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);
    savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshRequested);
    savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
    savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    savedInstanceState.putString("StatusText", statusText);
  }
  
  /**
   * Sends the current playlist to the manager service to be written as JSON, passed through the
   * static slot set just before startService. The reply is PLAYLIST_SAVED.
   */
  final void savePlaylistState() {
    Intent saveIntent =
      new Intent("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.action.SAVE", null, 
          this, Podcast4503_PlaylistManager.class);
    saveIntent.putExtra("com.mivorio.dev86290.app251874.PlaylistManager.extra.FILENAME", 
        "Podcast4503_playlist.json");
    Podcast4503_PlaylistManager.setCurrentPlaylist(playlist);
    startService(saveIntent);
  }

  final void startAudioService() {
    // The two flags ensure only one bind request is ever pending or active. audioBinding is set
    // before bindService so that repeat calls in between are ignored.
    if (!audioBound && !audioBinding) {
      audioBinding = true;
      Intent playerIntent =
          new Intent("com.mivorio.dev86290.app251874.audio.action.START", null, 
          this, AudioService.class);
      playerIntent.putExtra("com.mivorio.dev86290.app251874.extra.PLAYER_TYPE", 2);
      bindService(playerIntent, audioConnection, Context.BIND_AUTO_CREATE);
    }
  }
  
  /**
   * Binds both services and registers the four receivers. Each step is guarded by its flag or null
   * field, so a repeated onStart does not bind or register twice.
   */
  @Override
  protected void onStart() {
    super.onStart();
    
    LifecycleLogger.onStart(this);
    
    AppUtils.updateActionBar(getSupportActionBar(),
        accentColor);

    playMode = PodcastPreferences.getPlayMode(this);

    startAudioService();
    seekBar = (SeekBar) findViewById(R.id.seek_bar);

    // Same guard pattern as the audio service. audioCache and cacheBound are filled in through
    // cacheConnection.
    if (!cacheBound && !cacheBinding) {
      cacheBinding = true;
      Intent intent =
          new Intent("com.mivorio.dev86290.app251874.AudioCache.action.START", null, 
          this, AudioCacheService.class);
      bindService(intent, 
          cacheConnection, Context.BIND_AUTO_CREATE);
    }
    
    // Cache broadcasts cover download, status, deletion, load, cancel and error events for
    // AudioCacheServiceReceiver.
    if (cacheReceiver == null) {
      IntentFilter filter =
        new IntentFilter("com.mivorio.dev86290.app251874.AudioCache.broadcast.DOWNLOADED");
      filter.addAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.STATUS_CHANGE");
      filter.addAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.ALREADY_IN_CACHE");
      filter.addAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.DELETED");
      filter.addAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.LOADED");
      filter.addAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.CANCELLED");
      filter.addAction("com.mivorio.dev86290.app251874.AudioCache.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      cacheReceiver = new AudioCacheServiceReceiver(this);
      if (cacheReceiver != null) {
        registerReceiver(cacheReceiver, filter);
      }
    }
    
    // Player broadcasts carry state, position, track and error updates. AudioServiceReceiver drops
    // them unless this playlist is the active one.
    if (audioReceiver == null) {
      IntentFilter filter = 
          new IntentFilter("com.mivorio.dev86290.app251874.broadcast.STATE_CHANGED");
      filter.addAction("com.mivorio.dev86290.app251874.broadcast.NOW_PLAYING_TEXT_CHANGED");
      filter.addAction("com.mivorio.dev86290.app251874.broadcast.POSITION_CHANGED");
      filter.addAction("com.mivorio.dev86290.app251874.broadcast.TRACK_CHANGED");
      filter.addAction("com.mivorio.dev86290.app251874.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      audioReceiver = new AudioServiceReceiver(this);
      if (audioReceiver != null) {
        registerReceiver(audioReceiver, filter);
      }
    }
    
    if (setRingtoneReceiver == null) {
      IntentFilter filter =
        new IntentFilter("com.mivorio.dev86290.app251874.SetRingtoneService.RINGTONE_SET");
      filter.addAction("com.mivorio.dev86290.app251874.SetRingtoneService.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      setRingtoneReceiver = new SetRingtoneReceiver(this);
      if (setRingtoneReceiver != null) {
        registerReceiver(setRingtoneReceiver, filter);
      }
    }
    
    // Playlist manager replies drive the load → expand fallback and the swap of the displayed
    // playlist.
    if (playlistReceiver == null) {
      IntentFilter filter =
          new IntentFilter("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_LOADED");
      filter.addAction("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
      filter.addAction("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_SAVED");
      filter.addAction("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
      filter.addAction("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.ERROR");
      filter.addCategory(Intent.CATEGORY_DEFAULT);
      playlistReceiver = new PlaylistManagerReceiver(this);
      if (playlistReceiver != null) {
        registerReceiver(playlistReceiver, filter);
      }
    }
    
    Analytics.startSession(this, "Podcast");
  }

  private SetRingtoneReceiver setRingtoneReceiver;

  private AudioCacheServiceReceiver cacheReceiver;

  private AudioServiceReceiver audioReceiver;

  private PlaylistManagerReceiver playlistReceiver;

  /**
   * Set through cacheConnection once the cache service binds. Callers test it for null and fall
   * back to service intents.
   */
  AudioCacheService audioCache;

  /**
   * Set through audioConnection once bound, and nulled in onDestroy. Most control paths check it
   * for null first.
   */
  AudioService audioService;

  boolean cacheBound;

  private boolean cacheBinding;

  /**
   * Saves the playlist, then releases everything onStart acquired, in reverse-dependent order.
   */
  @Override
  protected void onStop() {
    super.onStop();
    
    // Skips the save while the manager is already saving or expanding, so a second write does not
    // compete with it.
    if (playlistExpandable &&
        !Podcast4503_PlaylistManager.isSavingOrExpanding(this)) {
      savePlaylistState();
    }
    
    // Cancelled here because the task was started by a receiver that is about to be unregistered.
    if (cacheRefreshTask != null) {
      cacheRefreshTask.cancel(true);
      cacheRefreshTask = null;
    }
        
    // Unbinding covers a still-pending bind as well; both flags are cleared so the next onStart
    // binds again.
    if (audioBound || audioBinding) {
      unbindService(audioConnection);
      audioBound = false;
      audioBinding = false;
    }
    
    final PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
    if (adapter != null) {
      // The adapter drops its cache reference before the cache service is unbound just below.
      adapter.setCacheStore(null);
    }
    
    if (cacheBound || cacheBinding) {
      unbindService(cacheConnection);
      cacheBound = false;
      cacheBinding = false;
    }

    // Every receiver is unregistered and nulled, so onStart's null checks register fresh ones next
    // time.
    if (cacheReceiver != null) {
      unregisterReceiver(cacheReceiver);
      cacheReceiver = null;
    }
    if (audioReceiver != null) {
      unregisterReceiver(audioReceiver);
      audioReceiver = null;
    }
    if (setRingtoneReceiver != null) {
      unregisterReceiver(setRingtoneReceiver);
      setRingtoneReceiver = null;
    }
    if (playlistReceiver != null) {
      unregisterReceiver(playlistReceiver);
      playlistReceiver = null;
    }
    // View references are dropped; showStatus and onStart look them up again.
    trackTitleView = null;
    seekBar = null;
    
    hideRefreshProgress();
    
    LifecycleLogger.onStop(this);

    Analytics.endSession(this);
  }

  @Override
  protected void onUserLeaveHint() {
  }

  /**
   * Handles AudioCacheService broadcasts for the activity it was built with. It redraws rows on
   * status changes, autoplays finished downloads, reports deletions and errors, and starts a cache
   * refresh when the cache file loads.
   */
  public static class AudioCacheServiceReceiver extends BroadcastReceiver {

    final Podcast4503 activity;
    
    public AudioCacheServiceReceiver(Podcast4503 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      Podcast4503 activity = this.activity; 
      final String action = intent.getAction();
      if ("com.mivorio.dev86290.app251874.AudioCache.broadcast.STATUS_CHANGE".equals(action)) {
        final BaseAdapter adapter = (BaseAdapter) 
            activity.getListAdapter();
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
      }
      else if ("com.mivorio.dev86290.app251874.AudioCache.broadcast.DOWNLOADED".equals(action) ||
          "com.mivorio.dev86290.app251874.AudioCache.broadcast.ALREADY_IN_CACHE".equals(action)) {
        final String fromUri = 
            intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0) {
          // The broadcast identifies the track only by URI, so it is mapped back to a playlist
          // index. Downloads for other playlists give -1 and are ignored.
          final int position = activity.playlist != null ? activity.playlist.indexOf(fromUri) : -1;
          if (position != -1) {
            // AUTOPLAY echoes the flag sent with the download request, so only download-and-play
            // requests start playback here.
            boolean autoplay = intent.getBooleanExtra("com.mivorio.dev86290.app251874.extra.AUTOPLAY", false);
            if (autoplay) {
              if (activity.audioService != null) {
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.notifyPlaylistChanged();
                activity.audioService.setManualControl(true);
              }
              // The play intent is built with the literal PLAY action and player type 2, because
              // the service may not be bound yet. startAudioService then binds it if needed.
              Intent playIntent =
                  new Intent("com.mivorio.dev86290.app251874.audio.action.PLAY", null, 
                  activity, AudioService.class);
              playIntent.putExtra("com.mivorio.dev86290.app251874.extra.TRACK_INDEX", position);
              playIntent.putExtra("com.mivorio.dev86290.app251874.extra.PLAYER_TYPE", 2);
              activity.startService(playIntent);
              activity.startAudioService();
            }
          }
        }
      }
      else if ("com.mivorio.dev86290.app251874.AudioCache.broadcast.DELETED".equals(action)) {
        // The toast is shown only for files that belong to this playlist.
        final String fromUri = 
            intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FROM_URI");
        if (fromUri != null && fromUri.length() > 0 && activity.playlist != null &&
            activity.playlist.indexOf(fromUri) != -1) {
          Toast.makeText(activity, 
            R.string.downloaded_file_deleted, Toast.LENGTH_LONG).show();
        }
      }
      else if ("com.mivorio.dev86290.app251874.AudioCache.broadcast.LOADED".equals(action)) {
        final String filename = 
          intent.getStringExtra("com.mivorio.dev86290.app251874.extra.FILENAME");
        // Only this podcast's cache file triggers the refresh, so loads of other cache files are
        // ignored.
        if (filename != null && filename.equals("Podcast4503_cache.dat")) {
          activity.cacheRefreshTask = new CacheRefreshTask(
              activity);
          // The task is stored on the activity so onStop can cancel it.
          if (activity.cacheRefreshTask != null) {
            activity.cacheRefreshTask.execute();
          }
          final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
      }
      else if ("com.mivorio.dev86290.app251874.AudioCache.broadcast.ERROR".equals(action)) {
        String text = 
            intent.getStringExtra("com.mivorio.dev86290.app251874.extra.ERROR_MESSAGE");
        if (text != null && text.length() > 0) {
          Toast.makeText(activity, 
            text, Toast.LENGTH_LONG).show();        
        }
      }
    }

  }

  /**
   * Reflects AudioService broadcasts in the list, seek bar and status line, but only while this
   * activity's playlist is the one the service is playing.
   */
  public static class AudioServiceReceiver extends BroadcastReceiver {

    final Podcast4503 activity;
    
    public AudioServiceReceiver(Podcast4503 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if (activity.isPlaylistActive()) {
        if ("com.mivorio.dev86290.app251874.broadcast.STATE_CHANGED".equals(action)) {
          intent.getStringExtra("com.mivorio.dev86290.app251874.extra.STATE");
          intent.getIntExtra("com.mivorio.dev86290.app251874.extra.PLAYER_TYPE", 0);
          final BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
          if (adapter != null) {
            adapter.notifyDataSetChanged();
          }
        }
        else if ("com.mivorio.dev86290.app251874.broadcast.POSITION_CHANGED".equals(action)) {
          if (activity.seekBar != null) {
            int seekPosition = intent.getIntExtra("com.mivorio.dev86290.app251874.extra.SEEK_POSITION", 0);
            // The maximum is set before the progress, because the seek bar clamps progress to its
            // current maximum. Example: duration 180000, position 90000 → the bar shows half, and
            // TimeFormat renders 90000 for the time label.
            activity.seekBar.setMax(intent.getIntExtra("com.mivorio.dev86290.app251874.extra.DURATION", 0));
            activity.seekBar.setProgress(seekPosition);
            String timeText = TimeFormat.format(seekPosition);
            if (activity.timeCurrentView == null) {
              activity.timeCurrentView = (TextView) 
                  activity.findViewById(R.id.time_current);
            }
            if (activity.timeCurrentView != null) {
              activity.timeCurrentView.setText(timeText);
            }
          }
        }
        else if ("com.mivorio.dev86290.app251874.broadcast.TRACK_CHANGED".equals(action) ||
            "com.mivorio.dev86290.app251874.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
          // isPlaylistActive has already confirmed audioService is non-null, so it is read without
          // another check.
          activity.showStatus(activity.audioService.getNowPlayingText());
        }
        else if ("com.mivorio.dev86290.app251874.broadcast.ERROR".equals(action)) {
          String text = intent.getStringExtra("com.mivorio.dev86290.app251874.extra.ERROR_MESSAGE");
          if (text != null) {
            activity.showStatus(text);
          }
        }
      }
    }

  }

  /**
   * Handles the manager service's replies: a loaded or expanded playlist replaces the displayed
   * one, a failed load starts an expansion, and an expansion error stops the spinner.
   */
  public static class PlaylistManagerReceiver extends BroadcastReceiver {

    final Podcast4503 activity;

    public PlaylistManagerReceiver(Podcast4503 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

      Podcast4503 activity = this.activity; 
      final String action = intent.getAction();
      if ("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
        // Evaluated before activity.playlist is replaced, so it compares the service against the
        // playlist being swapped out. It is true when the service has no playlist or was already
        // on this one.
        final boolean autoPlay = activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
           activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));

        RepeatMode repeatMode = RepeatMode.OFF;
        ShuffleMode shuffleMode = activity.getShuffleMode();

        // The new playlist is read from the manager's static slot, not from the broadcast's
        // extras.
        Playlist playlist = Podcast4503_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          activity.playlist = playlist;

          // A received playlist gets repeat OFF and this activity's shuffle mode, whatever the
          // saved copy held.
          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setShuffleMode(shuffleMode);

          // Called after the field is assigned, because syncServicePlaylist compares against
          // activity.playlist.
          activity.syncServicePlaylist(activity.playlist);

          // Update the list to reflect the new playlist
          activity.updateListAdapter(activity.getListView());
          // A freshly loaded playlist is written straight back with the settings just applied.
          activity.savePlaylistState();

          // Runs after syncServicePlaylist, so the service also takes the list in the case where
          // sync returned early.
          if (autoPlay) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.notifyPlaylistChanged();
          }
          // Rebuilds the options menu so the current-track entry reflects the new playlist.
          activity.invalidateOptionsMenu();
        }
      }
      else if ("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
        // Missing or stale saved data falls back to a full expansion from the resource arrays.
        activity.expandPlaylist();
      }
      else if ("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
        // Same sequence as PLAYLIST_LOADED except that no save is made here, because the expansion
        // was requested with SAVE_AFTER_EXPANDING.
        final boolean autoPlay = activity.audioService != null &&
          (activity.audioService.getPlaylist() == null ||
           activity.audioService.getPlaylist().isSamePlaylist(activity.playlist));
        RepeatMode repeatMode = RepeatMode.OFF;
        ShuffleMode shuffleMode = activity.getShuffleMode();

        Playlist playlist = Podcast4503_PlaylistManager.getCurrentPlaylist();
        if (playlist != null) {
          activity.playlist = playlist;

          activity.playlist.setRepeatMode(repeatMode);
          activity.playlist.setShuffleMode(shuffleMode);

          activity.syncServicePlaylist(activity.playlist);

          // Update the list to reflect the new playlist
          activity.updateListAdapter(activity.getListView());

          if (autoPlay) {
            activity.audioService.setPlaylist(activity.playlist);
            activity.audioService.notifyPlaylistChanged();
          }
          activity.invalidateOptionsMenu();
        }
        // Hidden even when the manager slot was empty, so the spinner cannot stay up after an
        // expansion finishes.
        activity.hideRefreshProgress();
      }
      else if ("com.mivorio.dev86290.app251874.Podcast4503.PlaylistManager.broadcast.ERROR".equals(action)) {
        String status = intent.getStringExtra(
          "com.mivorio.dev86290.app251874.PlaylistManager.extra.STATUS");
        if (status != null) {
          // CacheState.valueOf throws IllegalArgumentException for a status string that names no
          // constant.
          final CacheState state = 
            CacheState.valueOf(status);
          
          // Only ERROR_EXPANDING clears the spinner; other error states leave the UI as it is.
          switch(state) {
            case ERROR_EXPANDING :
              activity.hideRefreshProgress();
              break;
            default :
              break;
          }
        
        }
      }
    }
  }

  /**
   * Registered in onStart for SetRingtoneService's RINGTONE_SET and ERROR broadcasts, and
   * unregistered in onStop.
   */
  public static class SetRingtoneReceiver extends BroadcastReceiver {

    final Podcast4503 activity;
    
    public SetRingtoneReceiver(Podcast4503 activity) {
      this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      final String action = intent.getAction();
      if ("com.mivorio.dev86290.app251874.SetRingtoneService.RINGTONE_SET".equals(action)) {
      }
      else if ("com.mivorio.dev86290.app251874.SetRingtoneService.ERROR".equals(action)) {
      }
    }

  }
}
