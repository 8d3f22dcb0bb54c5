/*
 * Accepts a Runnable in its constructor and keeps no state.
 */
package com.mivorio.dev86290.app251874;

/**
 * Podcast4503 builds one around BlinkRunnable but never starts it, so it holds nothing.
 */
final class ProgressTimer {
    ProgressTimer(Runnable task) {
    }
}
