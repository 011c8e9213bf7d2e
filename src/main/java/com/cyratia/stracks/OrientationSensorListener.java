/*
 * Receives orientation sensor events and writes the first value into the activity's shared state,
 * then redraws the views that depend on it.
 */
package com.cyratia.stracks;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

// Stores the sensor heading and rotates the view while rotation mode 2 is active

final class OrientationSensorListener implements SensorEventListener
{
	final sTracksInit activity;
	OrientationSensorListener(sTracksActivity sTracksInit)
	{
		activity = sTracksInit;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int i)
	{
	}
	@Override
	public final void onSensorChanged(SensorEvent sensorEvent)
	{
		// values[0] is stored as it arrives, with no smoothing, so each event replaces the
		// previous heading.
		activity.heading = sensorEvent.values[0];
		// The compass is refreshed only while a speed view exists.
		if (activity.speedView != null) { activity.updateCompassView(); }
		if (activity.rotationMode == 2) { activity.mapView.setRotation(activity.heading); }
	}
}
