/*
 * Receives NMEA sentences through the newer OnNmeaMessageListener API and hands each to
 * DataService.parseNmea, ignoring the timestamp.
 */
package com.cyratia.service;

import android.location.OnNmeaMessageListener;

final class NmeaListener implements OnNmeaMessageListener
{
  final DataService service;

  NmeaListener ( DataService service )
  {
    this.service = service;
  }

  @Override
  public void onNmeaMessage( String message, long timestamp )
  {
    service.parseNmea( message );
  }
}
