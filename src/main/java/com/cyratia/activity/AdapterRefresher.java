/*
 * Runnable that refreshes the track adapter, then shows or hides the activity's progress bar as
 * the constructor flag says.
 */
package com.cyratia.activity;

import android.view.View;

final class AdapterRefresher implements Runnable {
	final TrackListActivity activity;
	final boolean visible;

	AdapterRefresher(TrackListActivity activity,boolean visible) {
		this.activity=activity;
		this.visible=visible;
	}

	@Override
	public final void run() {
		this.activity.trackAdapter.notifyDataSetChanged();
		if(this.visible) {
			this.activity.progressBar.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE still reserves the bar's space in the layout.
			this.activity.progressBar.setVisibility(View.INVISIBLE);
		}
	}
}
