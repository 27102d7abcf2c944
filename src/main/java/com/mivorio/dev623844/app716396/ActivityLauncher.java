/*
 * Starts the given intent from the given activity; ActivityNotFoundException is left to the
 * caller.
 */
package com.mivorio.dev623844.app716396;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

	public static void start(Activity activity, Intent intent) {
		activity.startActivity(intent);
	}
}
