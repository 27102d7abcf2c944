package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.widget.Toast;

/**
 * Opens the store page for the configured sublink, choosing Amazon, an alternate store or Google
 * Play by build.
 */
public class Market196689 {

    public void runIntent(Context context) {
        String marketPath = context.getApplicationContext().getResources().getString(R.string.Market196689_sublink);

        if (AppUtils.isAmazonMarket()) {

            // Convert the sublink to an Amazon app id
            String amazonId = AppUtils.getAmazonAppId(marketPath);

            // An empty id means the sublink could not be converted, so a toast is shown instead.
            if (amazonId.length() > 0) {

                // Build an Amazon url to launch the Amazon Appstore app
                String amazonIntentUrl = "amzn://apps/" + amazonId;

                // Build an Amazon url to open the app in the default browser
                String amazonUrl = "http://www.amazon.com/gp/mas/dl/" + amazonId;

                AppUtils.openMarketLink(context, amazonIntentUrl, amazonUrl);
            } else {
                android.widget.Toast.makeText(context, R.string.unable_to_open_market_link,
                        android.widget.Toast.LENGTH_SHORT).show();
            }
        } else if (AppUtils.usesRedirectLink()) {

            // Look up the store link for the sublink
            String storeLink = AppUtils.getRedirectLink(context, marketPath);
            if (storeLink != null && !storeLink.equals("")) {
                AppUtils.openMarketLink(context, storeLink, storeLink);
            }
        } else {
            // Details and developer pages live under "apps/" in the browser url
            String browserPath = marketPath;
            if (marketPath.startsWith("details?") || marketPath.startsWith("developer?")) {
                browserPath = "apps/" + marketPath;
            }

            // Build a google play url to launch the Google Play Store App
            String marketUrl = "market://" + marketPath;

            // Build a google play url to open the app in the default browser
            String marketBrowserUrl = "http://play.google.com/store/" + browserPath;
            // "dev?" sublinks replace the earlier browser URL with an https one under apps/.
            if (marketPath.startsWith("dev?")) {
                marketBrowserUrl = "https://play.google.com/store/apps/" + marketPath;
            }

            AppUtils.openMarketLink(context, marketUrl, marketBrowserUrl);
        }
    }
}
