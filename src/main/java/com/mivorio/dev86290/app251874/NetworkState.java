/*
 * Answers whether an active network exists and whether it is available or connected, using the
 * connectivity service. Until init has been called both checks return false.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** Network checks from the platform's connectivity service; AppSetup gives it the app's context. */
public final class NetworkState {
   private static Context context;

   private NetworkState() {
   }

   public static void init(Context appContext) {
      // Storing the application context keeps the static field from holding on to the calling
      // activity.
      context = appContext.getApplicationContext();
   }

   private static NetworkInfo activeNetwork() {
      if (context == null) {
         return null;
      }
      ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      // A missing service and no active network both count as no network.
      return manager == null ? null : manager.getActiveNetworkInfo();
   }

   public static boolean isAvailable() {
      NetworkInfo info = activeNetwork();
      return info != null && info.isAvailable();
   }

   public static boolean isConnected() {
      NetworkInfo info = activeNetwork();
      return info != null && info.isConnected();
   }
}
