/*
 * Decides where the up action leads; AppUtils.handleCommonMenuItem starts the returned intent and
 * treats null as not handled.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.content.Intent;

public final class ActionBarHelper {
   private ActionBarHelper() {
   }

   /** Where up leads: the launcher, or null for the launcher itself. */
   public static Intent getUpIntent(Activity activity) {
      return activity instanceof LauncherActivity ? null : AppUtils.createActivityIntent(activity, LauncherActivity.class);
   }
}
