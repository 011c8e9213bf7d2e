/*
 * Receives NMEA sentences through the deprecated GpsStatus listener and hands each to
 * DataService.parseNmea, dropping the timestamp.
 */
package com.cyratia.service;

import android.location.GpsStatus;

@SuppressWarnings("deprecation")
final class LegacyNmeaListener implements GpsStatus.NmeaListener
{
  final DataService service;

  LegacyNmeaListener ( DataService service )
  {
    this.service = service;
  }

  @Override
  public void onNmeaReceived( long timestamp, String message )
  {
    service.parseNmea( message );
  }
}
