/*
 * Passed to AdNetwork.addBanner; the failure call carries the activity and the view the banner was
 * meant for.
 */
package com.mivorio.dev86290.app251874;

import android.app.Activity;
import android.view.View;

/** Told by a network when the banner it was asked to add into view cannot be shown. */
public interface AdViewCallback {
   void onAdFailed(Activity activity, View view);
}
