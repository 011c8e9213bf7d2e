package app.radar;

import java.io.File;

import task.BackgroundTask;

/**
 * Background work on a MapView: mode 0 animates a fling; any other mode deletes temp files and
 * radar frames outside the animation window.
 */
final class MapWorkTask extends BackgroundTask
{
	/*
	 * 0	animate fling
	 * 1	delete files/dirs
	 */
	public final int mode;
	
	/*
	 * Map view being worked on
	 */
	final MapView map;

	@Override
	public final void execute()
	{
		switch (this.mode)
		{
		case 0:
			/*
			 * Animate fling until velocity approaches zero
			 */
			for (int i = 0; i < 250 && this.map.flinging && Math.hypot(this.map.velocityX, this.map.velocityY) > 1.0; i++)
			{
				/*
				 * Move map, scale velocity, and update display
				 */
				this.map.dragX += this.map.velocityX;
				this.map.dragY += this.map.velocityY;
				
				// Velocity keeps 98% per 5 ms step. A speed of 100 px falls to 1 px after about
				// 228 steps, and the loop is capped at 250 steps.
				this.map.velocityX *= 0.98f;	// friction
				this.map.velocityY *= 0.98f;
				
				this.map.postInvalidate();
				
				try
				{
					Thread.sleep(5);
				}
				catch (InterruptedException e)
				{
				}
			}
			
			/*
			 * Fling ended
			 */
			this.map.resetDrag();
			this.map.postInvalidate();
			
			break;
			
		default:
			final File mapsFolder = this.map.mapsFolder;
			String path = mapsFolder.getPath();
			this.map.log("map cleanup: " + path);
			// Both counters are reset so that the summary logs below cover only this run.
			this.map.deletedCount = 0;
			this.map.unusedCounter = 0;
			this.map.deleteTempFiles(mapsFolder);
			
			/*
			 * List the Radar folder, whose directories are named by frame timestamp,
			 * and delete those older than the animation window
			 */
			final int FRAME_SECONDS = 10 * 60;
			long time = System.currentTimeMillis() / 1000;
			File folder = new File(mapsFolder, "Radar");
			File[] files = folder.listFiles();
			
			/*
			 * Check each Radar directory/file
			 */
			if (files != null)
				for (File file : files)
				{
					/*
					 * Skip files
					 */
					if (!file.isDirectory())
						continue;
					
					String name = file.getName();
					// Every subdirectory name must parse as an integer timestamp; any other name
					// throws and ends the cleanup.
					long t = Integer.parseInt(name);
					// The frame span is 600 s per frame, so with 6 frames any folder older than
					// 3600 s is deleted.
					if (t < time - FRAME_SECONDS * this.map.animFrameCount)
					{
						this.map.log("delete folder: " + name);
						MapView.deleteRecursive(file);
						this.map.unusedCounter++;
					}
				}
			
			if (this.map.deletedCount > 0)
				this.map.log("Map Cleanup: " + this.map.deletedCount + " files");
			
			if (this.map.unusedCounter > 0)
				this.map.log("Radar Cleanup: " + this.map.unusedCounter + " folders");
		}
	}
	
	public MapWorkTask(final MapView map, final int mode)
	{
		this.mode = mode;
		this.map = map;
	}
}
