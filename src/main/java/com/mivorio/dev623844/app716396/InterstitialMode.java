/*
 * Four int trigger codes that getTriggerType returns; InterstitialTest fixes when the action runs
 * under each one.
 */
package com.mivorio.dev623844.app716396;

/** When InterstitialHelperBase runs its queued action, relative to the ad. */
public final class InterstitialMode {

	public static final int RUN_BEFORE_AD = 0;
	public static final int RUN_ON_SHOW = 1;
	public static final int RUN_AFTER_CLOSE = 2;
	public static final int RUN_AFTER_CLOSE_OR_FAIL = 3;
}
