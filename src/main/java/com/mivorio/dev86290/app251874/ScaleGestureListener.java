/*
 * One callback per pinch step, giving the relative scale change and its focus point.
 */
package com.mivorio.dev86290.app251874;

/**
 * A pinch step: scaleFactor is the change since the last call, around (focusX, focusY).
 */
interface ScaleGestureListener
{
    boolean onScale(float scaleFactor, float focusX, float focusY);
}
