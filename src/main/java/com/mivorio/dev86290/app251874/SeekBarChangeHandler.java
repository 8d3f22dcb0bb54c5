/*
 * Applies user drags on an episode's seek bar. The service seeks only when it is playing this
 * episode's playlist at trackIndex, while the time label and the cached progress are updated in
 * every case. Changes made from code, and touch start and stop events, do nothing.
 */
package com.mivorio.dev86290.app251874;

import android.widget.SeekBar;

final class SeekBarChangeHandler implements SeekBar.OnSeekBarChangeListener {

    private final Podcast4503_Episode episode;

    SeekBarChangeHandler(final Podcast4503_Episode episode) {
        this.episode = episode;
    }

    @Override
    public void onProgressChanged(final SeekBar seekBar, final int progress, boolean fromUser) {
        if (fromUser && episode.audioService != null) {
            boolean trackMatches = false;

            if (episode.playlist != null) {
                trackMatches = episode.playlist.isSamePlaylist(episode.audioService.getPlaylist());
            }

            // The index is compared only after the playlist matches, since the same index in
            // another playlist is a different track.
            if (trackMatches) {
                trackMatches = episode.audioService.getCurrentIndex() == episode.trackIndex;
            }

            if (trackMatches) {
                episode.audioService.seekTo(progress);
            }

            episode.setTimeCurrent(TimeFormat.format(progress));

            if (episode.audioCache != null) {
                episode.audioCache.setProgress(episode.getCurrentUrl(), progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(final SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(final SeekBar seekBar) {
    }
}
