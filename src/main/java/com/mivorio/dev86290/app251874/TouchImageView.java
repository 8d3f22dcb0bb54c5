/*
 * An ImageView drawn through a matrix that fits, pans and zooms the image. onMeasure scales the
 * bitmap to fit the view, centres it and resets the zoom. The touch listener pans the image on
 * single-finger drags, within the bounds held in offsetX/offsetY and maxOffsetX/maxOffsetY. A
 * ScaleGestureDetector zooms around the view centre between minZoom and maxZoom. imageWidth and
 * imageHeight come from setImageBitmap or setImageDrawable and feed the fit. canScrollHorizontally
 * reads the matrix translation, so parent views can tell whether the image can still pan.
 */
package com.mivorio.dev86290.app251874;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

public class TouchImageView extends ImageView
{

	/**
	 * Width of the fitted image at zoom 1 in view pixels, set in onMeasure; the zoom and scroll
	 * bounds are derived from it.
	 */
	float contentWidth;

	float contentHeight;

	/**
	 * Bitmap size in pixels; a null bitmap or a non-bitmap drawable leaves the previous values in
	 * place.
	 */
	float imageWidth;

	float imageHeight;

	// The height and width of the view
	float viewWidth;
	float viewHeight;
	
	/**
	 * Negative bound on how far the image may be dragged. For example, with a 1000x2000 view and a
	 * 500x500 image, onMeasure gives offsetY=500 and maxOffsetY=-1000. At zoom 2, onScale makes it
	 * 1000*2-2000=0.
	 */
	float maxOffsetX;
	float maxOffsetY;
	
	// Translation that centres the image in the view
	float offsetX;
	float offsetY;
	
	// The scale and translate matrix
	Matrix imageMatrix = new Matrix();
	
	// How the user has touched the screen
	int touchMode = NONE;
	
	PointF lastTouch = new PointF();
	PointF startTouch = new PointF();

	float minZoom = 1.0f;
	float maxZoom = 3.0f;
	float currentZoom = 1f;
	
	ScaleGestureDetector scaleDetector;
	Context context;

	public TouchImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		super.setClickable(true);
		this.context = context;
		scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
		// Placeholder only; onMeasure replaces the matrix with setScale.
		imageMatrix.setTranslate(1f, 1f);
		// Reused buffer for reading the matrix in canScrollHorizontally.
		matrixValues = new float[9];
		setImageMatrix(imageMatrix);
		setScaleType(ScaleType.MATRIX);

		setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// The detector sees every event first, and its onScaleBegin switches to ZOOM, so
				// MOVE events stop panning during a pinch.
				scaleDetector.onTouchEvent(event);

				PointF last = lastTouch;

				switch (event.getAction() & MotionEvent.ACTION_MASK)
				{
					case MotionEvent.ACTION_DOWN:
						last.set(event.getX(), event.getY());
						startTouch.set(last);
						touchMode = DRAG;
						break;

					case MotionEvent.ACTION_MOVE:

						if (touchMode == DRAG)
						{
							float deltaX = event.getX() - last.x;
							float futureAmntDragged = deltaX + offsetX;
							// Prevent the image from drifting outside the bounds of the screen
							if ((futureAmntDragged > 0) && (deltaX > 0))
							{
								deltaX = 0;
							}
							else if ((maxOffsetX + futureAmntDragged < 0) && (deltaX < 0))
							{
								deltaX = 0;
							}
							
							float deltaY = event.getY() - last.y;
							float futureY = deltaY + offsetY;
							if ((futureY > 0) && (deltaY > 0))
							{
								deltaY = 0;
							}
							else if ((maxOffsetY + futureY < 0) && (deltaY < 0))
							{
								deltaY = 0;
							}
							imageMatrix.postTranslate(deltaX, deltaY);
							// The offsets track the image's top-left corner, which the matrix
							// moves by the raw delta.
							offsetX += deltaX;
							offsetY += deltaY;
							// The reference point moves only while dragging, so every delta is
							// measured from the previous MOVE.
							last.set(event.getX(), event.getY());
						}
						break;

					case MotionEvent.ACTION_UP:
						touchMode = NONE;
						int xDiff = (int) Math.abs(event.getX() - startTouch.x);
						int yDiff = (int) Math.abs(event.getY() - startTouch.y);
						// A tap is a touch that moved under 3 px on both axes from ACTION_DOWN; it
						// calls ImageView's performClick.
						if (xDiff < 3 && yDiff < 3)
						{
							TouchImageView.super.performClick();
						}
						break;

					case MotionEvent.ACTION_POINTER_UP:
						// Lifting a second finger ends the drag; the remaining finger does not pan
						// again until a new ACTION_DOWN.
						touchMode = NONE;
						break;
				}

