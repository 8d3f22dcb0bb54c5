/*
 * A TextView that always reports itself as focused and passes only focus gains, for the view and
 * its window, to the superclass. Focus losses are dropped, so TextView behaviour tied to focus,
 * such as a marquee, keeps running.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView
{
	
	public ScrollingTextView(Context context)
	{
		super(context);
	}

	public ScrollingTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() 
	{
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Loss of focus never reaches TextView, so it keeps its focused state.
		if(focused)
		{
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) 
	{
		if (hasWindowFocus)
		{
			super.onWindowFocusChanged(hasWindowFocus);
		}
	}
}
