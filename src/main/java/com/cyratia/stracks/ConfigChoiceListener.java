/*
 * Dialog choice handler that writes its stored key into displayTimeout and its stored index into
 * displayBrightness, rebuilds the pages, then dismisses the dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

final class ConfigChoiceListener implements DialogInterface.OnClickListener {
	final sTracksConfig config;
	final long trackKey;
	final int trackIndex;

	ConfigChoiceListener(sTracksConfig config, long trackKey, int trackIndex) {
		this.config = config;
		this.trackKey = trackKey;
		this.trackIndex = trackIndex;
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
		this.config.displayTimeout = this.trackKey;
		this.config.displayBrightness = this.trackIndex;
		// setupPages runs after both fields are set, so the rebuilt pages see the new pair.
		this.config.setupPages();

		dialogInterface.dismiss();
	}
}
