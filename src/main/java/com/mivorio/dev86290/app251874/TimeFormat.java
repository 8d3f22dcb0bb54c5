/*
 * Turns milliseconds into clock text.
 */
package com.mivorio.dev86290.app251874;

import java.util.Locale;

/** Playback positions as text. */
public final class TimeFormat {
    private TimeFormat() {
    }

    /** Milliseconds as "m:ss", or "h:mm:ss" from one hour on; a negative time shows as 0:00. */
    public static String format(long millis) {
        // Milliseconds are truncated. Example: 3725000 ms is 3725 s with h = 1, giving 1:02:05;
        // 65000 ms gives 1:05.
        long s = Math.max(0, millis) / 1000, h = s / 3600;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }
}
