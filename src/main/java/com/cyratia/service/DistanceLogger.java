/*
 * Replays logged GPS points into the service's ascent tracker, keeping only points whose step
 * exceeds the larger of their accuracy and the minimum point distance.
 */
package com.cyratia.service;

import android.location.Location;

import fit.GpsLogReader;

import java.io.File;

final class DistanceLogger extends GpsLogReader {
  final DataService service;
  Location lastLocation = null;
  float lastElapsed = 0;
  float elapsed = 0;

  DistanceLogger(DataService service, File path) {
    super(path);
    this.service = service;
  }

  @Override
  public final void onPoint(
    int type,
    Location location,
    double distance2D, double speed2D, double speedVert,
    float speed, float pitch, float bearing,
    int hr, int cad, float power, float temp
  ) {
    double accuracy = location.getAccuracy();
    if (accuracy < 0)
      return;
    // The first valid point only sets the baseline and records nothing.
    if (lastLocation == null) {
      lastLocation = location;
      lastElapsed = 0;
      elapsed = 0;
      return;
    }
    // Example: lastElapsed 4, speed 12, accuracy 3 and pointMinDist 5 give a step of 8, which
    // passes and adds 8 to elapsed.
    double diffTime = speed - lastElapsed;
    //  record only once the step exceeds the larger of accuracy and minimum distance
    if (diffTime < (accuracy < service.pointMinDist ? service.pointMinDist : accuracy))
      return;
    elapsed += diffTime;
    service.ascentTracker.addSample(0, distance2D, elapsed, accuracy);
    service.ascentTracker.addSample(1, speed2D, elapsed, accuracy);
    // The third channel is fed only when a barometer sensor exists.
    if (service.barometerSensor != null)
      service.ascentTracker.addSample(2, speedVert, elapsed, accuracy);
    lastLocation = location;
    lastElapsed = speed;
  }
}
