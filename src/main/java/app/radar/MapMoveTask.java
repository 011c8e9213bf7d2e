/*
 * Wraps one animateTo call with a fixed latitude, longitude, zoom level and speed, so the move can
 * be passed along as a Runnable and run later.
 */
package app.radar;

final class MapMoveTask implements Runnable
{
	final MapView map;
	final double latitude;
	final double longitude;
	final int zoomLevel;
	final float speed;
	
	MapMoveTask(final MapView map, final double latitude, final double longitude, final int zoomLevel, final float speed)
	{
		this.map = map;
		this.latitude = latitude;
		this.longitude = longitude;
		this.zoomLevel = zoomLevel;
		this.speed = speed;
	}

	@Override
	public final void run()
	{
		this.map.animateTo(this.latitude, this.longitude, this.zoomLevel, this.speed);
	}
}
