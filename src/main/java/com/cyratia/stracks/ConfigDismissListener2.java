/*
 * Cancel handler that writes the same key and index into the config as the choice handler does and
 * rebuilds the pages.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

final class ConfigDismissListener2 implements DialogInterface.OnCancelListener {
	final sTracksConfig config;
	final long trackKey;
	final int trackIndex;
	final DialogFragmentBuilder dialogRef;

	ConfigDismissListener2(sTracksConfig config, long trackKey, int trackIndex, DialogFragmentBuilder dialogRef) {
		this.config = config;
		this.trackKey = trackKey;
		this.trackIndex = trackIndex;
		this.dialogRef = dialogRef;
	}

	/**
	 * Cancelling therefore commits the stored values rather than discarding them.
	 */
	public final void onCancel(DialogInterface dialogInterface) {
		this.config.displayTimeout = this.trackKey;
		this.config.displayBrightness = this.trackIndex;
		this.config.setupPages();

		// It dismisses the held DialogFragmentBuilder, not the DialogInterface passed in.
		this.dialogRef.dismiss();
	}
}
