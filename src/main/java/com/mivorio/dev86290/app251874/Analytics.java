/*
 * Static usage-reporting calls that need no setup before use. init reads only the context's
 * package name. Every call ends in one Log.i line tagged TAG, with a category, action and label
 * joined by " / ".
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.util.Log;

/** Usage events, written to the log under "Analytics": no analytics service is rebuilt. */
public final class Analytics {
   private static final String TAG = "Analytics";

   private Analytics() {
   }

   public static void init(Context context) {
      Log.i(TAG, "init " + context.getPackageName());
   }

   public static void startSession(Context context, String name) {
      Log.i(TAG, "start session " + name);
   }

   public static void endSession(Context context) {
      Log.i(TAG, "end session");
   }

   public static void trackEvent(String category, String action, String label) {
      Log.i(TAG, "track " + category + " / " + action + " / " + label);
   }

   public static void logEvent(String event) {
      Log.i(TAG, "event " + event);
   }

   public static void logEvent(String category, String action, String label) {
      Log.i(TAG, "event " + category + " / " + action + " / " + label);
   }
}
