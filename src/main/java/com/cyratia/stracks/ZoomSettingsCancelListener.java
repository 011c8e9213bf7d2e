/*
 * Cancel handler that writes four stored values back into the same track width, point width,
 * course colour and course width fields, so a cancelled dialog leaves them at the values this
 * listener was given.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

final class ZoomSettingsCancelListener implements DialogInterface.OnCancelListener {
	final sTracksConfig config;
	final int value0;
	final int value1;
	final int value2;
	final int value3;

	ZoomSettingsCancelListener(sTracksConfig config, int value0, int value1, int value2, int value3) {
		this.config = config;
		this.value0 = value0;
		this.value1 = value1;
		this.value2 = value2;
		this.value3 = value3;
	}

	/**
	 * Unlike the apply handler, this one does not call dismiss, because cancelling already closes
	 * the dialog.
	 */
	public final void onCancel(DialogInterface dialogInterface) {
		this.config.mapTrackWidth = this.value0;
		this.config.mapPointWidth = this.value1;
		this.config.mapCourseColor = this.value2;
		this.config.mapCourseWidth = this.value3;
	}
}
