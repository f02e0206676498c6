package com.callavo.flyfuring.lib;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/** The composer menu's button grows from nothing to its size, around its centre. */
public class ComposerButtonGrowAnimationIn extends ScaleAnimation {

	public ComposerButtonGrowAnimationIn(int duration) {
		super(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		setDuration(duration);
	}
}
