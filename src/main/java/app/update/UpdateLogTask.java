package app.update;

import app.net2.RemoteFileClient;
import task.BackgroundTask;

/**
 * Sends the usage line of an update check to the update host.
 */
final class UpdateLogTask extends BackgroundTask
{
	final VersionUpdater updater;
	final String args;
	final String path;

	UpdateLogTask(VersionUpdater updater, String args, String path)
	{
		this.updater = updater;
		this.args = args;
		this.path = path;
	}

	@Override
	public final void execute()
	{
		new RemoteFileClient(updater.updateHost).sendAppRequest(args, path);
	}
}
