/*
 * Applies pinch steps to an ImageViewTouch. It multiplies the stored currentScale by the factor,
 * clamps the result, zooms about the focus point and marks the view as scaling.
 */
package com.mivorio.dev86290.app251874;

final class ImageScaleListener implements ScaleGestureListener
{
    /*package*/ final ImageViewTouch view;

    ImageScaleListener(ImageViewTouch view)
    {
        this.view = view;
    }

    @Override
    public final boolean onScale(float scaleFactor, float focusX, float focusY)
    {
        view.scaling = true;

        final float origScale = view.currentScale;

        float scale = origScale * scaleFactor;
        // Example: currentScale 2, factor 1.5 and maxZoom 3 give 3.
        scale = Math.min(view.getMaxZoom(), Math.max(scale, 0.9F));

        view.zoomTo(scale, focusX, focusY);
        view.currentScale = Math.min(view.getMaxZoom(), Math.max(scale, 0.9F));
        view.scaleState = 1;
        view.invalidate();
        return true;
    }
}
