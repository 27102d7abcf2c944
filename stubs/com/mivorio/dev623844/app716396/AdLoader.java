/*
 * Stand-in for the app's ad service, which is not rebuilt here: it loads no ad network and shows
 * no ad, so each ad slot stays empty. Only the members that the app calls.
 */
package com.mivorio.dev623844.app716396;

import android.app.Activity;
import android.widget.LinearLayout;

public final class AdLoader {

	public static void load(Activity activity, LinearLayout adLayout) {
	}

	public static void loadBanner(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
	}

	public static void onInterstitialFinished() {
	}
}
