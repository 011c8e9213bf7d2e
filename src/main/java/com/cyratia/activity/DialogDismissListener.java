/*
 * Dialog click handler bound to a TrackListActivity and its DialogFragmentBuilder. Every action
 * dismisses the dialog, and action 1 first reloads the track list with loadList(0, false).
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

final class DialogDismissListener implements DialogInterface.OnClickListener {

	public final int action;
	final TrackListActivity trackList;
	final DialogFragmentBuilder dialog;

	public DialogDismissListener(TrackListActivity trackList, DialogFragmentBuilder dialog, int action) {
		this.action = action;
		this.trackList = trackList;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (action) {
			case (0) : // cancel dialog
				dialog.dismiss();
				break;
			case (1) :
				// The reload runs before dismiss, so the list refresh starts while the dialog is
				// still on screen.
				trackList.loadList(0, false);
				dialog.dismiss();
				break;
			default :
				dialog.dismiss();
				break;
		}
	}

}
