/*
 * Dialog click handler that acts on a fixed mode. Mode 0 finishes the activity held by a
 * BleStateReceiver target, mode 1 reloads a WayPointListActivity's waypoints, and any other mode
 * ignores the click.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

final class ActionDialogClickListener implements DialogInterface.OnClickListener {

	public final int mode;
	final Object target;

	public ActionDialogClickListener(int mode, Object target) {
		this.mode = mode;
		this.target = target;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int button) {
		switch (mode) {
			case (0) :
				// The target's type must match the mode, or this cast throws ClassCastException.
				BleStateReceiver bleSR = (BleStateReceiver) target;
				bleSR.activity.finish();
				break;
			case (1) :
				WayPointListActivity wpla = (WayPointListActivity) target;
				wpla.reloadWaypointList();
				break;
			default :
				break;
		}
	}

}
