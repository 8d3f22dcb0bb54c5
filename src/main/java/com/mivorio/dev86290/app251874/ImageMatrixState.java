/*
 * Pairs a drawable with an optional matrix so both can be applied together once the view has a
 * size. getMatrix returns the held matrix itself, not a copy.
 */
package com.mivorio.dev86290.app251874;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

/**
 * An image with the user matrix (null: none) to show it with, kept until the view is laid out.
 */
final class ImageMatrixState
{
    final Drawable image;
    private final Matrix matrix;

    ImageMatrixState(Drawable image, Matrix matrix)
    {
        this.image = image;
        this.matrix = matrix;
    }

    Matrix getMatrix()
    {
        return matrix;
    }
}
