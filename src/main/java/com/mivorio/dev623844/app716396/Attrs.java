package com.mivorio.dev623844.app716396;

/** The app's view attributes, as declared in res/values/attrs.xml. */
public final class Attrs {

	public static final class styleable {
		/** Index 0 is the scrim drawable. */
		public static final int[] ScrimInsetsFrameLayout = R.styleable.ScrimInsetsFrameLayout;
	}
}
