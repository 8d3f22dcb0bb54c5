/*
 * Holds an activity and an intent and starts the intent only when run, on whatever thread runs it.
 * The activity stays referenced until this object is dropped.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.content.Intent;

/** Starts an activity when run, so LifecycleLogger can decide when. */
public final class DeferredIntentStarter implements Runnable {
   private final Activity activity;
   private final Intent intent;

   public DeferredIntentStarter(Activity activity, Intent intent) {
      this.activity = activity;
      this.intent = intent;
   }

   @Override
   public void run() {
      activity.startActivity(intent);
   }
}
