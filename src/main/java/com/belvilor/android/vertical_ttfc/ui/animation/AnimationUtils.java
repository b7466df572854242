/*
 * Builds rotations about a view's centre: the pop animation turns from 0 to -180 degrees, and the
 * reverse animation turns back from -180 to 0.
 */
package com.belvilor.android.vertical_ttfc.ui.animation;

import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

	public static RotateAnimation createReverseAnimation() {
		return new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}

	public static RotateAnimation createPopAnimation() {
		return new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	}
}
