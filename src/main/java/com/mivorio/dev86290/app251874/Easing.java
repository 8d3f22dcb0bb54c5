/*
 * Worked example: time 0 gives 0; half the duration gives t = -0.5 and 0.875 of target; the full
 * duration gives target.
 */
package com.mivorio.dev86290.app251874;

/**
 * Cubic ease-out from 0 to target over duration.
 */
final class Easing
{
    static float ease(float time, float target, float duration)
    {
        final float t = time / duration - 1;
        return target * (t * t * t + 1);
    }
}
