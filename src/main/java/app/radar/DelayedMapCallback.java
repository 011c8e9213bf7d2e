package app.radar;

final class DelayedMapCallback implements Runnable
{
	public final int kind;
	final Object target;

	@Override
	public final void run()
	{
		// Kind 0 resets the map rotation; any other kind expects a RadarTileFetchTask as its
		// target.
		switch (kind)
		{
		case 0:
			((MapView) this.target).animateRotation(0);
			break;
			
		default:
			final MapView map = ((RadarTileFetchTask) this.target).map;
			
			/*
			 * While the radar frame counter is negative, step it towards zero,
			 * refresh the tiles and repeat every second
			 */
			int frame = map.radarFrame;
			if (frame >= 0)
				return;
			
			frame++;
			map.setRadarFrame(frame);
			map.lastTileX = map.lastTileY = 0;
			map.postInvalidate();
			
			// Reposts itself every second, so the loop ends only when the frame reaches zero or is
			// set non-negative elsewhere.
			map.handler.postDelayed(this, 1000);
		}
	}

	public DelayedMapCallback(final int kind, final Object target)
	{
		this.kind = kind;
		this.target = target;
	}
}
