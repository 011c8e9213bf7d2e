/*
 * TrackOverlay subclass that routes overlay messages to the activity: info goes to showMessage,
 * while toast requests are only logged through logMessage.
 */
package com.cyratia.stracks;

import app.overlay.TrackOverlay;

final class LayoutMessageBridge extends TrackOverlay {
	final sTracksLayout layout;

	LayoutMessageBridge(sTracksActivity activity, sTracksActivity context) {
		super(context);
		this.layout = activity;
	}

	@Override
	public final void showInfo(String message) {
		layout.showMessage(message);
	}

	@Override
	public final void showToast(String message) {
		layout.logMessage(message);
	}
}
