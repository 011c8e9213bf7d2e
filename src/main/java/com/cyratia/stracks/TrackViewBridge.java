/*
 * MapView subclass that connects the map to sTracksLayout. Log and message calls go to the layout,
 * touches go to a MapGestureListener, and status and attribution texts are posted to the UI thread
 * as StatusUpdateTask modes 0 and 1. During tile downloads it posts count and total as
 * UpdateRunnable mode 2, and it answers false once the layout's progress dialog is missing or
 * hidden.
 */
package com.cyratia.stracks;

import android.view.MotionEvent;

import java.io.File;

import app.dialog.ProgressDialogBuilder;
import app.radar.GestureTouchListener;
import app.radar.MapView;

final class TrackViewBridge extends MapView {

	final sTracksLayout layout;
	GestureTouchListener touchHandler;

	TrackViewBridge(sTracksActivity activity, sTracksActivity context,
			String databasePath, File cacheDir) {
		super(context, databasePath, cacheDir);
		layout = activity;
		touchHandler = new MapGestureListener(activity);
	}

	@Override
	public final void log(String message) {
		// If log is called during the superclass constructor, layout is still null, and those
		// messages are dropped.
		if (layout != null) layout.logMessage(message);
	}

	@Override
	public final boolean handleTouch(MotionEvent event) {
		// The view argument is always passed as null, so the gesture listener must work from the
		// event alone.
		return touchHandler.onTouch(null, event);
	}

	@Override
	public final void onDragStart() {
	}

	@Override
	public final void onDragEnd() {
	}

	@Override
	public final void showMessage(String message) {
		layout.showMessage(message);
	}

	@Override
	public final ProgressDialogBuilder getRadarOverlay() {
		// Each call builds a new builder.
		return new ProgressDialogBuilder(layout);
	}

	@Override
	public final void setStatusText(String message, int color) {
		layout.uiHandler.post(new StatusUpdateTask(this, message, color, 0));
	}

	@Override
	public final void setAttributionText(String text, int color) {
		layout.uiHandler.post(new StatusUpdateTask(this, text, color, 1));
	}

	@Override
	public final boolean shouldContinueDownload(int count, int total) {
		// Returning false when no dialog is showing tells the caller to stop; true also posts the
		// count and total to the UI thread.
		if ((layout.progressDialog == null) || (!layout.progressDialog.isShowing2())) {
			return false;
		}
		layout.uiHandler.post(new UpdateRunnable(count, total, 2, this));
		return true;
	}
}
