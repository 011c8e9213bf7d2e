/*
 * Full-turn rotation about the view's centre that also drives the owner's progress bar from the
 * animation time.
 */
package com.cyratia.stracks;

import android.view.animation.RotateAnimation;
import android.view.animation.Transformation;

final class RotateSpinAnimation extends RotateAnimation {
	final sTracksBasic basic;
	final int maxProgress;

	RotateSpinAnimation(sTracksBasic basic, int maxProgress) {
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so 0.5 places the pivot at the view's
		// centre.
		super(0.0F, 360.0F, 1, 0.5F, 1, 0.5F);

		this.basic = basic;
		this.maxProgress = maxProgress;
	}

	protected final void applyTransformation(float interpolatedTime, Transformation transformation) {
		super.applyTransformation(interpolatedTime, transformation);

		// While progressAnimating is set, any frame after the start clears the ring's animation
		// and jumps the bar to maxProgress. Otherwise the bar tracks time; for example, 0.25 with
		// maxProgress 400 shows 100.
		if ((this.basic.progressAnimating) && (interpolatedTime > 0.0F)) {
			this.basic.progressRing.clearAnimation();
			this.basic.progressBar.setProgress(this.maxProgress);
			return;
		}
		this.basic.progressBar.setProgress((int) (interpolatedTime * this.maxProgress));
	}
}
