/*
 * Defines only the three playback states as a nested enum, with no behaviour.
 */
package com.mivorio.dev623844.app716396;

public final class AudioPlayer {

	public enum State {
		Playing, Paused, Stopped
	}
}
