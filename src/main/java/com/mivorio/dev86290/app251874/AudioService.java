/*
 * Owns one AudioPlayer at a time and moves it through Stopped, Preparing, Playing and Paused,
 * copying each change into the playlist and a STATE_CHANGED broadcast. A play request runs
 * handlePlayIntent, then playTrack, then preparePlayer, which stops and releases the old player,
 * picks a data source and prepares asynchronously. onPrepared then starts playback, while
 * onCompletion and onError post their next step to the main handler. During playback a one-second
 * runnable broadcasts the position and stores it in the bound cache service, and the playback
 * hooks keep each URL's cache status current. Audio focus is requested on each start and given up
 * on a stop or user pause; a pause caused by focus loss resumes when focus returns.
 */
package com.mivorio.dev86290.app251874;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * Plays the items of a playlist (or a single URL) with MediaPlayer: a bundled asset, the downloaded
 * copy when the cache is in use and holds one, else the URL as a stream. Started by the action
 * intents below, bound through AudioBinder, and reports its state by broadcasts.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
      MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, AudioFocusCallback, MetadataListener {
   static final String PREFIX = "com.mivorio.dev86290.app251874.";
   static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
   static final String EXTRA_SEEK_TO = PREFIX + "extra.SEEK_TO";
   static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
   static final String EXTRA_URL = PREFIX + "extra.URL";
   static final String STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
   static final String POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
   static final String TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
   static final String NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
   static final String ERROR = PREFIX + "broadcast.ERROR";
   private static final int NOTIFICATION_ID = 1;
   /**
    * Passed to StreamMetadataTask when a live stream is prepared.
    */
   private static final long METADATA_TIMEOUT = 10000;

   Playlist playlist;
   AudioPlayer player;
   PlayerState playerState = PlayerState.Stopped;
   AudioFocusState audioFocusState = AudioFocusState.NoFocusNoDuck;
   AudioFocusHelper audioFocusHelper;
   /**
    * Non-null only while the cache service is bound; every use checks for null because binding
    * completes asynchronously after onCreate.
    */
   CacheStore cache;
   /**
    * Off by default. When on, preparePlayer prefers a downloaded copy whose file still exists.
    */
   boolean useCache;
   boolean manualControl;
   int playerType;
   /**
    * Seek position in milliseconds to apply once prepared. startPlayer clears it, so a later
    * resume does not jump back.
    */
   private int pendingSeek;
   /**
    * True when the current source comes from the network; it decides between STREAMING and PLAYING
    * in the cache status.
    */
   private boolean streaming;
   /**
    * Set only when a focus loss paused playback. onFocusGained resumes only then, and a user pause
    * or resume clears it.
    */
   private boolean pausedByFocusLoss;
   /**
    * The loaded source, which is also the cache key and the value stop(String) compares against.
    */
   private String currentUrl;
   /**
    * Live-stream title from metadata, emptied by onTrackChanged on each new track.
    */
   private String nowPlayingText = "";
   private StreamMetadataTask metadataTask;
   private Handler handler;

   private final ServiceConnection cacheConnection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         if (binder instanceof AudioBinder) {
            // Only an AudioBinder is accepted. Its service is cast to CacheStore, so a service
            // that does not implement it throws ClassCastException.
            cache = (CacheStore) ((AudioBinder) binder).getService();
         }
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         // Called when the cache service's process goes away; cache calls are skipped until it
         // reconnects.
         cache = null;
      }
   };

   private final Runnable progressUpdate = new Runnable() {
      @Override
      public void run() {
         // The runnable stops rescheduling itself once playback is not Playing, so a pause or stop
         // ends the loop without removing it.
         if (playerState == PlayerState.Playing && player != null) {
            int position = player.getCurrentPosition();
            Intent intent = new Intent(POSITION_CHANGED);
            intent.putExtra(PREFIX + "extra.SEEK_POSITION", position);
            intent.putExtra(PREFIX + "extra.DURATION", player.getDuration());
            sendBroadcast(intent);
            onTrackProgress(currentUrl, position);
            // Re-posts itself every 1000 ms; startProgressUpdates removes any pending copy first,
            // so only one loop runs.
            handler.postDelayed(this, 1000);
         }
      }
   };

   @Override
   public void onCreate() {
      super.onCreate();
      handler = new Handler();
      audioFocusHelper = new AudioFocusHelper(this, this);
      // BIND_AUTO_CREATE starts the cache service if it is not running; onDestroy unbinds it.
      bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
   }

   @Override
   public void onDestroy() {
      // Playback is stopped before unbinding, so onPlaybackStop can still record the position in
      // the cache.
      stopPlayback();
      unbindService(cacheConnection);
      super.onDestroy();
   }

   @Override
   public IBinder onBind(Intent intent) {
      // Each bind gets a new binder that wraps this instance.
      return new AudioBinder(this);
   }

   @Override
   public int onStartCommand(Intent intent, int flags, int startId) {
      // A null intent or action matches no branch; putting the constant on the left keeps equals
      // from being called on null.
      String action = intent != null ? intent.getAction() : null;
      if (getPlayAction().equals(action)) {
         handlePlayIntent(intent);
      } else if (getPauseAction().equals(action)) {
         pausePlayback(true);
      } else if (getStopAction().equals(action)) {
         stopPlayback();
      } else if (getSkipAction().equals(action)) {
         skipTrack();
      } else if (getPreviousAction().equals(action)) {
         previousTrack();
      } else if (getRewindAction().equals(action)) {
         rewind();
      }
      // NOT_STICKY means that if the process is killed, the service is not recreated until a new
      // start command arrives.
      return START_NOT_STICKY;
   }

   public String getPlayAction() {
      return PREFIX + "audio.action.PLAY";
   }

   public String getPauseAction() {
      return PREFIX + "audio.action.PAUSE";
   }

   public String getStopAction() {
      return PREFIX + "audio.action.STOP";
   }

   public String getSkipAction() {
      return PREFIX + "audio.action.SKIP";
   }

   public String getRewindAction() {
      return PREFIX + "audio.action.REWIND";
   }

   public String getPreviousAction() {
      return PREFIX + "audio.action.PREVIOUS";
   }

   /** The next button skips to the next track. */
   public String getNextAction() {
      return getSkipAction();
   }

   /** Playback hooks: the podcast keeps each item's cache status and resume position up to date. */
   protected void onPlaybackStart() {
      // streaming was fixed in preparePlayer, so a cached file reports PLAYING and a network
      // source reports STREAMING.
      setCacheStatus(streaming ? CacheStatus.STREAMING : CacheStatus.PLAYING);
   }

   protected void onPlaybackResume() {
      onPlaybackStart();
   }

   protected void onPlaybackPause() {
      // The position is saved before the status, so a listener that hears PAUSED already finds the
      // resume point.
      onTrackProgress(currentUrl, getPosition());
      setCacheStatus(CacheStatus.PAUSED);
   }

   protected void onPlaybackStop() {
      onTrackProgress(currentUrl, getPosition());
      setCacheStatus(CacheStatus.STOPPED);
   }

   protected void onTrackChanged(String url) {
      this.nowPlayingText = "";
   }

   protected void onTrackProgress(String url, long currentPosition) {
      // Ignored until the cache service has connected, and when the URL is null.
      if (this.cache != null && url != null) {
         this.cache.setProgress(url, (int) currentPosition);
      }
   }

   private void setCacheStatus(CacheStatus status) {
      if (this.cache != null && this.currentUrl != null) {
         this.cache.setStatus(this.currentUrl, status);
      }
   }

   /** 0 shows no notification. */
   int getNotificationMode() {
      return 1;
   }

   /** 0 never runs in the foreground, 1 only while playing, 2 until playback stops. */
   int getForegroundMode() {
      return 1;
   }

   void requestAudioFocus() {
      // Asks only when not already Focused, so repeated starts do not stack requests. A refused
      // request leaves the state unchanged, and startPlayer plays on without focus.
      if (this.audioFocusState != AudioFocusState.Focused
            && this.audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
         this.audioFocusState = AudioFocusState.Focused;
      }
   }

   private void abandonAudioFocus() {
      this.audioFocusHelper.abandonFocus();
      this.audioFocusState = AudioFocusState.NoFocusNoDuck;
   }

   @Override
   public void onFocusLost(boolean mayDuck) {
      if (mayDuck) {
         this.audioFocusState = AudioFocusState.NoFocusCanDuck;
         if (this.player != null) {
            // Ducking drops both channels to 20%; onFocusGained restores 1.0.
            this.player.setVolume(0.2f, 0.2f);
         }
      } else {
         this.audioFocusState = AudioFocusState.NoFocusNoDuck;
         if (this.playerState == PlayerState.Playing) {
            // Only a playing track is paused here. Focus is not abandoned, and the flag set next
            // lets onFocusGained resume it.
            pausePlayback(false);
            this.pausedByFocusLoss = true;
         }
      }
   }

   @Override
   public void onFocusGained() {
      this.audioFocusState = AudioFocusState.Focused;
      if (this.player != null) {
         this.player.setVolume(1f, 1f);
      }
      // A focus gain does not undo a pause the user made, because that path clears
      // pausedByFocusLoss.
      if (this.pausedByFocusLoss && this.playerState == PlayerState.Paused) {
         resumePlayback();
      }
   }

   /** TRACK_INDEX picks the item (the current one when absent); the playing item keeps playing. */
   void handlePlayIntent(Intent intent) {
      // The player type carries over between intents: without the extra, the previous value is
      // kept and sent in every STATE_CHANGED.
      this.playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, this.playerType);
      int index = intent.getIntExtra(EXTRA_TRACK_INDEX, getCurrentIndex());
      // Example: with item 2 paused, index 2 resumes it, and index 4 plays item 4 from SEEK_TO.
      // Index 2 while Playing or Preparing does nothing, and an invalid index does nothing.
      boolean current = index == getCurrentIndex();
      if (current && this.playerState == PlayerState.Paused) {
         resumePlayback();
      } else if (this.playlist != null && this.playlist.isValidIndex(index)
            && (!current || this.playerState == PlayerState.Stopped)) {
         playTrack(index, intent.getIntExtra(EXTRA_SEEK_TO, 0));
      }
   }

   /** Plays the URL of the intent's data or URL extra outside any playlist. */
   void playUrl(Intent intent) {
      String url = intent.getDataString() != null ? intent.getDataString() : intent.getStringExtra(EXTRA_URL);
      if (url != null) {
         // With no playlist, the index is -1 and the item is null. The TRACK_CHANGED from
         // preparePlayer therefore carries -1, and the URL counts as streamed.
         this.playlist = null;
         preparePlayer(null, url, 0);
      }
   }

   void pauseIfPlaying() {
      if (this.playerState == PlayerState.Playing) {
         pausePlayback(true);
      }
   }

   void playIfPaused(Intent intent) {
      if (this.playerState == PlayerState.Paused) {
         resumePlayback();
      }
   }

   void play(String itemId) {
      int index = this.playlist != null ? this.playlist.indexOf(itemId) : -1;
      // An unknown id, or no playlist, plays nothing.
      if (index != -1) {
         playTrack(index, 0);
      }
   }

   void stop(String itemId) {
      // Stops only when the id is the loaded URL; a stop for any other item is ignored.
      if (itemId != null && itemId.equals(this.currentUrl)) {
         stopPlayback();
      }
   }

   private void playTrack(int index, int seekTo) {
      // Setting the index first makes the TRACK_CHANGED broadcast in preparePlayer already carry
      // the new index.
      this.playlist.setCurrentIndex(index);
      AudioItem item = this.playlist.getItem(index);
      preparePlayer(item, item.getPath(), seekTo);
   }

   /** The track left behind is stopped as a stop does: STOPPED, its position kept. */
   private void preparePlayer(AudioItem item, String url, int seekTo) {
      // onPlaybackStop runs only when a previous player exists, so the first track of a session
      // writes no STOPPED status.
      if (this.player != null) {
         onPlaybackStop();
      }
      releasePlayer();
      this.currentUrl = url;
      this.pendingSeek = seekTo;
      this.streaming = false;
      onTrackChanged(url);
      Intent changed = new Intent(TRACK_CHANGED);
      changed.putExtra(EXTRA_TRACK_INDEX, getCurrentIndex());
      sendBroadcast(changed);
      this.player = new AudioPlayer();
      // Must be set before preparing, because startPlayer's seek check and the metadata task below
      // both depend on it.
      this.player.liveStream = item != null && item.getTrackType().isLiveStream();
      this.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
      this.player.setOnPreparedListener(this);
      this.player.setOnCompletionListener(this);
      this.player.setOnErrorListener(this);
      try {
         // Sources are tried in order: an asset under the playlist's folder, then a cached copy
         // whose file still exists, then the URL itself. A cached entry whose file was deleted
         // therefore falls through to the network.
         if (item != null && item.isAsset()) {
            AssetFileDescriptor fd = getAssets().openFd(this.playlist.getFolder() + "/" + item.getPath());
            this.player.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            // MediaPlayer lets the caller close the descriptor once setDataSource has returned.
            fd.close();
         } else if (this.useCache && this.cache != null && this.cache.isCached(url)
               && new File(this.cache.getFilePath(url)).exists()) {
            this.player.setDataSource(this.cache.getFilePath(url));
         } else {
            // A local FILE item is not streaming, while a null item from playUrl always counts as
            // streaming.
            this.streaming = item == null || item.isRemote();
            this.player.setDataSource(url);
         }
         // Preparing is broadcast before prepareAsync; onPrepared later moves the state to
         // Playing.
         setPlayerState(PlayerState.Preparing);
         this.player.prepareAsync();
      } catch (IOException | RuntimeException e) {
         // Any setup failure, such as a missing asset, is broadcast as ERROR and stops the
         // service.
         broadcastError(e.getMessage());
         stopPlayback();
         return;
      }
      // Reached only if preparation started. The task gets this service as its listener, and
      // releasePlayer cancels it.
      if (this.player.liveStream) {
         this.metadataTask = new StreamMetadataTask(this, METADATA_TIMEOUT);
         this.metadataTask.execute(url);
      }
   }

   @Override
   public void onPrepared(MediaPlayer mediaPlayer) {
      // The state is set before the notification is built, so its ongoing flag and the foreground
      // mode both see Playing.
      setPlayerState(PlayerState.Playing);
      updateNotification(getTrackTitle());
      startPlayer();
   }

   /** Starts the prepared player at the pending SEEK_TO position. */
   final void startPlayer() {
      requestAudioFocus();
      // Live streams skip the seek, and 0 needs no seek; the pending value is cleared either way.
      if (this.pendingSeek > 0 && this.player.isSupported(PlayerCommand.SEEK_TO)) {
         this.player.seekTo(this.pendingSeek);
      }
      this.pendingSeek = 0;
      this.player.start();
      onPlaybackStart();
      startProgressUpdates();
   }

   private void startProgressUpdates() {
      // Removing first keeps repeated starts or resumes from running two loops at once.
      this.handler.removeCallbacks(this.progressUpdate);
      this.handler.post(this.progressUpdate);
   }

   void resumePlayback() {
      // Only a Paused player resumes; in any other state the call does nothing.
      if (this.playerState == PlayerState.Paused && this.player != null) {
         this.pausedByFocusLoss = false;
         requestAudioFocus();
         this.player.start();
         setPlayerState(PlayerState.Playing);
         updateNotification(getTrackTitle());
         onPlaybackResume();
         startProgressUpdates();
      }
   }

   /** abandonFocus is false for a pause on focus loss, so that the gain resumes playback. */
   void pausePlayback(boolean abandonFocus) {
      if (this.playerState == PlayerState.Playing && this.player != null) {
         this.player.pause();
         setPlayerState(PlayerState.Paused);
         onPlaybackPause();
         if (abandonFocus) {
            this.pausedByFocusLoss = false;
            abandonAudioFocus();
         }
         updateNotification(getTrackTitle());
      }
   }

   /** A started service whose playback has stopped stops itself: with no screen bound it is destroyed and lets go of the cache. */
   void stopPlayback() {
      // With no player, only the notification and foreground state are cleared, so repeated calls
      // do no further work.
      if (this.player != null) {
         onPlaybackStop();
         releasePlayer();
         abandonAudioFocus();
         setPlayerState(PlayerState.Stopped);
      }
      stopForeground(true);
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
      stopSelf();
   }

   private void releasePlayer() {
      // The progress loop and metadata task are stopped before the player is released and set to
      // null.
      this.handler.removeCallbacks(this.progressUpdate);
      if (this.metadataTask != null) {
         this.metadataTask.cancel(true);
         this.metadataTask = null;
      }
      if (this.player != null) {
         this.player.release();
         this.player = null;
      }
   }

   void skipTrack() {
      // When there is no playlist, or moveToNext finds no next track, a skip stops playback.
      if (this.playlist != null && this.playlist.moveToNext(AdvanceReason.MANUAL)) {
         playTrack(this.playlist.getCurrentIndex(), 0);
      } else {
         stopPlayback();
      }
   }

   void previousTrack() {
      // Unlike a skip, a failed move back leaves the current track playing.
      if (this.playlist != null && this.playlist.moveToPrevious()) {
         playTrack(this.playlist.getCurrentIndex(), 0);
      }
   }

   void rewind() {
      seekTo(0);
   }

   public void seekTo(int position) {
      // Seeks only when the source allows it and the state is Playing or Paused; during Preparing
      // the request is dropped, not queued.
      if (this.player != null && this.player.isSupported(PlayerCommand.SEEK_TO)
            && (this.playerState == PlayerState.Playing || this.playerState == PlayerState.Paused)) {
         this.player.seekTo(position);
      }
   }

   /** A finished track is STOPPED and resumes from 0 next time; the playlist advances by its repeat mode, the next one after this callback. */
   @Override
   public void onCompletion(MediaPlayer mediaPlayer) {
      String finished = this.currentUrl;
      if (this.playlist != null && this.playlist.moveToNext(AdvanceReason.COMPLETED)) {
         onPlaybackStop();
         releasePlayer();
         // The next track starts from a posted runnable, outside this MediaPlayer callback. Until
         // then playerState stays Playing while player is null, which the progress loop checks
         // for.
         this.handler.post(new AudioServicePlayRunnable(this, this.playlist.getPath(this.playlist.getCurrentIndex())));
      } else {
         stopPlayback();
      }
      // Runs after onPlaybackStop stored the end position, so the finished item's progress ends at
      // 0.
      onTrackProgress(finished, 0);
   }

   @Override
   public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
      broadcastError(getString(R.string.audio_error_playing));
      // Returning true marks the error as handled, so MediaPlayer does not also call onCompletion.
      // The stop is posted instead of being run inside the callback.
      this.handler.post(new AudioServiceStopRunnable(this, this.currentUrl));
      return true;
   }

   @Override
   public void onMetadataReceived(String streamTitle, String stationTitle) {
      // An empty stream title falls back to the station title; streamTitle must not be null.
      this.nowPlayingText = streamTitle.length() > 0 ? streamTitle : stationTitle;
      sendBroadcast(new Intent(NOW_PLAYING_TEXT_CHANGED));
      // The notification is refreshed only while something is loaded, so a reply arriving after a
      // stop does not post it again.
      if (isActive()) {
         updateNotification(getNowPlayingText());
      }
   }

   private void broadcastError(String message) {
      Intent intent = new Intent(ERROR);
      intent.putExtra(PREFIX + "extra.ERROR_MESSAGE", message);
      sendBroadcast(intent);
   }

   final void setPlayerState(PlayerState state) {
      this.playerState = state;
      // The playlist is brought in step first, then the broadcast goes to screens with the state
      // name and the player type.
      if (this.playlist != null) {
         this.playlist.setPlayerState(state);
      }
      Intent intent = new Intent(STATE_CHANGED);
      intent.putExtra(PREFIX + "extra.STATE", state.name());
      intent.putExtra(EXTRA_PLAYER_TYPE, this.playerType);
      sendBroadcast(intent);
   }

   final void updateNotification(String text) {
      if (getNotificationMode() == 0) {
         return;
      }
      NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      Notification.Builder builder;
      // From Android O a channel is required; creating it again with the same id does not add a
      // second channel.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
         manager.createNotificationChannel(new NotificationChannel("audio", getString(R.string.app_name),
               NotificationManager.IMPORTANCE_LOW));
         builder = new Notification.Builder(this, "audio");
      } else {
         builder = new Notification.Builder(this);
      }
      Notification notification = builder.setSmallIcon(android.R.drawable.ic_media_play)
            .setContentTitle(getString(R.string.app_name)).setContentText(text).setOngoing(isPlaying()).build();
      int mode = getForegroundMode();
      // With the default mode 1, the service is in the foreground only while playing. When paused,
      // the notification stays posted and is not ongoing, so it can be dismissed.
      if (mode == 2 || (mode == 1 && isPlaying())) {
         startForeground(NOTIFICATION_ID, notification);
      } else {
         // stopForeground(false) keeps the notification, and notify then replaces its content.
         stopForeground(false);
         manager.notify(NOTIFICATION_ID, notification);
      }
   }

   String getTrackTitle() {
      AudioItem item = getCurrentItem();
      // Falls back from the item's non-empty title to the raw URL, then to no_track. Playback
      // started by playUrl has no item, so its URL is shown.
      return item != null && item.getTitle().length() > 0 ? item.getTitle()
            : this.currentUrl != null ? this.currentUrl : getString(R.string.no_track);
   }

   /** A live stream's title (or station) once read, else the track's title; no_track when nothing is loaded. */
   public String getNowPlayingText() {
      return this.nowPlayingText.length() > 0 ? this.nowPlayingText : getTrackTitle();
   }

   public Playlist getPlaylist() {
      return this.playlist;
   }

   public void setPlaylist(Playlist playlist) {
      this.playlist = playlist;
   }

   /** Puts the playlist's current index and state in step with what is loaded, and sends the now-playing text again. */
   public void notifyPlaylistChanged() {
      if (this.playlist != null) {
         // The loaded URL is looked up in the new playlist. If it is not found, the index is left
         // as the playlist had it.
         int index = this.currentUrl != null ? this.playlist.indexOf(this.currentUrl) : -1;
         if (index != -1) {
            this.playlist.setCurrentIndex(index);
         }
         this.playlist.setPlayerState(this.playerState);
      }
      sendBroadcast(new Intent(NOW_PLAYING_TEXT_CHANGED));
   }

   /** Sends the current state and now-playing text again, for a screen that has just bound. */
   public void refresh() {
      setPlayerState(this.playerState);
      sendBroadcast(new Intent(NOW_PLAYING_TEXT_CHANGED));
   }

   public void setUseCache(boolean useCache) {
      this.useCache = useCache;
   }

   public void setManualControl(boolean manualControl) {
      this.manualControl = manualControl;
   }

   public void setRepeatMode(RepeatMode mode) {
      if (this.playlist != null) {
         this.playlist.setRepeatMode(mode);
      }
   }

   public ShuffleMode getShuffleMode() {
      return this.playlist != null ? this.playlist.getShuffleMode() : ShuffleMode.SEQUENTIAL;
   }

   public PlayerState getPlayerState() {
      return this.playerState;
   }

   public AudioItem getCurrentItem() {
      return this.playlist != null ? this.playlist.getCurrentItem() : null;
   }

   public int getCurrentIndex() {
      return this.playlist != null ? this.playlist.getCurrentIndex() : -1;
   }

   public int getPosition() {
      // Returns 0 while Stopped or Preparing, when the player has no meaningful position.
      return this.player != null && isActive() && this.playerState != PlayerState.Preparing
            ? this.player.getCurrentPosition() : 0;
   }

   public boolean isIdle() {
      return this.playerState == PlayerState.Stopped;
   }

   public boolean isActive() {
      return this.playerState != PlayerState.Stopped;
   }

   public boolean isPlaying() {
      return this.playerState == PlayerState.Playing;
   }

   public boolean isPaused() {
      return this.playerState == PlayerState.Paused;
   }

   public boolean isStreaming() {
      // The flag is not cleared by a stop, so it is combined with isActive.
      return this.streaming && isActive();
   }
}
