/*
 * Logs each lifecycle step of the app's screens and forwards it to AdFallbackChain's static
 * controls. One shared chain and one shared callback instance serve all screens; the callback
 * turns a banner failure into the next fallback. prepare resets that fallback order, while execute
 * and runDeferred log a task and run it now or later on the main looper.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Every screen's lifecycle calls end here: they are logged and passed on to AdFallbackChain, whose primary
 * network's banner goes into the screen's content layout, falling back through the chain when it fails.
 */
public final class LifecycleLogger implements AdViewCallback {
   private static final String TAG = "LifecycleLogger";
   /**
    * Static, so the fallback position is shared by all activities until prepare resets it.
    */
   private static final AdFallbackChain chain = new AdFallbackChain();
   /**
    * The only instance; the private constructor keeps it so.
    */
   private static final LifecycleLogger callback = new LifecycleLogger();

   private LifecycleLogger() {
   }

   @Override
   public void onAdFailed(Activity activity, View view) {
      chain.showNextFallback(activity, view);
   }

   public static void onCreate(Activity activity, ViewGroup contentLayout) {
      Log.d(TAG, "onCreate " + activity);
      // Screens with no content layout pass null and get no banner, though their other lifecycle
      // calls still reach the chain.
      if (contentLayout != null) {
         AdFallbackChain.getPrimaryNetwork().addBanner(activity, contentLayout, callback);
      }
   }

   public static void onStart(Activity activity) {
      Log.d(TAG, "onStart " + activity);
      AdFallbackChain.startAll();
   }

   public static void onResume(Activity activity) {
      Log.d(TAG, "onResume " + activity);
      AdFallbackChain.resumeAll(activity);
   }

   public static void onPause(Activity activity) {
      Log.d(TAG, "onPause " + activity);
      AdFallbackChain.pauseAll(activity);
   }

   public static void onStop(Activity activity) {
      Log.d(TAG, "onStop " + activity);
      AdFallbackChain.stopAll();
   }

   public static void onDestroy(Activity activity) {
      Log.d(TAG, "onDestroy " + activity);
      AdFallbackChain.destroyAll(activity);
   }

   public static void onBackPressed(Activity activity) {
      Log.d(TAG, "onBackPressed " + activity);
   }

   public static void onRestart() {
      Log.d(TAG, "onRestart");
   }

   /** Before a screen change: the next banner failure starts from the top of the fallback order again. */
   public static void prepare() {
      chain.resetFallback();
   }

   public static void execute(Activity activity, Runnable runnable) {
      Log.d(TAG, "execute " + runnable + " from " + activity);
      // Runs synchronously on the calling thread, right after logging.
      runnable.run();
   }

   /** execute, once the main thread has finished what it is doing. */
   public static void runDeferred(final Activity activity, final Runnable runnable) {
      // Posting to the main looper runs the task on the main thread even when called from another
      // thread, and after the current message when called from the main thread.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         public void run() {
            execute(activity, runnable);
         }
      });
   }
}
