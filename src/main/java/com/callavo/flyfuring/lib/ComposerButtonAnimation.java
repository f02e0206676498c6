package com.callavo.flyfuring.lib;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/** Shows (IN) or hides (OUT) the composer menu's buttons, fading them. */
public class ComposerButtonAnimation {
	private static final long DURATION = 200;

	public static void startAnimations(ViewGroup wrapper, InOutAnimation.Direction direction) {
		boolean in = direction == InOutAnimation.Direction.IN;
		for (int i = 0; i < wrapper.getChildCount(); i++) {
			View button = wrapper.getChildAt(i);
			if (!(button instanceof InOutImageButton)) {
				continue;
			}
			Animation fade = in ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
			fade.setDuration(DURATION);
			button.setVisibility(in ? View.VISIBLE : View.GONE);
			button.startAnimation(fade);
		}
	}
}
