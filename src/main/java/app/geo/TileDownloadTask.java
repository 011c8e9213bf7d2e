package app.geo;

import task.BackgroundTask;

import java.io.File;

/**
 * Background task to download a missing SRTM3 zipped elevation data file.
 *
 * @see app.geo.Srtm3ElevationSource
 */
final class TileDownloadTask
	extends BackgroundTask
{
	final app.geo.Srtm3ElevationSource  owner;
	final File  file;

	TileDownloadTask(
		app.geo.Srtm3ElevationSource  owner,
		File  file)
	{
		super();
		this.owner = owner;
		this.file = file;
	}

	@Override
	public final void execute()
	{
		// Runs without a progress dialog, and the result is not used. A later initTiles finds the
		// file if the download succeeded.
		owner.download(file, null);
	}
}
