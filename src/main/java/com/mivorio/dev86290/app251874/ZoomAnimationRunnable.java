/*
 * Animates a zoom about a fixed focus point, setting an absolute scale each frame and reposting
 * itself on the base's handler until duration milliseconds have passed since startTime.
 */
package com.mivorio.dev86290.app251874;

final class ZoomAnimationRunnable implements Runnable
{
    /*package*/ final ImageViewTouchBase base;
    /*package*/ final float duration;
    /*package*/ final long startTime;

    /*package*/ final float startScale;
    /*package*/ final float deltaScale;

    /*package*/ final float focusX;
    /*package*/ final float focusY;

    ZoomAnimationRunnable(ImageViewTouchBase base, float duration, long startTime,
            float startScale, float deltaScale, float focusX, float focusY)
    {
        this.base = base;
        this.duration = duration;
        this.startTime = startTime;
        this.startScale = startScale;
        this.deltaScale = deltaScale;
        this.focusX = focusX;
        this.focusY = focusY;
    }

    @Override
    public final void run()
    {
        final long now = System.currentTimeMillis();

        final float currentMs = Math.min(duration, now - startTime);
        // Scale grows linearly, with deltaScale as the change per millisecond; startScale 1,
        // deltaScale 0.005 and duration 200 give 1.5 at 100 ms and 2.0 at the end, where the
        // elapsed time is capped.
        final float newScale = this.startScale + this.deltaScale * currentMs;

        base.zoomTo(newScale, focusX, focusY);

        if (currentMs < this.duration)
            base.handler.post(this);
    }
}
