/*
 * Both switches are constant false in this build; showFallback opens the system
 * ACTION_SET_WALLPAPER screen from the activity.
 */
package com.mivorio.dev623844.app716396;

import android.app.Activity;
import android.content.Intent;

/** This build's wallpaper switches, and the fallback that opens the system's wallpaper picker. */
public final class WallpaperSupport {

	/** Forces the "set as" chooser on devices below SDK 9; newer ones always take it. */
	public static boolean isAttachDataSupported() {
		return false;
	}

	/** When no app takes the chooser, the wallpaper is set directly rather than through the picker. */
	public static boolean canShowFallback() {
		return false;
	}

	public static void showFallback(Activity activity) {
		// If no app handles ACTION_SET_WALLPAPER, ActivityNotFoundException reaches the caller.
		activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
	}
}
