/*
 * Abstract ad network. Subclasses show interstitials and banners, report their layout and banner
 * view ids, and say whether they are configured. The lifecycle hooks do nothing by default, so a
 * network overrides only the ones it uses.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/** Base of the ad networks AdFallbackChain holds; the chain sets the fallback fields on the one it picks. */
public abstract class AdNetwork {
   AdFallbackListener fallbackListener;
   boolean isFallback;

   public abstract boolean showInterstitial(Activity activity);

   protected abstract boolean showBanner(Activity activity, View view);

   protected abstract int getBannerViewId();

   protected abstract boolean isConfigured();

   protected abstract int getLayoutId();

   /** Adds the network's banner into group; false when nothing was added. */
   public abstract boolean addBanner(Activity activity, ViewGroup group, AdViewCallback callback);

   public void onResume(Activity activity) {
   }

   public void onPause(Activity activity) {
   }

   public void onDestroy(Activity activity) {
   }
}
