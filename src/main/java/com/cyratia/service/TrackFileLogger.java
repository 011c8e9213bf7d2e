/*
 * Replays a stored GPS log into the DataService. GpsLogReader reads the given file and calls back
 * here, and each callback updates the service's running totals. Points rebuild totalDistance,
 * break time and the ascent tracker with the same moving-or-standing rule the live timer uses.
 * Start and stop marks add the gaps between sessions to breakTime, and the end copies the last
 * accepted point into currentLocation.
 */
package com.cyratia.service;

import android.location.Location;

import fit.GpsLogReader;

import java.io.File;

final class TrackFileLogger extends GpsLogReader
{
    final DataService service;
    
    @Override
    public final void log(final String s) {
        service.logMessage(s);
    }
    
    @Override
    public final void onStart(final long time) {
        // A zero stopTime means no earlier stop is pending; otherwise the gap counts as a break,
        // e.g. a stop at 10000 and a start at 70000 add 60000.
        if (service.stopTime != 0L) {
            service.breakTime += time - service.stopTime;
        }
    }
    
    @Override
    public final void onStop(final long stopTime) {
        service.stopTime = stopTime;
    }
    
    @Override
    public final void onHeader(final int gpsAvailable, final int gpsMode, final String text) {
        // Mode 0 in the header switches the service to indoor mode and stops GPS updates.
        if (gpsMode == 0) {
            service.gpsEnabled = false;
            service.locationManager.removeUpdates(service.locationListener);
            service.setGpsAvailable("gps:disable", false);
            service.indoorMode = true;
        }
        // Clears the stop mark so that a gap before this header is not added to breakTime.
        service.stopTime = 0L;
    }
    
    @Override
    public final void onPoint(final int type, final Location location, final double gpsAltitude, final double srtm3Altitude, final double baroAltitude, final float distance, final float speed, final float currentPressure, final int heartRate, final int power, final float cadence, final float temperature) {
        ++service.gpsCount;
        final long time = location.getTime();
        final double accuracy = location.getAccuracy();
        final double altitude = location.getAltitude();
        if (accuracy < 0.0) {
            return;
        }
        service.currentTime = time;
        service.currentPressure = currentPressure;
        if (service.trackStartLocation == null) {
            service.trackStartLocation = location;
        }
        else {
            final long elapsed = time - service.trackStartLocation.getTime();
            // distance is the file's running total, so distance minus lastSpeed is the step from
            // the last accepted point; with pointMinDist 5 and accuracy 12, a step under 12 m
            // keeps the anchor and only updates breakDuration.
            if (distance - service.lastSpeed < ((accuracy < service.pointMinDist) ? service.pointMinDist : accuracy)) {
                service.breakDuration = elapsed;
            }
            else {
                service.totalDistance += distance - service.lastSpeed;
                service.ascentTracker.addPoint(0, altitude, service.totalDistance, accuracy);
                service.ascentTracker.addPoint(1, srtm3Altitude, service.totalDistance, accuracy);
                if (service.barometerSensor != null) {
                    service.ascentTracker.addPoint(2, baroAltitude, service.totalDistance, accuracy);
                }
                // The standstill counts as break time only once it has reached breakLimit.
                if (service.breakDuration >= service.breakLimit) {
                    service.breakTime += elapsed;
                }
                service.breakDuration = 0L;
                service.trackStartLocation = location;
                service.lastSpeed = distance;
            }
        }
    }
    
    @Override
    public final void onLap() {
    }
    
    @Override
    public final void onEnd() {
        service.currentLocation = service.trackStartLocation;
    }
    
    TrackFileLogger(final DataService service, final File file) {
        super(file);
        this.service = service;
    }
}
