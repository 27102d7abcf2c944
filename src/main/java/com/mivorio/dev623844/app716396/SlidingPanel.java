/*
 * Shows and hides the panel by switching between VISIBLE and GONE, optionally with a vertical
 * slide the height of the panel.
 */
package com.mivorio.dev623844.app716396;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/** A panel that slides in from its bottom edge when shown and out when hidden. */
public class SlidingPanel extends LinearLayout {

	public SlidingPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPanelShown(boolean shown, boolean animated) {
		// The panel animates only when asked and when its state actually changes; INVISIBLE counts
		// as hidden, so showing from it also slides.
		if (animated && shown != (getVisibility() == VISIBLE)) {
			// Y values are fractions of the panel's own height: showing moves it from 1 to 0,
			// rising from one height below, and hiding moves it from 0 to 1.
			TranslateAnimation slide = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, shown ? 1 : 0, Animation.RELATIVE_TO_SELF, shown ? 0 : 1);
			slide.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
			startAnimation(slide);
		}
		setVisibility(shown ? VISIBLE : GONE);
	}
}
