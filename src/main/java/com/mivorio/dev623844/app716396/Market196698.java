package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.widget.Toast;

public class Market196698 {

	public void runIntent(Context context)
	{
		String url = context.getApplicationContext().getResources().getString(R.string.Market196698_sublink);
		if(AppUtils.isAmazonMarket()) {
			String app_id = AppUtils.getAmazonAppId(url);
			// An empty Amazon id opens nothing and only shows a short toast.
			if(app_id.length()>0) {
				AppUtils.openMarketLink(context,"amzn://apps/" + app_id,"http://www.amazon.com/gp/mas/dl/"+app_id);
			} else {
				Toast.makeText(context,R.string.unable_to_open_market_link,Toast.LENGTH_SHORT).show();
			}
		} else if(AppUtils.usesRedirectLink()) {
			String redirect = AppUtils.getRedirectLink(context, url);
			if(redirect!=null && !redirect.equals(""))
				AppUtils.openMarketLink(context, redirect, redirect);
		} else {
			// The web fallback depends on the prefix: "details?" and "developer?" go to the
			// store's apps path over http, "dev?" to that path over https, and anything else to
			// the store root.
			AppUtils.openMarketLink(context,"market://" + url, url.startsWith("details?")||url.startsWith("developer?")?("http://play.google.com/store/apps/"+url):(url.startsWith("dev?")?"https://play.google.com/store/apps/"+url:"http://play.google.com/store/"+url));
		}
	}
	
}
