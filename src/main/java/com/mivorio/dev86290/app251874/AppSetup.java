/*
 * Has one step, NetworkState.init with the activity, and it is repeated each time a screen is
 * created.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;

/** Process-wide setup the static helpers need, run by each screen's onCreate. */
public final class AppSetup {
   private AppSetup() {
   }

   public static void run(Activity activity) {
      NetworkState.init(activity);
   }
}
