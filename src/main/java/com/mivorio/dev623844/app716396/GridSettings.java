/*
 * Reads the fixed-column switch and the column width, in whole pixels, from resources on every
 * call; nothing is cached.
 */
package com.mivorio.dev623844.app716396;

import android.content.Context;

/** The grid's column settings, read from the app's resources. */
public final class GridSettings {

	public static boolean useFixedColumnWidth(Context context) {
		return context.getResources().getBoolean(R.bool.use_fixed_column_width);
	}

	public static int getColumnWidth(Context context) {
		return context.getResources().getDimensionPixelSize(R.dimen.column_width);
	}
}
