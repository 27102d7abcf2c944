/*
 * Stand-in for the ad service's configuration, which is not rebuilt here: only the placement that
 * the app names.
 */
package com.mivorio.dev623844.app716396;

public final class AdConfig {

	public enum Placement {
		CONTENT
	}
}
