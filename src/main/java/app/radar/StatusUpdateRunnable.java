/*
 * Sets the dialog's label to the start and end frame times, which RadarTileFetchTask posts here.
 */
package app.radar;

import app.dialog.ProgressDialogBuilder;

final class StatusUpdateRunnable implements Runnable
{
	final ProgressDialogBuilder dialog;
	final String startLabel, endLabel;

	@Override
	public final void run()
	{
		this.dialog.setLabel("Radar  " + this.startLabel + " -- " + this.endLabel);
	}

	StatusUpdateRunnable(final ProgressDialogBuilder dialog, final String startLabel, final String endLabel)
	{
		this.dialog = dialog;
		this.startLabel = startLabel;
		this.endLabel = endLabel;
	}
}
