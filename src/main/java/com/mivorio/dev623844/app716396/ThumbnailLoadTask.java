/*
 * Keeps a recycled view from taking a late load for a path it no longer shows.
 */
package com.mivorio.dev623844.app716396;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Sets a drawable that ImageCache loaded for path, on the main thread, only while the view's tag
 * still names that path; the tag is then cleared.
 */
public class ThumbnailLoadTask {

	private final ImageView view;
	private final String path;

	public ThumbnailLoadTask(ImageView view, String path) {
		this.view = view;
		this.path = path;
	}

	void onLoaded(BitmapDrawable drawable) {
		// A null tag never matches, and clearing the tag afterwards makes any later callback for
		// the same path a no-op.
		if (path.equals(view.getTag())) {
			view.setImageDrawable(drawable);
			view.setTag(null);
		}
	}
}
