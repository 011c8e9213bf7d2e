/*
 * Turns map gestures into rotation, zoom and tap actions on the layout. A two-finger gesture calls
 * onRotateStart once, then onRotate for each move, then onGestureEnd, which turns the final scale
 * into a whole zoom level. A single tap either queues a download of the elevation tile under the
 * point or posts a deferred action.
 */
package com.cyratia.stracks;

import android.location.Location;

import java.io.File;

import app.radar.GestureTouchListener;

final class MapGestureListener extends GestureTouchListener
{
	final sTracksLayout layout;

	double startX;
	double startSpan;
	double lastX;
	/**
	 * -1 outside a gesture; onRotateStart stores the current zoom here.
	 */
	int startZoom = -1;
	double startRotation;
	float scale = 1;

	MapGestureListener(sTracksActivity controller)
	{
		layout = controller;
	}

	@Override
	public void onRotateStart(double newX, double distance)
	{
		layout.updateGpsStatus();

		lastX = startX = newX;
		startSpan = distance;
		startZoom = layout.mapView.getZoom();
		startRotation = layout.mapView.getRotation();
		layout.scaling = true;
	}

	@Override
	public void onRotate(double newX, double distance)
	{
		double rotation = Math.toDegrees(startX - newX);
		double oldRotation = Math.toDegrees(lastX - newX);

		// Scale and rotation are measured from the gesture start rather than the previous move, so
		// each move replaces the last one instead of adding to it.
		scale = (float) (distance / startSpan);
		layout.mapView.setScaleFactor(scale);
		lastX = newX;

		layout.mapView.setRotation((float) (startRotation + rotation));
	}

	@Override
	public void onGestureEnd() // scaling
	{
		layout.scaling = false;

		// Example from zoom 12: a scale of 2 gives 12 + 1 + 0.6 = 13.6, cast to 13, and a scale of
		// 0.5 gives 12 - 1 + 0.4 = 11.4, cast to 11.
		double zoomLevel = startZoom + Math.log(scale) / Math.log(2);
		zoomLevel += (scale > 1.0f) ? 0.6 : 0.4;

		layout.mapView.setZoom((int) zoomLevel);
		startZoom = -1;
	}

	@Override
	public int getState() // GPS status
	{
		return super.getState();
	}

	@Override
	public int getPressState() // GPS state
	{
		return super.getPressState();
	}

	@Override
	public void onSingleTap(int x, int y)
	{
		if (layout.useSrtm3Altitude)
		{
			Location location = layout.mapView.getLocationAt(x, y);
			double latitude = location.getLatitude();
			double longitude = location.getLongitude();

			// whole degrees of the tile's south-west corner
			int lat = (int) latitude;
			// The cast truncates toward zero, so negative values step down one: latitude -33.4
			// becomes -33, then -34, and the name starts with S34.
			if (latitude < 0.0) lat--;
			int lon = (int) longitude;
			if (longitude < 0.0) lon--;

			final String fileName;
			if (lat >= 0)
			{
				if (lon >= 0)
					fileName = layout.formatLocalized("N%02dE%03d", lat, lon);
				else
					fileName = layout.formatLocalized("N%02dW%03d", lat, -lon);
			}
			else if (lon >= 0)
				fileName = layout.formatLocalized("S%02dE%03d", -lat, lon);
			else
				fileName = layout.formatLocalized("S%02dW%03d", -lat, -lon);

			File file = new File(layout.srtmDir, fileName + ".hgt.zip");
			layout.exportWriter.setLabel(fileName);
			layout.exportWriter.invalidate();
			layout.mapView.postInvalidate();
			String url = layout.xServerHost + "/local/data/SRTM3/all";
			final Srtm3DownloadTask downloadTask = new Srtm3DownloadTask(layout, layout.srtmDir, layout.targetLocation, url);
			new BackgroundTask2(layout, file, downloadTask, 3).start();
		}
		else
		{
			layout.uiHandler.post(new DeferredAction(10, this));
		}
	}

	@Override
	public void onDoubleTap(int x, int y)
	{
		new DelayedPostTask(this, x, y).start();
	}

	@Override
	public void onLongPress()
	{
		layout.stopLocationUpdates();
	}

	public void onDoubleTap()
	{
	}
}
