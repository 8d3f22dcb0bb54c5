/*
 * Subclasses never show ads, unlike a real ad SDK: calls only log, show and add return false, and
 * addBanner fails a non-null callback at once.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in base for the ad SDKs AdFallbackChain names; no ad SDK is rebuilt. Every network shows nothing,
 * logs each call under the tag "AdNetwork", and reports a failed banner to its callback.
 */
public abstract class StandInAdNetwork extends AdNetwork {
   private void log(String call) {
      Log.i("AdNetwork", getClass().getSimpleName() + " " + call + ": stand-in, no ad shown");
   }

   @Override
   public boolean showInterstitial(Activity activity) {
      log("showInterstitial");
      return false;
   }

   @Override
   protected boolean showBanner(Activity activity, View view) {
      log("showBanner");
      return false;
   }

   @Override
   protected int getBannerViewId() {
      return 0;
   }

   @Override
   protected boolean isConfigured() {
      return false;
   }

   @Override
   protected int getLayoutId() {
      return 0;
   }

   @Override
   public boolean addBanner(Activity activity, ViewGroup group, AdViewCallback callback) {
      log("addBanner");
      if (callback != null) {
         callback.onAdFailed(activity, group);
      }
      return false;
   }

   @Override
   public void onResume(Activity activity) {
      log("onResume");
   }

   @Override
   public void onPause(Activity activity) {
      log("onPause");
   }

   @Override
   public void onDestroy(Activity activity) {
      log("onDestroy");
   }
}
