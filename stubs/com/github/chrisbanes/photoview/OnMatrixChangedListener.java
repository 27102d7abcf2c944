/*
 * Stand-in for PhotoView's matrix listener, which no registry here serves; written from this
 * app's caller, which overrides onMatrixChanged().
 */
package com.github.chrisbanes.photoview;

/**
 * Unlike PhotoView's, onMatrixChanged here gets no RectF of the displayed image.
 */
public interface OnMatrixChangedListener {

	/** Called on every change of the image matrix. */
	void onMatrixChanged();
}
