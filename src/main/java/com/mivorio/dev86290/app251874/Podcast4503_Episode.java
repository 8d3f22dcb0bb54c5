/*
 * Shows one episode of the current playlist and controls its playback through two bound services.
 * AudioService plays the track and announces position changes by broadcast, and AudioCacheService
 * supplies the stored progress to resume from. Both services are bound and the receiver registered
 * in onStart, then released in onStop. The service fields are therefore non-null only between
 * connection and stop, and every use checks them. Broadcasts move the seek bar only when the
 * service's playlist and track index match this screen's.
 */
package com.mivorio.dev86290.app251874;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * One episode of the playlist manager's current playlist (extra TRACK_INDEX): its title and description,
 * a seek bar (SeekBarChangeHandler) and play/pause through the bound AudioService; the cache keeps positions.
 */
public class Podcast4503_Episode extends SherlockActivity implements View.OnClickListener {
   /**
    * Set by Connection once bound; null before that and again from onStop on.
    */
   AudioService audioService;
   AudioCacheService audioCache;
   Playlist playlist;
   int trackIndex;
   private SeekBar seekBar;
   private TextView timeCurrentView;
   /**
    * Both connections are the same class, and onServiceConnected tells them apart by identity, so
    * these must stay two distinct instances.
    */
   private final ServiceConnection audioConnection = new Connection(), cacheConnection = new Connection();
   private final BroadcastReceiver positionReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         updatePosition();
      }
   };

   private final class Connection implements ServiceConnection {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         // A binder of any other type is ignored, which leaves the matching field null.
         if (!(binder instanceof AudioBinder)) {
            return;
         }
         if (this == audioConnection) {
            audioService = (AudioService) ((AudioBinder) binder).getService();
            // Reads the position at once, so a track that is already playing shows its place
            // without waiting for the next broadcast.
            updatePosition();
         } else {
            audioCache = (AudioCacheService) ((AudioBinder) binder).getService();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         if (this == audioConnection) {
            audioService = null;
         } else {
            audioCache = null;
         }
      }
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.podcast_episode);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         AppUtils.setupActionBar(actionBar, false, true);
         AppUtils.applyAccentColor(this, actionBar, AppUtils.getAccentColor(this));
      }
      playlist = Podcast4503_PlaylistManager.getCurrentPlaylist();
      // The value is -1 when the extra is absent; title and description are filled only if the
      // playlist yields an item for the index.
      trackIndex = getIntent().getIntExtra("TRACK_INDEX", -1);
      AudioItem item = playlist != null ? playlist.getItem(trackIndex) : null;
      if (item != null) {
         ((TextView) findViewById(R.id.episode_title)).setText(item.getTitle());
         ((TextView) findViewById(R.id.episode_description)).setText(item.getDescription());
      }
      seekBar = (SeekBar) findViewById(R.id.seek_bar);
      seekBar.setOnSeekBarChangeListener(new SeekBarChangeHandler(this));
      // Only updatePosition enables the bar, once the service is playing or paused on this very
      // episode.
      seekBar.setEnabled(false);
      timeCurrentView = (TextView) findViewById(R.id.time_current);
      findViewById(R.id.play).setOnClickListener(this);
      findViewById(R.id.pause).setOnClickListener(this);
      LifecycleLogger.onCreate(this, (ViewGroup) findViewById(R.id.contentLayout));
   }

   @Override
   protected void onStart() {
      super.onStart();
      LifecycleLogger.onStart(this);
      // Each bind here is paired with an unbind in onStop, so every onStart leaves exactly one
      // binding per service.
      bindService(new Intent(this, AudioService.class), audioConnection, BIND_AUTO_CREATE);
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
      registerReceiver(positionReceiver, new IntentFilter(AudioService.POSITION_CHANGED));
   }

   @Override
   protected void onResume() {
      super.onResume();
      LifecycleLogger.onResume(this);
   }

   @Override
   protected void onPause() {
      LifecycleLogger.onPause(this);
      super.onPause();
   }

   @Override
   protected void onStop() {
      // The fields are cleared by hand because a normal unbind does not call
      // onServiceDisconnected.
      unregisterReceiver(positionReceiver);
      unbindService(audioConnection);
      unbindService(cacheConnection);
      audioService = null;
      audioCache = null;
      LifecycleLogger.onStop(this);
      super.onStop();
   }

   @Override
   protected void onDestroy() {
      LifecycleLogger.onDestroy(this);
      super.onDestroy();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      return AppUtils.handleCommonMenuItem(this, item) || super.onOptionsItemSelected(item);
   }

   /** Play starts (or resumes) this episode at its stored position; pause only stops it while it is the service's track. */
   @Override
   public void onClick(View view) {
      if (view.getId() == R.id.play && audioService != null && playlist != null) {
         // The service gets this screen's playlist and is told it changed before the play intent,
         // so EXTRA_TRACK_INDEX refers to this playlist.
         audioService.setPlaylist(playlist);
         audioService.notifyPlaylistChanged();
         audioService.setManualControl(true);
         Intent intent = new Intent(audioService.getPlayAction(), null, this, AudioService.class)
               .putExtra(AudioService.EXTRA_TRACK_INDEX, trackIndex);
         // When no cache is bound or the stored progress is negative, EXTRA_SEEK_TO is left out of
         // the intent.
         int seekTo = audioCache != null ? audioCache.getProgress(getCurrentUrl()) : -1;
         if (seekTo >= 0) {
            intent.putExtra(AudioService.EXTRA_SEEK_TO, seekTo);
         }
         startService(intent);
      } else if (view.getId() == R.id.pause && isCurrent()) {
         // isCurrent has already checked that audioService is non-null.
         startService(new Intent(audioService.getPauseAction(), null, this, AudioService.class));
      }
   }

   private boolean isCurrent() {
      // Requires both the same playlist and the same track index; the same playlist playing
      // another episode does not count.
      return audioService != null && playlist != null && playlist.isSamePlaylist(audioService.getPlaylist())
            && audioService.getCurrentIndex() == trackIndex;
   }

   /**
    * While the service plays or pauses this episode, the seek bar spans its duration and shows its position. Until then the
    * bar is disabled and takes no drag, so that no position on another scale is stored.
    */
   void updatePosition() {
      if (isCurrent() && (audioService.isPlaying() || audioService.isPaused())) {
         int position = audioService.getPosition();
         // The maximum is reset on every update from the player's duration. For example, duration
         // 120000 and position 30000 put the thumb a quarter along.
         seekBar.setMax(audioService.player.getDuration());
         seekBar.setEnabled(true);
         seekBar.setProgress(position);
         setTimeCurrent(TimeFormat.format(position));
      }
   }

   void setTimeCurrent(String text) {
      timeCurrentView.setText(text);
   }

   String getCurrentUrl() {
      return playlist != null ? playlist.getPath(trackIndex) : null;
   }
}
