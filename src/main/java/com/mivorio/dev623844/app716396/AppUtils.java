/*
 * Holds this build's store switches and builds its store links. Two static flags pick the store,
 * and two other switches are constants. The link helpers either rewrite a Play-style sublink,
 * prefix it with a resource URL, or open a URL with a browser fallback.
 */
package com.mivorio.dev623844.app716396;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** This build's switches and its store links. */
public final class AppUtils {

	/** The build's store: Google Play when both are off. */
	static boolean amazonMarket = false;
	static boolean redirectLink = false;

	public static boolean isAmazonMarket() {
		return amazonMarket;
	}

	public static boolean usesRedirectLink() {
		return redirectLink;
	}

	public static boolean isWallpaperDisabled() {
		return false;
	}

	public static boolean isContextMenuDisabled() {
		return false;
	}

	/** "details?id=P" gives "android?p=P"; any other form gives "". */
	public static String getAmazonAppId(String sublink) {
		String prefix = "details?id=";
		// The length check makes a bare "details?id=" give "" rather than "android?p="; e.g.
		// "details?id=com.a" gives "android?p=com.a".
		if (sublink.startsWith(prefix) && sublink.length() > prefix.length()) {
			return "android?p=" + sublink.substring(prefix.length());
		}
		return "";
	}

	/** Opens url, or browserUrl when no app takes url. */
	public static void openMarketLink(Context context, String url, String browserUrl) {
		try {
			context.startActivity(viewIntent(context, url));
		} catch (ActivityNotFoundException e) {
			// If browserUrl has no handler either, this second ActivityNotFoundException is thrown
			// to the caller.
			context.startActivity(viewIntent(context, browserUrl));
		}
	}

	private static Intent viewIntent(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Android refuses a start from a non-Activity context, such as the application, unless
		// FLAG_ACTIVITY_NEW_TASK is set.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** The alternate store's link for sublink, or "" when this build has no alternate store. */
	public static String getRedirectLink(Context context, String sublink) {
		String storeUrl = context.getString(R.string.redirect_store_url);
		// The sublink is appended as is, with no separator added between it and the store URL.
		return storeUrl.length() > 0 ? storeUrl + sublink : "";
	}
}
