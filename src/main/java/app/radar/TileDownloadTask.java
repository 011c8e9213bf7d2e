/*
 * Downloads one map tile into file. The data is written to a temporary ".thr" file named with the
 * map's id and renamed on success. While it runs, the task counts itself in activeDownloads and
 * raises activeThreads to the highest count seen. On failure it increments pendingDownloads, logs
 * the error and sleeps 3 s before finishing.
 */
package app.radar;

import java.io.File;

import app.net2.HttpDownloader;
import app.net2.RemoteFileClient;
import task.BackgroundTask;

final class TileDownloadTask extends BackgroundTask
{
	final MapView map;
	final File file;
	final boolean useTemplate;
	final String urlTemplate;
	final int zoom;
	final long tileX, tileY;
	
	TileDownloadTask(final MapView map, final File file, final boolean useTemplate, final String urlTemplate,
		final int zoom, final long tileX, final long tileY)
	{
		this.map = map;
		this.file = file;
		this.useTemplate = useTemplate;
		this.urlTemplate = urlTemplate;
		this.zoom = zoom;
		this.tileX = tileX;
		this.tileY = tileY;
	}

	@Override
	public final void execute()
	{
		final MapView map = this.map;
		
		final int active = map.activeDownloads.incrementAndGet();
		if (active > map.activeThreads)
			map.activeThreads = active;
		if (map.showDebug)
			map.updateStatus();
		
		final File f2 = new File(this.file.getPath() + "." + map.getId() + ".thr");
		String url;
		
		if (this.useTemplate)
		{
			url = MapView.format(this.urlTemplate, this.zoom, this.tileX, this.tileY);
		}
		else
		{
			/*
			 * Choose tile server from the tile coordinates
			 */
			long sum = this.tileX + this.tileY;
			// Picks a server from tileX + tileY: mod 3 gives a to c, while GMap gives 0 to 3 and
			// HERE or XYZ give 1 to 4. Tile 5,7 gives a sum of 12, which yields 'a', '0' or '1'.
			char serverLetter = (char)('a' + (int)(sum % 3));
			if (map.sourceName.startsWith("GMap"))
				serverLetter = (char)('0' + (int)(sum % 4));
			if (map.sourceName.startsWith("HERE"))
				serverLetter = (char)('1' + (int)(sum % 4));
			if (map.sourceName.startsWith("XYZ"))
				serverLetter = (char)('1' + (int)(sum % 4));

			url = MapView.format(this.urlTemplate, serverLetter, this.zoom, this.tileX, this.tileY);
		}
		
		File temp = new File(this.file.getPath() + "." + map.getId() + ".thr");
		boolean success = true;
		
		if (url.startsWith("https") || map.storageName == null)
		{
			boolean forceHttps = !url.startsWith("https");
			if (forceHttps)
				url = "https://" + url;
			
			HttpDownloader d = new HttpDownloader(url, 5000);
			if (map.userAgent != null)
				d.setUserAgent(map.userAgent);

			// Renaming only after a successful download means file appears only as a finished
			// tile.
			if (d.download(temp))
				temp.renameTo(this.file);
			else
			{
				map.pendingDownloads++;
				temp.delete();
				
				map.log(url + "\n" + d.getError());
				
				success = false;
			}
		}
		else
		{
			RemoteFileClient rc = new RemoteFileClient();
			rc.setHost(map.storageName);
			rc.setPort(map.storageId);
			
			// The first two characters of url are dropped before it is appended to storagePath.
			url = map.storagePath + "/" + url.substring(2);
			if (rc.downloadFile(temp, url))
			{
				temp.renameTo(this.file);
				rc.disconnect();
			}
			else
			{
				map.pendingDownloads++;
				temp.delete();
				
				map.log(url);
				map.log(MapView.format("Error(%d): ", map.pendingDownloads) + rc.getError());
				rc.disconnect();
				
				success = false;
			}
		}

		if (!success)
		{
			/*
			 * Something went wrong with download, so pause before continuing
			 */
			try
			{
				Thread.sleep(3000);
			}
			catch (InterruptedException e) { }
		}

		map.activeDownloads.decrementAndGet();
		if (map.showDebug)
			map.updateStatus();
	}
}
