/*
 * Stores a course as an array of track points and fills in each point's running ascent;
 * computeClimb needs points set and non-empty, since it starts from points[0].
 */
package com.cyratia.service;

import android.location.Location;

import climb.ClimbTracker;

final class Course
{
  String      name;
  TrackPoint  points[];

  Course()
  {
    name = null;
  }

  /**
   * Out-of-range indexes give null; getDistance below has no such check.
   */
  public Location getLocation( int pointIndex )
  {
    if( (pointIndex >= 0) && (pointIndex < points.length) )
    {
      return( points[pointIndex].location );
    }

    return( null );
  }

  final void computeClimb()
  {
    double threshold = ClimbTracker.thresholds[2] * 1.0f;

    double totalClimb = 0.0;
    TrackPoint ref = points[0];

    ref.climb = 0.0;

    for( int i=1; i<points.length; i++ )
    {
      TrackPoint pn = points[i];

      double deltaDistance = pn.distance - ref.distance;
      double deltaAltitude = pn.location.getAltitude() - ref.location.getAltitude();

      double accuracy = pn.location.getAccuracy();
      if( accuracy < 5.0f )
      {
        accuracy = 5.0;
      }

      // A point counts only once it is farther along than its accuracy (at least 5) from the
      // reference, and the reference moves only when the altitude change reaches the threshold, so
      // small changes add up until one counts; descents and slopes of 0.5 or steeper move it
      // without adding climb.
      if( deltaDistance > accuracy )
      {
        double slope = deltaAltitude / deltaDistance;

        if( Math.abs( deltaAltitude ) >= threshold )
        {
          // only ascents with a plausible slope are counted
          if( (Math.abs( slope ) < 0.5) && (deltaAltitude > 0.0) )
          {
            totalClimb += deltaAltitude;
          }

          ref = pn;
        }
      }

      pn.climb = totalClimb;
    }
  }

  public double getDistance( int pointIndex )
  {
    return( points[pointIndex].distance );
  }
}
