package app.update;

import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import app.net2.RemoteFileClient;
import task.BackgroundTask;

/**
 * Downloads the apk of the new version from the update host into the
 * download folder, then (on the UI thread) closes the dialog and hands the
 * apk to the package installer.
 */
final class DownloadInstallTask extends BackgroundTask implements Runnable
{
	final VersionUpdater updater;
	final float version;
	boolean done;

	DownloadInstallTask(VersionUpdater updater, float version)
	{
		this.updater = updater;
		this.version = version;
	}

	@Override
	public final void execute()
	{
		RemoteFileClient client = new RemoteFileClient(updater.updateHost);
		done = client.downloadFile(updater.apk_file, updater.remotePath + "/" + updater.apkName);
		if (!done) updater.errorMessage = updater.apkName + ": " + client.getError();
		updater.log("download " + updater.apkName + ": " + (done ? "ok" : updater.errorMessage));
		// execute runs off the UI thread, but the dialog and the installer must be touched on it,
		// so the task posts itself and run continues there.
		updater.handler.post(this);
	}

	@Override
	public final void run()
	{
		if (updater.dialog != null && updater.dialog.isShowing2()) updater.dialog.dismiss();
		if (!done) {
			updater.showError(updater.errorMessage);
			return;
		}
		// A cancel during the download still closes the dialog and shows no error, but the
		// installer is never started.
		if (updater.cancelled) return;
		try {
			Uri uri = FileProvider.getUriForFile(updater.activity, updater.packageName, updater.apk_file);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(uri, "application/vnd.android.package-archive");
			// Without the read grant the installer cannot open the FileProvider content URI.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
			updater.activity.startActivity(intent);
		} catch (Exception e) {
			updater.showError(e.toString());
		}
	}
}
