/*
 * A soundboard variant of AudioService. Its playback callbacks are empty, and it supplies its own
 * action strings. onStartCommand dispatches those actions to base-class operations. A play request
 * during playback first seeks back to the start, and playback starts as soon as the player is
 * prepared. START_NOT_STICKY means the system does not recreate the service after a kill unless a
 * new start command arrives.
 */
package com.mivorio.dev86290.app251874;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

public class SoundboardService extends AudioService
{
	/**
	 * The hooks are empty and final, so this class and any subclass ignore these events.
	 */
	@Override
	protected final void onPlaybackStart()
	{
	}
	
	@Override
	protected final void onPlaybackResume()
	{
	}
	
	@Override
	protected final void onPlaybackStop()
	{
	}
	
	@Override
	protected final void onPlaybackPause()
	{
	}
	
	@Override
	protected final void onTrackChanged(String url)
	{
	}
	
	@Override
	protected final void onTrackProgress(String strUrl, long currentPosition)
	{
	}
	
	@Override
	final int getNotificationMode()
	{
		return 1;
	}
	
	@Override
	final int getForegroundMode()
	{
		return 2;
	}
	
	@Override
	public final String getPlayAction()
	{
		// The same strings are matched in onStartCommand; change both places together.
		return "com.mivorio.dev86290.app251874.soundboard.action.PLAY";
	}
	
	@Override
	public final String getPauseAction()
	{
		return "com.mivorio.dev86290.app251874.soundboard.action.PAUSE";
	}
	
	@Override
	public final String getStopAction()
	{
		return "com.mivorio.dev86290.app251874.soundboard.action.STOP";
	}
	
	@Override
	public final String getSkipAction()
	{
		return "com.mivorio.dev86290.app251874.soundboard.action.SKIP";
	}
	
	@Override
	public final String getRewindAction()
	{
		return "com.mivorio.dev86290.app251874.soundboard.action.REWIND";
	}

	@Override
	final void requestAudioFocus()
	{
		// Asks for focus only when it is not already held and a helper exists. The state becomes
		// Focused only if the request is granted, so a refused request is tried again on the next
		// call.
		if ((audioFocusState != AudioFocusState.Focused) && (audioFocusHelper != null))
		{
			if (audioFocusHelper.requestFocus(AudioManager.STREAM_MUSIC))
			{
				audioFocusState = AudioFocusState.Focused;
			}
		}
	}

	@Override
	final void handlePlayIntent(Intent intent)
	{
		// Need to rewind if it's already playing
		if ((playerState == PlayerState.Playing) && (player != null) && (player.isSupported(PlayerCommand.SEEK_TO)))
		{
			// Seeks only when the player supports SEEK_TO; otherwise the base handling runs
			// without a rewind.
			player.seekTo(0);
		}
		super.handlePlayIntent(intent);
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Each bind returns a new AudioBinder for this service.
		return new AudioBinder(this);
	}
	
	@Override
	public void onPrepared(MediaPlayer player)
	{
		// The state and the notification are updated before the player starts.
		this.setPlayerState(PlayerState.Playing);
		this.updateNotification(this.getTrackTitle() + " (" + getString(R.string.audio_notification_playing) + ")");
		this.startPlayer();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Null intents and unrecognised actions are ignored, but the service still returns
		// START_NOT_STICKY.
		if (intent != null)
		{
			String strAction = intent.getAction();
			if ("com.mivorio.dev86290.app251874.soundboard.action.PLAY".equals(strAction))
			{
				handlePlayIntent(intent);
			}
			else if ("com.mivorio.dev86290.app251874.soundboard.action.PAUSE".equals(strAction))
			{
				pausePlayback(true);
			}
			else if ("com.mivorio.dev86290.app251874.soundboard.action.SKIP".equals(strAction))
			{
				skipTrack();
			}
			else if ("com.mivorio.dev86290.app251874.soundboard.action.STOP".equals(strAction))
			{
				stopPlayback();
			}
			else if ("com.mivorio.dev86290.app251874.soundboard.action.REWIND".equals(strAction))
			{
				rewind();
			}
			else if ("com.mivorio.dev86290.app251874.soundboard.action.URL".equals(strAction))
			{
				playUrl(intent);
			}
			else if ("com.mivorio.dev86290.app251874.soundboard.action.PAUSE_IF_PLAYING".equals(strAction))
			{
				pauseIfPlaying();
			}
			else if ("com.mivorio.dev86290.app251874.soundboard.action.PLAY_IF_PAUSED".equals(strAction))
			{
				playIfPaused(intent);
			}
		}
		return Service.START_NOT_STICKY;
	}
}
