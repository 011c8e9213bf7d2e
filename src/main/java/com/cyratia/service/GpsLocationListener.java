/*
 * Receives GPS fixes outside indoor mode, drops those with a zero coordinate or with accuracy
 * worse than the service filter, and publishes the rest as the service's currentLocation. For mock
 * fixes it sets unusedFlag and computes currentPressure from altitude, which makes
 * PressureListener skip barometer readings. Real fixes instead get the geoid correction subtracted
 * from their altitude.
 */
package com.cyratia.service;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {
  final DataService service;
  String lastStatus;

  GpsLocationListener(DataService service) {
    this.service = service;
    this.lastStatus = "unknown";
  }

  @Override
  public final void onLocationChanged(Location location) {
    if (service.indoorMode)
      return;
    if (location.getLongitude() == 0 || location.getLatitude() == 0) {
      service.logTimestamped("LOCATION IGNORED (invalid)");
      return;
    }
    service.setGpsAvailable("onLocationChanged", true);
    float accuracy = location.getAccuracy();
    if (accuracy > service.accuracyFilter) {
      synchronized (this) {
        service.logTimestamped(DataService.format2("LOCATION IGNORED (%.1f)", accuracy));
        service.logMessage(DataService.format2("lon = %.7f", location.getLongitude()));
        service.logMessage(DataService.format2("lat = %.7f", location.getLatitude()));
        service.logMessage(DataService.format2("alt = %.1f", location.getAltitude()));
      }
      return;
    }
    service.gpsCount++;
    // The provider's fix time is replaced with the service clock.
    location.setTime(DataService.currentTimeMillis());
    double altitude = location.getAltitude();
    service.unusedFlag = location.isFromMockProvider();
    if (service.unusedFlag) {
      //  mock locations: derive the pressure from the altitude
      double pressure = service.standardPressure * Math.pow(1.0 - (altitude / 44330.0), 5.255);
      service.currentPressure = (float) pressure;
    } else
      location.setAltitude(altitude - service.geoidCorrection);
    service.currentLocation = location;
  }

  @Override
  public final void onProviderDisabled(String provider) {
    service.setGpsAvailable(provider, false);
  }

  @Override
  public final void onProviderEnabled(String provider) {
    service.logTimestamped(provider + " enabled.");
  }

  @Override
  public final void onStatusChanged(String paramString, int value, Bundle paramBundle) {
    String str = null;
    switch (value) {
      default:
        break;
      case 0:
        str = "Out of Service";
        break;
      case 1:
        str = "Temporarily Unavailable";
        break;
      case 2:
        str = "Available";
        break;
    }
    // Only a change from the previous text is logged; lastStatus starts as "unknown", so the first
    // known status is always logged.
    if (!str.equals(lastStatus)) {
      service.logTimestamped("GPS Status Changed: " + str);
      lastStatus = str;
    }
  }
}
