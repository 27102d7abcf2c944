/*
 * Tests when InterstitialHelperBase runs its queued action under each trigger mode and when no ad
 * is available. It also checks how the audio receiver handles a paused broadcast. The Helper
 * subclass reports the ad as loaded and available exactly when told to, can always show, and never
 * loads.
 */
package com.mivorio.dev623844.app716396;

import static com.mivorio.dev623844.app716396.InterstitialMode.RUN_AFTER_CLOSE;
import static com.mivorio.dev623844.app716396.InterstitialMode.RUN_AFTER_CLOSE_OR_FAIL;
import static com.mivorio.dev623844.app716396.InterstitialMode.RUN_BEFORE_AD;
import static com.mivorio.dev623844.app716396.InterstitialMode.RUN_ON_SHOW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

	static class Helper extends InterstitialHelperBase {
		final int trigger;
		final boolean available;

		Helper(int trigger, boolean available) {
			this.trigger = trigger;
			this.available = available;
		}

		@Override protected int getTriggerType() { return trigger; }
		@Override protected boolean canShowFrom(Activity activity) { return true; }
		@Override protected boolean isAdLoaded() { return available; }
		@Override protected boolean isAvailable() { return available; }
		@Override protected void loadAd() { }
	}

	/**
	 * showAd's result and the run count after it, then the run count after each callback
	 * ('c' = closed, 'f' = failed).
	 */
	static String trace(int trigger, boolean available, String callbacks) {
		Helper helper = new Helper(trigger, available);
		final int[] runs = {0};
		// The result starts with showAd's boolean and the count right after it, then adds the
		// count after each callback; e.g. RUN_AFTER_CLOSE with "fcc" gives "true 0", then 0, 1 and
		// 1, so "true 0011".
		String out = helper.showAd(() -> runs[0]++) + " " + runs[0];
		for (char c : callbacks.toCharArray()) {
			// Any character other than 'c' counts as a failure.
			if (c == 'c') helper.onAdClosed(); else helper.onAdFailed();
			out += runs[0];
		}
		return out;
	}

	/**
	 * The audio fields are statics shared by every helper, so each test leaves them cleared.
	 */
	@After
	public void reset() {
		InterstitialHelperBase.audioPaused = false;
		InterstitialHelperBase.pendingAudio = null;
	}

	@Test
	public void actionRunsOnceAtItsTrigger() {
		// Before-ad and on-show modes run during showAd, and later callbacks add nothing.
		assertEquals("true 111", trace(RUN_BEFORE_AD, true, "cf"));
		assertEquals("true 111", trace(RUN_ON_SHOW, true, "cf"));
		// After-close ignores a failure and runs on the first close only.
		assertEquals("true 0011", trace(RUN_AFTER_CLOSE, true, "fcc"));
		// Close-or-fail runs once, on whichever callback comes first.
		assertEquals("true 011", trace(RUN_AFTER_CLOSE_OR_FAIL, true, "fc"));
		assertEquals("true 011", trace(RUN_AFTER_CLOSE_OR_FAIL, true, "cf"));
	}

	@Test
	public void actionRunsAtOnceWhenNoAdIsAvailable() {
		// Without an ad, showAd returns false and the action has already run, whatever the mode.
		for (int trigger : new int[] {RUN_BEFORE_AD, RUN_ON_SHOW, RUN_AFTER_CLOSE, RUN_AFTER_CLOSE_OR_FAIL}) {
			assertEquals("mode " + trigger, "false 111", trace(trigger, false, "cf"));
		}
	}

	@Test
	public void pausedBroadcastClearsFlagOnlyWhenSet() {
		// The AudioItem is made from an empty parcel and is only compared by identity.
		AudioItem earlier = AudioItem.CREATOR.createFromParcel(Parcel.obtain());
		Intent paused = new Intent("").putExtra("", "Paused");
		InterstitialHelperBase.AudioServiceReceiver receiver = new InterstitialHelperBase.AudioServiceReceiver();

		// While audioPaused is false, a paused broadcast must leave both pendingAudio and the flag
		// untouched.
		InterstitialHelperBase.pendingAudio = earlier;
		receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
		assertSame(earlier, InterstitialHelperBase.pendingAudio);
		assertFalse(InterstitialHelperBase.audioPaused);

		// Once the flag is set, the same broadcast clears it.
		InterstitialHelperBase.audioPaused = true;
		receiver.onReceive(RuntimeEnvironment.getApplication(), paused);
		assertFalse(InterstitialHelperBase.audioPaused);
	}
}
