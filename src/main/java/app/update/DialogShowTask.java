package app.update;

import app.dialog.DialogFragmentBuilder;

/**
 * Shows a dialog of the updater on the UI thread.
 */
final class DialogShowTask implements Runnable
{
	final DialogFragmentBuilder dialog;

	DialogShowTask(DialogFragmentBuilder dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public final void run()
	{
		dialog.displayDialog(false);
	}
}
