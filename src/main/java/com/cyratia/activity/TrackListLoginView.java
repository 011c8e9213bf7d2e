/*
 * TracksClient subclass that sends the client's error messages to the TrackListActivity's
 * showMessage under a fixed login title, and sends its log lines to the activity's log method.
 */
package com.cyratia.activity;

import android.content.Context;

import app.net.TracksClient;

final class TrackListLoginView extends TracksClient {

	final TrackListActivity trackList;

	TrackListLoginView(TrackListActivity trackList, Context context, float density) {
		super(context, density);
		this.trackList = trackList;
	}

	@Override
	public final void onError(String message) {
		trackList.showMessage("sTracks Login", message);
	}

	@Override
	public final void log(String message) {
		trackList.log(message);
	}

}
