/*
 * VersionUpdater that routes its log lines to the activity log and shows its errors as messages
 * prefixed with Update Error.
 */
package com.cyratia.stracks;

import java.io.File;

import app.update.VersionUpdater;

final class UpdateProgressListener extends VersionUpdater
{
	final sTracksInit activity3;

	UpdateProgressListener(sTracksActivity activity, sTracksActivity activity2, File debugLog, float ratio)
	{
		super(activity2, debugLog, ratio);
		activity3 = activity;
	}

	/**
	 * Log lines are dropped when no activity was given.
	 */
	@Override
	public void log(String message) { if (activity3 != null) activity3.logMessage(message); }

	@Override
	public void showError(String message) { activity3.showMessage("Update Error: " + message); }
}
