/*
 * AdNetwork that never shows anything. Interstitial, banner and addBanner calls all return false,
 * isConfigured reports false, and both the banner view id and the layout id are 0.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public final class NoAdNetwork extends AdNetwork {
   @Override
   public final boolean showInterstitial(Activity activity) {
      return false;
   }

   @Override
   protected final boolean showBanner(Activity activity, View view) {
      return false;
   }

   @Override
   protected final int getBannerViewId() {
      return 0;
   }

   @Override
   protected final boolean isConfigured() {
      return false;
   }

   @Override
   protected final int getLayoutId() {
      return 0;
   }

   @Override
   public final boolean addBanner(Activity activity, ViewGroup group, AdViewCallback callback) {
      return false;
   }
}
