/*
 * Fetches radar tiles for every visible tile in each frame of the animation window. A first pass
 * counts the tiles missing on disk. If any are missing, it opens the progress dialog, recomputes
 * the tile range and time window, and downloads each missing file. One progress step is posted per
 * tile. Canceling the dialog stops the loops and zeroes radarFrame. Otherwise a kind 1
 * DelayedMapCallback is posted to start frame playback.
 */
package app.radar;

import java.io.File;
import java.util.Date;

import app.dialog.ProgressDialogBuilder;
import app.net2.HttpDownloader;
import task.BackgroundTask;

final class RadarTileFetchTask extends BackgroundTask
{
	final MapView map;
	final ProgressDialogBuilder dialog;

	@Override
	public final void execute()
	{
		final MapView map = this.map;
		
		/*
		 * Step 1
		 * 
		 * Count missing tiles
		 */
		int zoom = map.zoom;
		boolean complete = true;
		String remoteFolder = map.mapsFolder.getPath() + "/Radar";

		long pixelY = (long)map.projection.latToPixelY(map.centerLat);
		// The tile grid starts half its width left of the center tile and half its height above
		// it. With tilesAcross 5 and center tile 10, x runs from 8 to 12.
		long tileX = map.projection.lonToTileX(map.centerLon) - (map.tilesAcross / 2);
		long tileY = map.projection.latToTileY(map.centerLat) - (map.tilesDown  / 2);
		
		final int FRAME_SECONDS = 10 * 60;
		final long advance = 60;
		// frames = time window of frames to download (30 minutes = 3 frames, 1 hour = 6 frames, 3 hrs = 18...)
		
		long time = (System.currentTimeMillis() / 1000 - advance) / FRAME_SECONDS * FRAME_SECONDS;
		// The current time, less advance, is rounded down to a 600 s boundary and then stepped
		// back animFrameCount minus one frames. At 12:34:30 with 3 frames this gives 12:30, and
		// the frames are 12:10, 12:20 and 12:30.
		time -= (map.animFrameCount - 1) * FRAME_SECONDS;
		int counter = 0;
		
		for (int frames = 0; frames < map.animFrameCount; frames++)
		{
			long now = time + frames * FRAME_SECONDS;
			
			/*
			 * Check every visible tile
			 */
			for (int x = 0; x < map.tilesAcross; x++)
				for (int y = 0; y < map.tilesDown; y++)
				{
					final long tx = tileX + x;
					final long ty = tileY + y;
					
					// Tiles outside 0 to getTileCount minus one lie past the world edge, so they
					// are neither counted nor fetched.
					if ((tx < 0) || (ty < 0) || (tx >= map.projection.getTileCount()) || (ty >= map.projection.getTileCount()))
						continue;
					
					final File f = new File(remoteFolder + "/" + now + MapView.format("/%d/%d.%d.png", zoom, tx, ty));
					
					if (!f.exists())
						counter++;
				}
		}
		
		/*
		 * Step 2
		 * 
		 * Show progress bar and start downloading
		 */
		if (counter != 0)
		{
			/*
			 * Open progress dialog and wait up to 500 ms for it to show
			 */
			this.dialog.displayDialogNormal();
			// Polls every 50 ms, ten times at most. If the dialog still isn't showing, a message
			// is shown but downloading goes on anyway.
			for (int i = 0; i < 500 && ! this.dialog.isShowing2(); i += 50)
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e) { }

			if (! this.dialog.isShowing2())
			{
				map.showMessage("ProgressBar: open failed.");
			}
			
			/*
			 * Recompute tile range and time window
			 */
			zoom = map.zoom;
			// The view may have moved or zoomed while the dialog opened, so the range and window
			// are computed again rather than reused.
			remoteFolder = map.mapsFolder.getPath() + "/Radar";
			pixelY = (long)map.projection.latToPixelY(map.centerLat);
			tileX = map.projection.lonToTileX(map.centerLon) - (map.tilesAcross / 2);
			tileY = map.projection.latToTileY(map.centerLat) - (map.tilesDown  / 2);
			time = (System.currentTimeMillis() / 1000 - advance) / FRAME_SECONDS * FRAME_SECONDS;
			final Date date = new Date(time * 1000);
			
			/*
			 * Step backwards, for buffering
			 */
			time -= (map.animFrameCount - 1) * FRAME_SECONDS;
			String format = androidx.core.widget.d_2.q("HH:mm", new Date(1000 * time));
			String endFormat = androidx.core.widget.d_2.q("HH:mm", date);

			this.map.handler.post(new StatusUpdateRunnable(this.dialog, format, endFormat));
			
			out: {
			for (int framesToAdd = 0; framesToAdd < map.animFrameCount; framesToAdd++)
			{
				long now = time + framesToAdd * FRAME_SECONDS;
				
				/*
				 * Check every visible tile
				 */
				for (int x = 0; x < map.tilesAcross; x++)
					for (int y = 0; y < map.tilesDown; y++)
					{
						final long tx = tileX + x;
						final long ty = tileY + y;
						
						if ((tx < 0) || (ty < 0) || (tx >= map.projection.getTileCount()) || (ty >= map.projection.getTileCount()))
							continue;
						
						/*
						 * Increment progress for each tile
						 */
						final File f = new File(remoteFolder + "/" + now + MapView.format("/%d/%d.%d.png", zoom, tx, ty));
						// A step is posted for every in-range tile, present or not, so the bar
						// counts tiles visited rather than downloads.
						this.map.handler.post(new DispatchRunnable(this.dialog, 2));
						
						/*
						 * Canceled, dismissed by user
						 */
						if (! this.dialog.isShowing2())
						{
							// The dialog no longer showing mid-loop counts as a user cancel.
							// complete becomes false and the labeled block exits all three loops.
							map.showMessage("Download canceled.");
							complete = false;
							break out;
						}
						
						if (!f.exists())
						{
							f.getParentFile().mkdirs();
							
							/*
							 * Download file
							 */
							String url = MapView.format(map.radarUrl + now + "/" + map.radarTileSize + "/%d/%d/%d/" + map.radarSmooth + "/" + map.radarSnow + "_0.png",
								zoom, tx, ty);
					
							HttpDownloader d = new HttpDownloader(url, 1000);
							if (map.userAgent != null)
								d.setUserAgent(map.userAgent);
			
							// A failed download deletes any partial file, so a later pass counts
							// that tile as missing again.
							if (! d.download(f))
							{
								f.delete();
								map.log("HTTP Error: " + d.getError());
							}
						}
					}
			}}
			
			try
			{
				Thread.sleep(1500);
			}
			catch (InterruptedException e) { }
			
			this.dialog.dismiss();
		}
		else
		{
			// With nothing missing, no dialog opens and complete stays true, so playback still
			// starts.
			map.showMessage("Tiles complete");
		}

		/*
		 * Execute callback on UI thread to tell the activity it's time to start looping through frames
		 * Otherwise, turn off playing (if tiles were incomplete)
		 */
		if (!complete)
		{
			map.radarFrame = 0;
			map.updateStatus();
		}
		else
			this.map.handler.post(new DelayedMapCallback(1, this));
	}
	
	RadarTileFetchTask(final MapView map, final ProgressDialogBuilder dialog)
	{
		this.map = map;
		this.dialog = dialog;
	}
}
