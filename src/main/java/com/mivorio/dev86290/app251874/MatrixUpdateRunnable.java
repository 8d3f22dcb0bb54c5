/*
 * Defers a setImage call on an ImageViewTouchBase, passing the saved state's image, its matrix and
 * the animate flag, so the call can be posted and run later.
 */
package com.mivorio.dev86290.app251874;

final class MatrixUpdateRunnable implements Runnable
{
    /*package*/ final ImageViewTouchBase base;
    /*package*/ final ImageMatrixState state;
    /*package*/ final boolean animate;

    MatrixUpdateRunnable(ImageViewTouchBase base, ImageMatrixState state, boolean animate)
    {
        this.base = base;
        this.state = state;
        this.animate = animate;
    }

    @Override
    public final void run()
    {
        base.setImage(state.image, state.getMatrix(), animate);
    }
}