				// The matrix is re-applied and the view redrawn after every event, whatever the
				// action.
				setImageMatrix(imageMatrix);
				invalidate();
				return true;
			}
		});
	}

	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	float[] matrixValues;

	@Override
	public boolean canScrollHorizontally(int direction)
	{
		float[] mtxVals = matrixValues;
		imageMatrix.getValues(mtxVals);
		// The absolute x translation is treated as the scrolled distance. Example: contentWidth
		// 1000, zoom 2, view 1000 and translation -500 give totalWidth 2000 and curOffsetX 500.
		// For direction 1, 499 > 0 and 1499 < 2000, so the result is true.
		float curOffsetX = Math.abs(mtxVals[Matrix.MTRANS_X]);
		
		float totalWidth = Math.round(contentWidth * currentZoom);
		if (totalWidth < viewWidth)
		{
			return false;
		}
		else if (curOffsetX - direction <= 0)
		{
			return false;
		}
		else if (curOffsetX + viewWidth - direction >= totalWidth)
		{
			return false;
		}

		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		// Taken from the measure specs rather than the measured dimension.
		viewWidth = MeasureSpec.getSize(widthMeasureSpec);
		viewHeight = MeasureSpec.getSize(heightMeasureSpec);
		
		// Scale the image to the view port
		float scale = Math.min(viewWidth / imageWidth, viewHeight / imageHeight);
		imageMatrix.setScale(scale, scale);
		setImageMatrix(imageMatrix);
		
		// Reset the zoom
		currentZoom = 1f;
		// Center the default image
		float scaledImageWidth = scale * imageWidth;
		float scaledImageHeight = scale * imageHeight;
		float scaledContentWidth = viewWidth - (scaledImageWidth);
		float scaledContentHeight = viewHeight - (scaledImageHeight);
		offsetY = scaledContentHeight / 2f;
		offsetX = scaledContentWidth / 2f;
		imageMatrix.postTranslate(offsetX, offsetY);
		contentWidth = viewWidth - (offsetX * 2f);
		contentHeight = viewHeight - (offsetY * 2f);
		// At zoom 1 this makes maxOffsetX equal to -2*offsetX, i.e. minus the total empty margin.
		float totalImageWidth = (viewWidth * currentZoom);
		float totalImageHeight = (viewHeight * currentZoom);
		maxOffsetX = totalImageWidth - viewWidth - ((offsetX*2f) * currentZoom);
		maxOffsetY = totalImageHeight - viewHeight - ((offsetY*2f) * currentZoom);
		setImageMatrix(imageMatrix);
	}

	@Override
	public void setImageBitmap(Bitmap bm)
	{
		super.setImageBitmap(bm);
		if (bm != null)
		{
			imageWidth = bm.getWidth();
			imageHeight = bm.getHeight();
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable)
	{
		super.setImageDrawable(drawable);
		if (drawable instanceof BitmapDrawable)
		{
			BitmapDrawable bdrawable = (BitmapDrawable) drawable;
			if (bdrawable.getBitmap() != null)
			{
				imageWidth = bdrawable.getBitmap().getWidth();
				imageHeight = bdrawable.getBitmap().getHeight();
			}
		}
	}

	@Override
	public void setImageResource(int resId)
	{
		// Resets maxZoom to 3, then passes the drawable the superclass loaded through
		// setImageDrawable, which records the size only for a BitmapDrawable.
		setMaxZoom(3.0f);
		super.setImageResource(resId);
		setImageDrawable(getDrawable());
	}

	public void setMaxZoom(float x)
	{
		maxZoom = x;
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener
	{
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector)
		{
			touchMode = ZOOM;
			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector)
		{
			float scaleFactor = detector.getScaleFactor();
			float origScale = currentZoom;
			// Clamp example: zoom 2.8 with factor 1.2 gives 3.36, so zoom becomes 3 and the factor
			// is cut to 3/2.8 ≈ 1.071, keeping the matrix and currentZoom in step.
			currentZoom *= scaleFactor;
			
			if (currentZoom > maxZoom)
			{
				currentZoom = maxZoom;
				scaleFactor = maxZoom / origScale;
			}
			else if (currentZoom < minZoom)
			{
				currentZoom = minZoom;
				scaleFactor = minZoom / origScale;
			}
			
			// Scales around the view centre, not the pinch focus point.
			imageMatrix.postScale(scaleFactor, scaleFactor, viewWidth / 2, viewHeight / 2);
			// The corner moves with the scale around the same centre.
			offsetX = viewWidth / 2 + (offsetX - viewWidth / 2) * scaleFactor;
			offsetY = viewHeight / 2 + (offsetY - viewHeight / 2) * scaleFactor;
			
			maxOffsetX = (contentWidth * currentZoom) - viewWidth;
			maxOffsetY = (contentHeight * currentZoom) - viewHeight;
			return true;
		}
	}
}
