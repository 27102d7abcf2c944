/*
 * Adds nothing to ThumbnailLoadTask; the type only narrows the view to a PhotoView for
 * getBitmapDrawable's callers.
 */
package com.mivorio.dev623844.app716396;

import com.github.chrisbanes.photoview.PhotoView;

/** Loads a full photo into its PhotoView, as ThumbnailLoadTask does for a thumbnail. */
public class PhotoLoadCallback extends ThumbnailLoadTask {

	public PhotoLoadCallback(PhotoView view, String path) {
		super(view, path);
	}
}
