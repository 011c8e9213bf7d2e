/*
 * Runnable that shows a message for a WayPointListActivity. Mode 0 shows it as a long toast on
 * activityRef, and any other mode writes it into headerView, so it must run on the UI thread.
 */
package com.cyratia.activity;

import android.widget.Toast;

final class ShowMessageRunnable implements Runnable {

	public final int mode;
	final WayPointListActivity listActivity;
	final String message;

	public ShowMessageRunnable(WayPointListActivity listActivity, String message, int mode) {
		this.mode = mode;
		this.listActivity = listActivity;
		this.message = message;
	}

	@Override
	public final void run() {
		switch (mode) {
			case (0) :
				Toast.makeText(listActivity.activityRef, message, Toast.LENGTH_LONG).show();
				break;
			default :
				listActivity.headerView.setText(message);
			break;
		}
	}

}
