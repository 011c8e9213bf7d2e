package app.update;

import android.content.DialogInterface;

/**
 * The buttons of the updater's dialogs: 0 closes a message,
 * 1 cancels the download of a new version.
 */
final class DismissOnClickListener implements DialogInterface.OnClickListener
{
	final VersionUpdater updater;
	final int mode;

	DismissOnClickListener(VersionUpdater updater, int mode)
	{
		this.updater = updater;
		this.mode = mode;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		if (mode == 1) updater.cancelled = true;
		dialog.dismiss();
	}
}
