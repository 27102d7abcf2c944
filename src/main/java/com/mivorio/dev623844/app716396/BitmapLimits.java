/*
 * Two mutable statics, in pixels, that ImageCache reads on each full-photo request; tests set them
 * and restore them.
 */
package com.mivorio.dev623844.app716396;

/**
 * The largest bitmap that the canvas can draw. MaxTextureSizeLinearLayout records the real limits
 * on its first draw; until then the smallest size that every GPU takes is assumed.
 */
public final class BitmapLimits {

	public static int maxWidth = 2048;
	public static int maxHeight = 2048;
}
