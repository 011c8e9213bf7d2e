package app.update;

import app.dialog.DialogFragmentBuilder;

/**
 * Offers the new version on the UI thread: a dialog with its number, the
 * status and the progress of the download, which starts at once.
 */
final class UpdateDialogTask implements Runnable
{
	final VersionUpdater updater;
	final boolean silent;
	final float version;

	UpdateDialogTask(VersionUpdater updater, boolean silent, float version)
	{
		this.updater = updater;
		this.silent = silent;
		this.version = version;
	}

	@Override
	public final void run()
	{
		DialogFragmentBuilder dialog = new DialogFragmentBuilder(updater.activity, "Program Update");
		String name = updater.appName + (version > 0 ? " " + VersionUpdater.formatVersion(version) : "");
		dialog.setMessage("New version: " + name);
		updater.statusText = dialog.createTextView();
		updater.statusText.setText("Downloading ...");
		updater.progressBar = dialog.createProgressBar();
		updater.progressBar.setIndeterminate(true);
		updater.progressText = dialog.createTextView();
		dialog.addContentView(updater.statusText);
		dialog.addContentView(updater.progressBar);
		dialog.addContentView(updater.progressText);
		dialog.setNegativeButton("Cancel", new DismissOnClickListener(updater, 1));
		updater.cancelled = false;
		updater.dialog = dialog;
		dialog.displayDialog(false);
		updater.startDownload(silent, version);
	}
}
