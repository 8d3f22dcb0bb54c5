/*
 * A single callback that carries only success or failure, with no data.
 */
package com.mivorio.dev86290.app251874;

/** Told on the main thread whether a background job succeeded. */
interface ResultListener {
   void onResult(boolean success);
}
