/*
 * Touch events go to the scale detector first; the gesture detector sees them only while no pinch
 * is in progress, so a pinch does not also pan or fling. The pinch state lives in fields shared
 * with the listener classes, and every finger lift resets it after a possible spring back. Double
 * taps step the zoom through getDoubleTapScale.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Zoomable image: pinch (ImageScaleListener), double tap, pan and fling (ImageGestureListener).
 */
public class ImageViewTouch extends ImageViewTouchBase
{
    final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    /** Set while a pinch is going on, cleared when the fingers are lifted. */
    boolean scaling;
    /** 1 once a pinch has changed the scale; read and reset when the fingers are lifted. */
    int scaleState;
    /**
     * 1 while double taps zoom in; -1 once maxZoom has been reached, so the next tap returns to 1.
     */
    private int doubleTapDirection = 1;

    public ImageViewTouch(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new ImageGestureListener(this));
        final ScaleGestureListener listener = new ImageScaleListener(this);
        // Adapts the platform detector to the listener's three-argument onScale. The returned
        // value tells the detector whether the factor was used and should start again from 1.
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector)
            {
                return listener.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        scaleDetector.onTouchEvent(event);
        if (!scaleDetector.isInProgress())
            gestureDetector.onTouchEvent(event);
        final int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
        {
            scaling = false;
            // A pinch that ended below the fitted size springs back to it.
            if (scaleState == 1 && getScale() < 1)
            {
                currentScale = 1;
                animateZoomTo(1, getWidth() / 2F, getHeight() / 2F, 50);
            }
            scaleState = 0;
        }
        // The event is always consumed, so the later moves of the same gesture keep arriving here.
        return true;
    }

    /**
     * A double tap adds a third of maxZoom while the scale is at most a third of maxZoom, else goes
     * to maxZoom; the tap after that goes back to 1.
     */
    float getDoubleTapScale(float scale, float maxZoom)
    {
        if (doubleTapDirection == 1)
        {
            // Worked example with maxZoom 3: scale 1 gives 1 + 2 <= 3, so the result is 2. From 2,
            // 2 + 2 > 3, so the result is 3 and the direction flips. The next call returns 1.
            if (scale + maxZoom / 3 * 2 <= maxZoom)
                return scale + maxZoom / 3;
            doubleTapDirection = -1;
            return maxZoom;
        }
        doubleTapDirection = 1;
        return 1F;
    }

    static void notifyLongPress()
    {
        Log.d("ImageViewTouch", "long press");
    }
}
