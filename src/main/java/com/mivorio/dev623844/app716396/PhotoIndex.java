/*
 * Reads the start page from the intent; a missing or non-int extra gives 0, and other values pass
 * through unchecked.
 */
package com.mivorio.dev623844.app716396;

import android.app.Activity;

public final class PhotoIndex {

	/** The photo that the launching intent names in "index_position", else the first. */
	public static int getInitialIndex(Activity activity) {
		return activity.getIntent().getIntExtra("index_position", 0);
	}
}
