/*
 * Keeps the shared animationRunning flag of sTracksBasic in step with one animation, setting it on
 * start and clearing it on end.
 */
package com.cyratia.stracks;

import android.view.animation.Animation;

final class AnimationEndRunner implements Animation.AnimationListener {
	final sTracksBasic basic;
	final Runnable endAction;

	AnimationEndRunner(sTracksBasic basic, Runnable endAction) {
		this.basic = basic;
		this.endAction = endAction;
	}

	public final void onAnimationEnd(Animation animation) {
		this.basic.animationRunning = false;
		if (this.endAction != null) {
			// The end action is posted to the UI handler 500 ms later, after the flag is already
			// cleared; a null action only clears the flag.
			this.basic.uiHandler.postDelayed(this.endAction, 500L);
		}
	}

	public final void onAnimationRepeat(Animation animation) {
	}

	public final void onAnimationStart(Animation animation) {
		this.basic.animationRunning = true;
	}
}
