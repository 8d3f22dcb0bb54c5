/*
 * The method matches Future.cancel and AsyncTask.cancel, so such tasks can implement this
 * interface without adding code.
 */
package com.mivorio.dev86290.app251874;

/**
 * A background task that can be stopped; Podcast4503 keeps its running track info lookup as one.
 */
public interface Cancellable {
    boolean cancel(boolean mayInterruptIfRunning);
}
