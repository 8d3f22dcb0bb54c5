/*
 * Turns gesture detector callbacks into actions on an ImageViewTouch: a double tap zooms, fling
 * and scroll pan, and long press and confirmed single tap go to the view's click handlers. Fling
 * and scroll do nothing while more than one pointer is down or a pinch is in progress.
 */
package com.mivorio.dev86290.app251874;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class ImageGestureListener extends GestureDetector.SimpleOnGestureListener
{
    /*package*/ final ImageViewTouch view;

    ImageGestureListener(ImageViewTouch view)
    {
        this.view = view;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e)
    {
        float scale = view.getScale();
        float targetZoom = view.getDoubleTapScale(scale, view.getMaxZoom());

        // Clamps to the range 0.9 to maxZoom; for example, maxZoom 3 and a requested 4 give 3.
        targetZoom = Math.min(view.getMaxZoom(), Math.max(targetZoom, 0.9F));

        // currentScale is the base that ImageScaleListener multiplies on the next pinch, so it is
        // set to the target before the 200 ms animation runs.
        view.currentScale = targetZoom;
        view.animateZoomTo(targetZoom, e.getX(), e.getY(), 200.0F);
        view.invalidate();
        return super.onDoubleTap(e);
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
        // Multi-touch and active pinches never fling. e1 may be null, as in onScroll.
        if ((e1 != null && e1.getPointerCount() > 1) || e2.getPointerCount() > 1)
            return false;

        if (view.scaleDetector.isInProgress())
            return false;

        // Velocity is divided by 3 to shorten the fling.
        view.flingBy(velocityX / 3, velocityY / 3);
        view.invalidate();
        return super.onFling(e1, e2, velocityX, velocityY);
    }

    @Override
    public final void onLongPress(MotionEvent e)
    {
        super.onLongPress(e);
        // A long press that comes during a pinch doesn't trigger a long click.
        if (!view.scaling)
        {
            view.performLongClick();
            ImageViewTouch.notifyLongPress();
        }
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
        if ((e1 != null) && (e2 != null))
        {
            if (e1.getPointerCount() > 1 || e2.getPointerCount() > 1)
                return false;

            if (view.scaleDetector.isInProgress())
                return false;

            // At scale 1 scrolling doesn't pan, and the event is left unconsumed.
            if (view.getScale() != 1)
            {
                // Scroll distances are the previous position minus the current one, so they are
                // negated to move the image with the finger.
                view.panBy(-distanceX, -distanceY);
                view.invalidate();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
        }

        return false;
    }

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e)
    {
        // Returns true when the view handled the click.
        return (view.performClick()) ? true : super.onSingleTapConfirmed(e);
    }
}
