/*
 * Held in AdNetwork.fallbackListener; one call resets the fallback, the other shows the next one
 * in a view.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.view.View;

public interface AdFallbackListener {
   void resetFallback();

   void showNextFallback(Activity activity, View view);
}
