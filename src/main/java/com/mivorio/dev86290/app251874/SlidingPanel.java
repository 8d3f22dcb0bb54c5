/*
 * A LinearLayout panel that pins itself to the bottom of a RelativeLayout parent and slides in or
 * out. setPanelVisible compares the request with isOpen and acts only on a change. Opening makes
 * the panel visible and can slide it up by its own height. Closing with animation slides it down
 * and fades it, and the listener sets GONE when that ends; otherwise it goes GONE at once. The
 * duration comes from a styled attribute, and SavedState parcels one int after the base state.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class SlidingPanel extends LinearLayout
{
	/**
	 * In milliseconds; read from the SlidingPanel_animationDuration attribute, falling back to
	 * 300.
	 */
	private int animationDuration = 300;
	/**
	 * The requested state rather than the current visibility; it is updated before any animation
	 * starts, so a repeat call with the same value during an animation does nothing.
	 */
	private boolean isOpen = false;
	private Animation fadeAnimation = null;
	
    public SlidingPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
    	TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingPanel, 0, 0);
    	animationDuration = a.getInt(R.styleable.SlidingPanel_animationDuration, 300);
    	a.recycle();
    	
    	// Loaded once and reused; it is added only to the hiding animation.
    	fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.fade);
    }
	
    public final void setPanelVisible(final boolean bVisible, boolean bAnimate)
    {
        // Only handle stuff if the visibity is different
    	if (bVisible != isOpen)
    	{
    		Rect r = new Rect();
    		// getLocalVisibleRect returns false when no part of the panel is on screen; in that
    		// case hiding skips the animation.
    		boolean bViewisVisible = this.getLocalVisibleRect(r);
    		
        	TranslateAnimation offsetAnimation = null;
        	AnimationSet animationSet = new AnimationSet(true); // Share interpolators
        	isOpen = bVisible;
        	if (isOpen)
        	{
        		// Replaces any existing layout params; the bottom rule only takes effect when the
        		// parent is a RelativeLayout.
        		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        			LayoutParams.MATCH_PARENT,  //width
        			LayoutParams.WRAP_CONTENT   //height
        		);
        		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        		this.setLayoutParams(layoutParams);
	        	this.setVisibility(View.VISIBLE);
	        	if (bAnimate)
	        	{
					// Starts one panel height below its final place, e.g. with a height of 120 it
					// moves from 120 to 0. A panel that has never been laid out has height 0 and
					// does not visibly slide.
					offsetAnimation = new TranslateAnimation(0, 0,  this.getHeight(), 0); //xFrom, xTo, yFrom, yTo
	        	}
        	}
			else
        	{
    			// Set the panel invisible, if it is currently is on-screen with an animation
    			if (bAnimate && bViewisVisible)
    			{
        			// Slides down by its own height; the panel stays VISIBLE until the listener
        			// sets GONE at the end.
        			offsetAnimation = new TranslateAnimation(0, 0,  0, this.getHeight()); //xFrom, xTo, yFrom, yTo
	        		offsetAnimation.setAnimationListener(animationListener);

    				animationSet.addAnimation(fadeAnimation);
    			}
    			else
            	{
    				this.setVisibility(View.GONE);
            	}
        	}

			// Opening without animation leaves offsetAnimation null, so nothing starts and the
			// panel simply appears.
			if (bAnimate && (offsetAnimation != null))
			{
				animationSet.addAnimation(offsetAnimation);
				
				// Common to both animations
    			animationSet.setDuration(animationDuration);
    			// Set on the set, which shares its interpolator, so it applies to both the slide
    			// and the fade.
    			animationSet.setInterpolator(new AccelerateInterpolator(1.0f));
				
    			this.startAnimation(animationSet);
			}
    	}
    }
    
	/**
	 * Attached only to the hiding slide.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{
		@Override
		public void onAnimationEnd(Animation arg0)
		{
			// The panel has animated from visible to invisible, set Visible=gone after this
			SlidingPanel.this.setVisibility(View.GONE);
		}
		@Override
		public void onAnimationRepeat(Animation arg0)
		{
			
		}
		@Override
		public void onAnimationStart(Animation arg0)
		{
			// Do nothing
		}
	};

    static class SavedState extends BaseSavedState
    {
        int savedValue;

        /**
         * Reads the base state first and then the int, matching the order writeToParcel uses.
         */
        private SavedState(Parcel in) {
            super(in);
            savedValue = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedValue);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
            new Parcelable.Creator<SavedState>() {
                // Used by the framework to rebuild saved state from a Parcel.
                public SavedState createFromParcel(Parcel in) {
                    return new SavedState(in);
                }
                public SavedState[] newArray(int size) {
                    return new SavedState[size];
                }
            };
    }
}
