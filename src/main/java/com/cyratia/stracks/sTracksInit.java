package com.cyratia.stracks;

/**
 * The last link of the main activity's chain (sTracksRoot ... sTracksTimer), below
 * sTracksActivity: it sets the activity up and implements the hooks of sTracksRoot
 * that no other link implements.
 */
public abstract class sTracksInit extends sTracksTimer {

	// TODO: read the settings, create the folders, the sensors and their listeners,
	// the service receiver, and resume a track that was being recorded.
	final void initActivity() {
	}

	// TODO: find the main layout's views, build the pages, the map, its overlay and
	// the menus, and set the button listeners.
	final void initLayout() {
	}

	/** Buttons and status icons for the recording state. */
	@Override
	final void updateTrackingState() {
		resumeTracking();
		updateStatusIcons();
	}

	/** Keeps the page layout after a page, field or map change. */
	@Override
	final void loadSettings() {
		saveLayout();
	}

	/** Applies the labels and the theme again to the views on screen. */
	@Override
	final void checkPermissions() {
		if (!initialized) {
			return;
		}
		resumeTracking();
		updateStatusIcons();
	}

	// TODO: apply the display settings (displayTimeout, displayBrightness) that the
	// display dialog has just set or restored.
	@Override
	final void setupPages() {
	}

	@Override
	final void initViews() {
	}

	@Override
	final void openSettings() {
	}

	@Override
	final void startRecording() {
	}

	// ---- members that the helper classes call (below this line) ----

	/** Map button 3 (LayoutClickListener2) steps overlayMode through -1..2: -1 hides the track overlay. */
	final void updateOverlay() {
		mapView.setOverlay(overlayMode == -1 ? null : exportWriter);
		mapView.postInvalidate();
	}
}
