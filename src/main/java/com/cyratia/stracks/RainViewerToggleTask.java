/*
 * Runnable that switches the map view's radar mode on or off.
 */
package com.cyratia.stracks;

final class RainViewerToggleTask implements Runnable {
	final LayoutClickListener2 owner;
	final boolean enabled;

	RainViewerToggleTask(LayoutClickListener2 layoutClickListener2, boolean enabled) {
		this.owner = layoutClickListener2;
		this.enabled = enabled;
	}

	public final void run() {
		// Turning radar on first shows a sticky status text, while turning it off changes only the
		// mode.
		if (this.enabled) {
			this.owner.layout.showStickyStatus("rainviewer.com");
		}
		this.owner.layout.mapView.setRadarMode(this.enabled);
	}
}
