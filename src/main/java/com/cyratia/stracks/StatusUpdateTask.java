/*
 * UI-thread update posted by TrackViewBridge or TrackRecorder that sets one label's text together
 * with a colour or progress value. In mode 0, text starting with "Radar" gives the radar label a
 * background and a right-hand drawable chosen by mapView.isRadarFuture(), and any other text
 * clears both. In mode 1, text starting with "LOGO" shows the logo and hides the status label, and
 * any other text does the reverse. Mode 2 is always set by the recorder constructor and updates
 * that recorder's progress bar and status text.
 */
package com.cyratia.stracks;

import android.graphics.drawable.Drawable;

final class StatusUpdateTask implements Runnable {
	public final int mode;
	/**
	 * Holds either a TrackViewBridge or a TrackRecorder and is cast according to mode; a mode that
	 * does not match the target throws ClassCastException.
	 */
	final Object target;
	final int value;
	final String text;

	/**
	 * In modes 0 and 1, value is a text colour.
	 */
	public StatusUpdateTask(TrackViewBridge trackViewBridge, String text, int value, int mode) {
		this.mode = mode;
		this.target = trackViewBridge;
		this.value = value;
		this.text = text;
	}

	public StatusUpdateTask(TrackRecorder trackRecorder, int value, String text) {
		this.mode = 2;
		this.target = trackRecorder;
		this.value = value;
		this.text = text;
	}

	/*
	 * Mode 0 updates the radar label, mode 1 the status label, otherwise the recorder's progress.
	 */
	public final void run() {
		switch (this.mode) {
			case 0: {
				if (this.text.startsWith("Radar")) {
					((TrackViewBridge) this.target).layout.radarLabel.setBackgroundColor(-3355444);
					int resId = ((TrackViewBridge) this.target).layout.mapView.isRadarFuture() ? 2130903168 : 2130903169;
					// The drawable padding is ten times dpToPx(1.0F).
					int paddingDp = ((TrackViewBridge) this.target).layout.dpToPx(1.0F);
					Drawable drawable = ((TrackViewBridge) this.target).layout.getDrawable(resId);
					((TrackViewBridge) this.target).layout.radarLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
					((TrackViewBridge) this.target).layout.radarLabel.setCompoundDrawablePadding(paddingDp * 10);
				} else {
					((TrackViewBridge) this.target).layout.radarLabel.setBackgroundColor(0);
					((TrackViewBridge) this.target).layout.radarLabel.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				}

				((TrackViewBridge) this.target).layout.radarLabel.setTextColor(this.value);
				((TrackViewBridge) this.target).layout.radarLabel.setText(this.text);

				return;
				}
			case 1:
				// 0 is View.VISIBLE and 8 is View.GONE; the status label still receives the colour
				// and text when the logo is showing.
				if (this.text.startsWith("LOGO")) {
					((TrackViewBridge) this.target).layout.logoView.setVisibility(0);
					((TrackViewBridge) this.target).layout.statusLabel.setVisibility(8);
				} else {
					((TrackViewBridge) this.target).layout.logoView.setVisibility(8);
					((TrackViewBridge) this.target).layout.statusLabel.setVisibility(0);
				}
				((TrackViewBridge) this.target).layout.statusLabel.setTextColor(this.value);
				((TrackViewBridge) this.target).layout.statusLabel.setText(this.text);
				return;
			// This branch ignores the label fields and targets the recorder.
			default: {
				((TrackRecorder) this.target).progressBar.setProgress(this.value);
				((TrackRecorder) this.target).statusView.setText(this.text);
				return;
			}
		}
	}
}
