/*
 * Converts between latitude/longitude and pixel or tile positions in a square Web Mercator world
 * that is tileSize << zoom pixels wide. Zoom must be changed through setZoom, because it refreshes
 * worldSize and maxTileIndex, which every conversion reads.
 */
package app.radar;

public final class WebMercatorProjection
{
	int zoom, tileSize;
	long worldSize, maxTileIndex;

	/***********************************************************************
	 * Map projection for Google Maps / Open Street Maps (z, x, y)
	 */

	public WebMercatorProjection(final int tileSize)
	{
		this.tileSize = tileSize;
		this.zoom = 0;
		this.worldSize = tileSize << this.zoom;
		this.maxTileIndex = (1L << this.zoom) - 1; 
	}

	public final double latToPixelY(final double lat)
	{
		double sinLat = Math.sin(lat * (Math.PI / 180.0));
		// Gives y as a fraction from the top edge. Latitude 0 gives sinLat 0 and log 1 = 0, so y
		// is 0.5, the middle of the world.
		double y = 0.5 - Math.log((sinLat + 1) / (1 - sinLat)) / (Math.PI * 4);
		y = y * this.worldSize;

		if (y < 0) y = 0;
		if (y > this.worldSize) y = this.worldSize;

		return y;
	}
	
	public final long latToTileY(final double lat)
	{
		double y = latToPixelY(lat);
		if (y < 0) y = 0;
		
		// Clamped to maxTileIndex so that y equal to worldSize, the bottom edge, stays in the last
		// tile instead of one past it.
		return (long)Math.min(y / this.tileSize, this.maxTileIndex);
	}
	
	public final long lonToTileX(final double lon)
	{
		double x = lonToPixelX(lon);
		if (x < 0) x = 0;
		
		return (long)Math.min(x / this.tileSize, this.maxTileIndex);
	}

	public final double pixelYToLat(double y)
	{
		if (y < 0) y = 0;
		if (y >this.worldSize) y = this.worldSize;
		y = 0.5 - (y / this.worldSize);
		
		// Inverse of latToPixelY, so the middle pixel, worldSize / 2, maps back to latitude 0.
		return 90.0 - Math.atan(Math.exp(-y * (Math.PI * 2))) * 360.0 / Math.PI;
	}
	
	public final void setZoom(final int zoom)
	{
		this.zoom = zoom;
		this.worldSize = this.tileSize << this.zoom;
		this.maxTileIndex = (1L << zoom) - 1;
	}

	public final double lonToPixelX(final double lon)
	{
		final double x = (lon + 180.0) / 360.0;
		return x * this.worldSize;
	}
	
	public final double pixelXToLon(double x)
	{
		if (x < 0) x = 0;
		if (x > this.worldSize) x = this.worldSize;
		
		return 360.0 * ((x / this.worldSize) - 0.5);
	}

	public final long getTileCount()
	{
		return 1L << this.zoom;
	}
}
