/*
 * Collects the points a track reader reports into the shared list as TrackPoints, inserting evenly
 * spaced interpolated points so gaps are filled about every 30 distance units. The track name
 * reported at start becomes the course name, pauses are ignored, and every point is accepted.
 */
package com.cyratia.service;

import android.location.Location;
import android.location.LocationManager;

import fit.TrackReader;

import java.io.File;
import java.util.ArrayList;

final class TrackFileWriter extends TrackReader
{
  final ArrayList   points;
  final Course      track;

  TrackFileWriter ( Course track, File trackFile, ArrayList points )
  {
    super( trackFile );
    this.track = track;
    this.points = points;
  }

  @Override
  public boolean acceptPoint
  (
    Location  l,
    double    distance,
    double    speed,
    double    climb,
    int       altitudeIndex,
    int       cadence,
    int       power,
    int       hrate
  )
  {
    if( points.size() == 0 )
    {
      points.add( new TrackPoint( l, distance, climb ) );
      return true;
    }

    TrackPoint lastPoint = (TrackPoint)points.get( points.size()-1 );

    // fill gaps with interpolated points about every 30 m
    int sampleCount = (int)((distance - lastPoint.distance)/30.0 + 1);
    double dx = l.getLongitude() - lastPoint.location.getLongitude();
    double dy = l.getLatitude() - lastPoint.location.getLatitude();
    double dSpeed = distance - lastPoint.distance;
    double dClimb = climb - lastPoint.climb;

    // Example: last point at 100 and new at 190 give (int)(90/30 + 1) = 4, so three points at
    // 122.5, 145 and 167.5 go in before the real one; gaps under 30, or a distance that goes back,
    // add none. Interpolated points take the new point's altitude.
    for( int i=1; i<sampleCount; i++ )
    {
      Location lx = new Location( LocationManager.GPS_PROVIDER );
      lx.setLongitude( lastPoint.location.getLongitude() + i*(dx/sampleCount) );
      lx.setLatitude( lastPoint.location.getLatitude() + i*(dy/sampleCount) );
      lx.setAltitude( l.getAltitude() );
      points.add( new TrackPoint( lx, lastPoint.distance + i*(dSpeed/sampleCount), lastPoint.climb + i*(dClimb/sampleCount) ) );
    }

    points.add( new TrackPoint( l, distance, climb ) );

    return true;
  }

  @Override
  public void onTrackStart( String trackName )
  {
    track.name = trackName;
  }

  @Override
  public void onPause( int pauseIndex, long pauseSeconds )
  {
  }
}
