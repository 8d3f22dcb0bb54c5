/*
 * Copies the audio service's position to the seek bar and the current-time label. It then reposts
 * itself every 1000 ms while the service is playing, so the loop ends on its own once playback
 * stops.
 */
package com.mivorio.dev86290.app251874;

final class ProgressUpdateRunnable implements Runnable {

    final Podcast4503 activity;

    ProgressUpdateRunnable(Podcast4503 activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) {
            return;
        }
        if (activity.seekBar == null) {
            return;
        }
        int position = activity.audioService.getPosition();
        // A position of -1 shows the label as 0:00 instead of a formatted time.
        if (position != -1) {
            activity.seekBar.setProgress(position);
            activity.setTimeCurrent(TimeFormat.format(position));
        } else {
            activity.seekBar.setProgress(position);
            activity.setTimeCurrent("0:00");
        }
        if (activity.audioService.isPlaying()) {
            activity.seekBar.postDelayed(activity.progressUpdateRunnable, 1000);
        }
    }
}
