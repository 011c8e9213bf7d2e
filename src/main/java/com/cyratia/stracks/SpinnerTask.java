package com.cyratia.stracks;

import android.view.View;

/** Holds the spinner that DeferredAction 6 selects again. */
final class SpinnerTask {
	final View view;

	SpinnerTask(View view) {
		this.view = view;
	}
}
