/*
 * Animates a zoom change by stepping map.scaleFactor every 10 ms until log2(scaleFactor) plus zoom
 * is within 0.005 of zoomTarget. It then waits 200 ms, resets scaleFactor to 1 and applies
 * zoomTarget through setZoom.
 */
package app.radar;

import task.BackgroundTask;

final class ZoomAnimationTask extends BackgroundTask
{
	final MapView map;
	final int zoomTarget;
	
	ZoomAnimationTask(final MapView map, final int zoomTarget)
	{
		this.map = map;
		this.zoomTarget = zoomTarget;
	}

	@Override
	public final void execute()
	{
		final MapView map = this.map;
		final int zoomTarget = this.zoomTarget;
		
		/*
		 * Step the scale factor until it reaches the target zoom level
		 */
		if (zoomTarget > Math.log(map.scaleFactor) / Math.log(2) + map.zoom)
		{
			// Scale is first snapped to the 0.025 step grid. Zooming from 3 to 4 then climbs from
			// 1.0 to 2.0 in 40 steps.
			for (map.scaleFactor = ((int)(map.scaleFactor / 0.025f + 0.5f)) * 0.025f;
				
				zoomTarget > Math.log(map.scaleFactor) / Math.log(2) + map.zoom + 0.005;
			)
			{
				map.scaleFactor += 0.025f;
				map.postInvalidate();
				
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e) { }
			}
		}
		else if (zoomTarget < Math.log(map.scaleFactor) / Math.log(2) + map.zoom)
		{
			// Zooming out snaps to and steps by the finer 0.0125 grid.
			for (map.scaleFactor = ((int)(map.scaleFactor / 0.0125f + 0.5f)) * 0.0125f;
				
				zoomTarget < Math.log(map.scaleFactor) / Math.log(2) + map.zoom - 0.005;
			)
			{
				map.scaleFactor -= 0.0125f;
				map.postInvalidate();
				
				try
				{
					Thread.sleep(10);
				}
				catch (InterruptedException e) { }
			}
		}

		try
		{
			Thread.sleep(200);
		}
		catch (InterruptedException e) { }

		map.scaleFactor = 1.0f;
		map.resetAnimation();
		map.setZoom(zoomTarget);
	}
}
