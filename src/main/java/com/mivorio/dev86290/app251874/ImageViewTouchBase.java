/*
 * Displays one drawable through an image matrix built from two parts: a base matrix that fits the
 * image into the view, and a user matrix for zoom and pan that is concatenated after it. Every
 * change to either part ends in applyMatrix, which rebuilds the display matrix that getCenter
 * later reads, so centring must follow a matrix update. An image set before the view has a size is
 * parked and replayed from onLayout. Animated zoom, fling and fade-in are posted to the view's
 * handler as runnables that call back into these methods.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

/**
 * An ImageView that fits its image (base matrix) and applies the user's zoom and pan on top of it
 * (supp matrix); getScale() is the user zoom, 1 meaning fitted.
 */
public class ImageViewTouchBase extends ImageView
{
    /**
     * Handler() binds to the looper of the thread that creates the view, so posted animations run
     * there.
     */
    final Handler handler = new Handler();
    private final Matrix baseMatrix = new Matrix();
    private final Matrix suppMatrix = new Matrix();
    /**
     * Always the base followed by the user matrix; kept as a field because getCenter maps the
     * image through it.
     */
    private final Matrix displayMatrix = new Matrix();
    /**
     * Scratch array reused by getScale, so no array is allocated on each call.
     */
    private final float[] values = new float[9];
    private Runnable onLayoutRunnable;
    float currentScale = 1;

    public ImageViewTouchBase(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // MATRIX scale type makes the view draw with the matrix set in applyMatrix instead of
        // doing its own fitting.
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable)
    {
        setImage(drawable, null, true);
    }

    /**
     * Shows the image fitted to the view with the given user matrix (null: none); animate fades it
     * in. Before the first layout the call is repeated from onLayout.
     */
    public void setImage(Drawable image, Matrix matrix, boolean animate)
    {
        if (getWidth() <= 0)
        {
            // A pending call replaces any earlier one, so only the last image set before layout is
            // shown.
            onLayoutRunnable = new MatrixUpdateRunnable(this, new ImageMatrixState(image, matrix), animate);
            return;
        }
        super.setImageDrawable(image);
        // The base is refitted for the new drawable before the user matrix is put back on top of
        // it.
        fitBaseMatrix();
        if (matrix != null)
            suppMatrix.set(matrix);
        else
            suppMatrix.reset();
        currentScale = getScale();
        applyMatrix();
        if (animate && image != null)
        {
            AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setDuration(300);
            // Posted rather than started here, so the fade begins after the current call returns.
            handler.post(new ViewAnimationRunnable(this, fadeIn));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
        // Cleared before running because the replayed setImage now sees a width and must not be
        // parked again; later layouts then refit as usual.
        final Runnable r = onLayoutRunnable;
        onLayoutRunnable = null;
        if (r != null)
            r.run();
        else if (changed)
        {
            // A size change refits the base but keeps the user matrix, so the zoom and pan survive
            // it.
            fitBaseMatrix();
            applyMatrix();
        }
    }

    private void fitBaseMatrix()
    {
        baseMatrix.reset();
        final Drawable d = getDrawable();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0)
            return;
        final float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
        // Fits the whole image, enlarging a small one at most 3 times.
        final float scale = Math.min(Math.min(getWidth() / w, getHeight() / h), 3F);
        baseMatrix.postScale(scale, scale);
        baseMatrix.postTranslate((getWidth() - w * scale) / 2, (getHeight() - h * scale) / 2);
    }

    private void applyMatrix()
    {
        displayMatrix.set(baseMatrix);
        // postConcat makes the user matrix act in view coordinates after the fit, so zoom pivots
        // and pan distances are in view pixels.
        displayMatrix.postConcat(suppMatrix);
        setImageMatrix(displayMatrix);
    }

    public float getScale()
    {
        suppMatrix.getValues(values);
        // Only the x scale is read; zoomTo always scales both axes by the same factor, so it
        // stands for both.
        return values[Matrix.MSCALE_X];
    }

    /**
     * Four times the larger ratio of image size to view size, at least 4.
     */
    public float getMaxZoom()
    {
        final Drawable d = getDrawable();
        if (d == null || getWidth() <= 0 || getHeight() <= 0)
            return 4F;
        // Example: a 4000x3000 image in a 1000x1500 view gives 4 * max(1, 4, 2) = 16.
        return 4F * Math.max(1F, Math.max((float)d.getIntrinsicWidth() / getWidth(), (float)d.getIntrinsicHeight() / getHeight()));
    }

    public void zoomTo(float scale, float centerX, float centerY)
    {
        // Only the upper bound is clamped; a scale below 1 is applied as given.
        scale = Math.min(scale, getMaxZoom());
        // The user matrix is scaled by the ratio to the current zoom, e.g. from 2 to 3 by 1.5
        // around the given view point.
        final float delta = scale / getScale();
        suppMatrix.postScale(delta, delta, centerX, centerY);
        applyMatrix();
        // Runs after applyMatrix so getCenter measures the new display matrix.
        center();
    }

    public void animateZoomTo(float scale, float centerX, float centerY, float durationMs)
    {
        final float startScale = getScale();
        // The runnable gets the start time, the start scale and the change per millisecond, e.g. 1
        // to 3 over 200 ms is 0.01 per ms.
        handler.post(new ZoomAnimationRunnable(this, durationMs, System.currentTimeMillis(),
                startScale, (scale - startScale) / durationMs, centerX, centerY));
    }

    public void translateBy(float dx, float dy)
    {
        // No bounds are kept here; callers that need the image held in view use panBy.
        suppMatrix.postTranslate(dx, dy);
        applyMatrix();
    }

    /**
     * Moves the image, then keeps it inside the view (centred where it is smaller than the view).
     */
    public void panBy(float dx, float dy)
    {
        translateBy(dx, dy);
        center();
    }

    /**
     * Pans by (dx, dy) with an easing over 500 ms.
     */
    public void flingBy(float dx, float dy)
    {
        // Only the start time and the total distance are handed over; the runnable does the
        // stepping.
        handler.post(new CenterAnimationRunnable(this, System.currentTimeMillis(), dx, dy));
    }

    private void center()
    {
        final RectF offset = getCenter();
        if (offset.left != 0 || offset.top != 0)
            translateBy(offset.left, offset.top);
    }

    /**
     * left/top hold the move that centres the displayed image where it is smaller than the view and
     * closes any gap at an edge where it is larger.
     */
    public RectF getCenter()
    {
        final RectF rect = new RectF();
        final Drawable d = getDrawable();
        if (d == null)
            return rect;
        rect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // Maps the image's own bounds through the current display matrix to get where it appears
        // in the view.
        displayMatrix.mapRect(rect);
        // Right and bottom are 0; only left and top carry the horizontal and vertical moves.
        return new RectF(centerOffset(rect.left, rect.right, getWidth()), centerOffset(rect.top, rect.bottom, getHeight()), 0, 0);
    }

    private static float centerOffset(float start, float end, int size)
    {
        // Smaller than the view: centre it, e.g. size 1000 with the image at 100..700 gives 400 /
        // 2 - 100 = 100.
        if (end - start < size)
            return (size - (end - start)) / 2 - start;
        // Larger, with a gap at the start, e.g. start 50: move back by 50.
        if (start > 0)
            return -start;
        // Larger, with a gap at the end, e.g. -600..900 in 1000: move forward by 100; otherwise it
        // already covers the view.
        return end < size ? size - end : 0;
    }
}
