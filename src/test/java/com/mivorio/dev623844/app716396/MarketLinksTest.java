package com.mivorio.dev623844.app716396;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketLinksTest {

	/** Sublink, then the browser URL used when no market app is installed. */
	static final String[][] FORMS = {
		{"details?id=a.b", "http://play.google.com/store/apps/details?id=a.b"},
		{"developer?id=Dev", "http://play.google.com/store/apps/developer?id=Dev"},
		{"dev?id=123", "https://play.google.com/store/apps/dev?id=123"},
		{"search?q=x", "http://play.google.com/store/search?q=x"}};

	final Application app = RuntimeEnvironment.getApplication();
	String sublink;

	@Before
	public void noMarketAppYet() {
		shadowOf(app).checkActivities(true);
		addViewer("Browser", "http", "https");
	}

	@After
	public void reset() {
		AppUtils.amazonMarket = false;
		AppUtils.redirectLink = false;
	}

	void addViewer(String name, String... schemes) {
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		// The package comes from the lower-cased name, e.g. "Market" gives com.example.market.
		ComponentName c = new ComponentName("com.example." + name.toLowerCase(), name);
		pm.addActivityIfNotPresent(c);
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		// Implicit startActivity only matches filters carrying CATEGORY_DEFAULT, so without it the
		// viewer would never resolve.
		f.addCategory(Intent.CATEGORY_DEFAULT);
		for (String s : schemes) f.addDataScheme(s);
		pm.addIntentFilterForActivity(c, f);
	}

	/** Runs both shapes on a non-Activity context whose sublink resource is {@code link}. */
	void open(String link) {
		sublink = link;
		Resources base = app.getResources();
		// Both classes' sublink ids read the current sublink field; every other id falls through
		// to the real resources.
		final Resources res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
			@Override
			public String getString(int id) {
				boolean link = id == R.string.Market196689_sublink || id == R.string.Market196690_sublink;
				return link ? sublink : super.getString(id);
			}
		};
		// getApplicationContext returns the wrapper itself, so code that switches to the
		// application context still sees the overridden resources.
		Context context = new ContextWrapper(app) {
			@Override
			public Context getApplicationContext() {
				return this;
			}

			@Override
			public Resources getResources() {
				return res;
			}
		};
		new Market196689().runIntent(context);
		new Market196690().runIntent(context);
	}

	void assertStarted(String url) {
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(url, intent.getDataString());
		// Starting from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void opensMarketAppWhenInstalledElseBrowser() {
		for (String[] form : FORMS) {
			open(form[0]);
			assertStarted(form[1]);
			// A second assert is needed because open() ran two classes.
			assertStarted(form[1]);
		}
		addViewer("Market", "market");
		for (String[] form : FORMS) {
			open(form[0]);
			assertStarted("market://" + form[0]);
			assertStarted("market://" + form[0]);
		}
		// No third intent may remain from either loop.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void amazonBuildOpensAmazonAppOrShowsToast() {
		AppUtils.amazonMarket = true;
		addViewer("Amazon", "amzn");
		open("details?id=a.b");
		assertStarted("amzn://apps/android?p=a.b");
		assertStarted("amzn://apps/android?p=a.b");

		open("developer?id=Dev");
		assertNull(shadowOf(app).getNextStartedActivity());
		// Neither class starts anything for a developer link here; each shows one toast, so the
		// two from the first open() plus these make... only two are shown in all, one per class.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals(app.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
	}
}
