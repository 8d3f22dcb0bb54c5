package com.mivorio.dev86290.app251874;

/**
 * Updates the progress bar and time label, and reposts itself every second while playing.
 */
final class ProgressUpdateRunnable implements Runnable {

    final Podcast4503 activity;

    ProgressUpdateRunnable(Podcast4503 activity2) {
        activity = activity2;
    }

    @Override
    public final void run() {
        if (activity.audioService == null) {
            return;
        }
        if (activity.progressBar == null) {
            Podcast4503.access$3000();
            return;
        }
        int position = activity.audioService.getPosition();
        // -1 means there is no position, so the label falls back to "0:00".
        if (position != -1) {
            activity.progressBar.setProgress(position);
            Podcast4503.access$5400(activity, Podcast4503.access$2800(position));
        } else {
            activity.progressBar.setProgress(position);
            Podcast4503.access$5400(activity, "0:00");
        }
        // The loop stops once playback stops or pauses; it must be posted again to resume.
        if (activity.audioService.isPlaying()) {
            activity.progressBar.postDelayed(activity.progressUpdater, 1000);
        }
    }
}
