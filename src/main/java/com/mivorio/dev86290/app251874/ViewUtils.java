/*
 * Static view lookup helper.
 */
package com.mivorio.dev86290.app251874;

import android.view.View;

public final class ViewUtils {
   private ViewUtils() {
   }

   /** The view with the given id in the tree under root, or null. */
   public static View findView(View root, int id) {
      // A null root gives null instead of throwing, so callers can pass a view that is absent.
      return root == null ? null : root.findViewById(id);
   }
}
