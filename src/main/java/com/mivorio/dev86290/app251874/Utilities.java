/*
 * Static toast helper; the private constructor prevents instances.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.widget.Toast;

public final class Utilities {
	private Utilities() {
	}

	/** Shows text to the user; a toast, so a service may call it too. Call on the main thread. */
	public static void showAlert(String text, Context context) {
		// LENGTH_LONG keeps the message up longer than LENGTH_SHORT would.
		Toast.makeText(context, text, Toast.LENGTH_LONG).show();
	}
}
