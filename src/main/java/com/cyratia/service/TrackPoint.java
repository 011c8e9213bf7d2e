/*
 * Pairs a location with its distance along the track and the cumulative climb up to it.
 */
package com.cyratia.service;

import android.location.Location;

final class TrackPoint
{
  Location  location;
  double    distance;
  double    climb;

  TrackPoint ( Location location, double distance, double climb )
  {
    this.location = location;
    this.distance = distance;
    this.climb = climb;
  }
}
