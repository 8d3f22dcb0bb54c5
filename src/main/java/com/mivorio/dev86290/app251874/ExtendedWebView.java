package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ExtendedWebView extends WebView {

	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExtendedWebView(Context context) {
		super(context);
	}

	/**
	 * Check if the view can be scrolled horizontally in a certain direction.
	 * 
	 * @param direction
	 *            Negative to check scrolling left, positive to check scrolling
	 *            right.
	 * @return true if the view can be scrolled in the specified direction,
	 *         false otherwise.
	 */
	public final boolean canScrollInDirection(int direction) {
		final int offset = this.computeHorizontalScrollOffset();
		final int range = this.computeHorizontalScrollRange()
				- this.computeHorizontalScrollExtent();
		// Range is content width minus visible width, so 0 means the content fits exactly (for
		// example 800 - 800) and neither direction can scroll.
		if (range == 0)
			return false;
		if (direction < 0) {
			return offset > 0;
		} else {
			// The last pixel is excluded: with a range of 200, an offset of 199 already counts as
			// the right edge.
			return offset < range - 1;
		}
	}
}
