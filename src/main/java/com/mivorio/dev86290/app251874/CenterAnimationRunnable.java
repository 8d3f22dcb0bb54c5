/*
 * Animates a pan on an ImageViewTouchBase over 500 ms, reposting itself on the base's handler each
 * frame, then pans by the offset getCenter() reports.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.RectF;

final class CenterAnimationRunnable implements Runnable
{
    /*package*/ final ImageViewTouchBase base;
    /*package*/ final float duration;
    /*package*/ final long startTime;

    /*package*/ final float targetX;
    /*package*/ final float targetY;

    /*package*/ float currentX;
    /*package*/ float currentY;

    CenterAnimationRunnable(ImageViewTouchBase base, long startTime, float targetX, float targetY)
    {
        this.base = base;
        this.duration = 500;
        this.startTime = startTime;
        this.targetX = targetX;
        this.targetY = targetY;
        this.currentX = 0;
        this.currentY = 0;
    }

    @Override
    public final void run()
    {
        final long now = System.currentTimeMillis();

        // Elapsed time is capped at duration, so the last frame uses exactly the end position.
        final float currentMs = Math.min(duration, now - startTime);
        float newX = Easing.ease(currentMs, targetX, duration);
        float newY = Easing.ease(currentMs, targetY, duration);

        // Each frame moves only by the difference from the previous eased position, so the steps
        // add up to the eased value; this is why currentX and currentY start at 0.
        base.translateBy(newX - currentX, newY - currentY);

        currentX = newX;
        currentY = newY;

        if (currentMs < duration)
            base.handler.post(this);
        else
        {
            // After the last frame, a nonzero left or top in the center rect is applied with
            // panBy.
            final RectF centerRect = base.getCenter();
            if (centerRect.left != 0 || centerRect.top != 0)
                base.panBy(centerRect.left, centerRect.top);
        }
    }
}
