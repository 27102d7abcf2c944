/*
 * Stand-in for PhotoView, which no registry here serves; written from this app's callers. An
 * ImageView that fits its image to the view, zooms it by pinch or double tap and pans it when
 * zoomed, all through its image matrix.
 */
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {

	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	private final Matrix baseMatrix = new Matrix();
	private final Matrix zoomMatrix = new Matrix();
	private final Matrix drawMatrix = new Matrix();
	private final float[] values = new float[9];
	private final RectF imageRect = new RectF();
	private OnMatrixChangedListener matrixChangedListener;
	private boolean allowParentInterceptOnEdge = true;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Double tap toggles between 1 and 2 in this stub; PhotoView steps through its
				// medium (1.75) and maximum (3) scales, then back to 1.
				zoomBy((getScale() > 1f ? 1f : DOUBLE_TAP_SCALE) / getScale(), e.getX(), e.getY());
				return true;
			}

			// There is no onFling, so a fling stops at once here, where PhotoView keeps scrolling
			// the zoomed image.
			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				performLongClick();
			}
		});
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		matrixChangedListener = listener;
	}

	/** While false, the parent may not take this view's drags. */
	public void setAllowParentInterceptOnEdge(boolean allow) {
		allowParentInterceptOnEdge = allow;
	}

	/** The zoom over the fitted image: 1 when not zoomed. */
	public float getScale() {
		zoomMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// This stub claims the gesture only while parent intercept is disallowed. PhotoView claims
		// it on every touch down and hands it back only at an image edge when allowed.
		if (!allowParentInterceptOnEdge && getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		if (!scaleDetector.isInProgress()) {
			gestureDetector.onTouchEvent(event);
		}
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		factor = Math.max(1f / scale, Math.min(factor, MAX_SCALE / scale));
		zoomMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Fits the whole image, centred, and drops any zoom. */
	private void fitImage() {
		baseMatrix.reset();
		zoomMatrix.reset();
		Drawable drawable = getDrawable();
		if (drawable != null && getWidth() > 0 && getHeight() > 0) {
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the image over the view, or centred on an axis where it is smaller, then shows it. */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(zoomMatrix);
			imageRect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			drawMatrix.mapRect(imageRect);
			zoomMatrix.postTranslate(offsetInto(imageRect.left, imageRect.right, getWidth()),
					offsetInto(imageRect.top, imageRect.bottom, getHeight()));
		}
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(zoomMatrix);
		setImageMatrix(drawMatrix);
		if (matrixChangedListener != null) {
			matrixChangedListener.onMatrixChanged();
		}
	}

	private static float offsetInto(float start, float end, int size) {
		if (end - start <= size) {
			return (size - (end - start)) / 2 - start;
		}
		return start > 0 ? -start : end < size ? size - end : 0;
	}
}
