/*
 * Picks a power-of-two decode sample size so the image fits within the screen bounds, or within
 * the texture limits when a limit below 1024 is set.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.BitmapFactory;

public final class SampleSizeCalculator
{
    static int maxTextureWidth;
    static int maxTextureHeight;

    static int computeSampleSize(BitmapFactory.Options options, int maxScreenWidth, int maxScreenHeight)
    {
        final int origHeight = options.outHeight;
        final int origWidth = options.outWidth;

        // Unset limits, zero or negative, default to 1024, which never replaces the screen bounds.
        final int maxTextureWidth = SampleSizeCalculator.maxTextureWidth > 0 ? SampleSizeCalculator.maxTextureWidth : 1024;
        final int maxTextureHeight = SampleSizeCalculator.maxTextureHeight > 0 ? SampleSizeCalculator.maxTextureHeight : 1024;

        if (1024 > maxTextureWidth)
            maxScreenWidth = maxTextureWidth;
        if (1024 > maxTextureHeight)
            maxScreenHeight = maxTextureHeight;

        int inSampleSize = 1;
        // Example: a 3000x2000 image on an 800x480 screen; at 4 the height of 500 is still over
        // 480, and at 8 the image is 375x250, so 8 is returned.
        while (origHeight / inSampleSize > maxScreenHeight || origWidth / inSampleSize > maxScreenWidth)
            inSampleSize *= 2;
        return inSampleSize;
    }
}
