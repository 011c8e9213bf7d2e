package app.overlay;

import android.location.Location;

import java.util.Vector;

import app.geo.RouteUtils;

/**
 * Simplifies a batch of track points on its own thread: the points that keep
 * the line within the overlay's tolerance (scaleFactor, in meters) are added
 * to the output, and the map is drawn again.
 */
final class SimplifyThread extends Thread
{
	final TrackOverlay overlay;
	final Location[] points;
	final Vector output;
	final int count;

	SimplifyThread(TrackOverlay overlay, Location[] points, Vector output, int count)
	{
		this.overlay = overlay;
		this.points = points;
		this.output = output;
		this.count = count;
	}

	@Override
	public final void run()
	{
		Vector simplified = new Vector(count);
		RouteUtils.simplify(points, simplified, overlay.scaleFactor);
		synchronized (output)
		{
			output.addAll(simplified);
		}
		overlay.mapView.postInvalidate();
	}
}
