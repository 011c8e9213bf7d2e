/*
 * Runs the DataService's periodic update: on each tick while recomputing is set, it processes
 * currentLocation and broadcasts a STRACKS_UPDATE_TRACKPOINT intent with position, altitudes,
 * course match, sensor values and lap data. Along the way it waits for SRTM3 altitude data, looks
 * up a nearby waypoint, smooths the heading, averages GPS altitude, calibrates the barometer and
 * matches the fix against a loaded course. When a GPS writer is open it also accumulates distance
 * and breaks, writes the record and plays ascent, distance and heart-rate alerts; otherwise it
 * accounts for paused time or sends live points. All state lives in fields of the shared
 * DataService.
 */
package com.cyratia.service;

import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.CountDownTimer;

import app.geo.Srtm3ElevationSource;
import app.geo.Waypoint;

final class TrackingTimer extends CountDownTimer {

    final DataService service;

    @Override
    public final void onFinish() {}
    
    @Override
    public final void onTick(long unused) {
        final DataService service = this.service;
        // Without recomputing, the whole tick is skipped, including the notification refresh and
        // the timerTicks count.
        if (!service.recomputing) return;
        // In indoor mode the course position is advanced from indoorSpeed, passing
        // maxAltitudeDelta plus that speed together with the speed itself.
        if (service.indoorMode) {
            final float speed = service.indoorSpeed;
            if (speed > 0)
            service.interpolateCourse(service.maxAltitudeDelta + speed, speed);
        }
        Location location = service.currentLocation;
        // Breaking out of this labelled block drops the point work for this tick but still reaches
        // the notification refresh and the tick counter at the end.
        trackpoint:
        if (location != null) {
            // currentTime is set from the wall clock, not from the fix time, and the same value
            // stamps the intent, the lap checks and the recorded points.
            final long time = service.currentTime = DataService.currentTimeMillis();
            Intent intent = new Intent("STRACKS_UPDATE_TRACKPOINT");
            intent.putExtra("time", time);
            final DataService service1 = this.service;
            // SRTM3 tiles may be downloaded only while tracking is active.
            service1.srtm3Loader.setDownloadEnabled(service1.trackingActive);
            if (service.useSrtm3Altitude) {
                // Up to ten ticks wait for SRTM3 data. A result of -9999.0 means no altitude yet,
                // and the tick is abandoned without a broadcast. The tenth miss logs a timeout. A
                // hit logs the try number and sets the counter to 10, so from the next tick (11)
                // the check is skipped either way. For example, data on try 3 logs "SRTM3: ok
                // (3)".
                if (++service.srtm3Tries <= 10) {
                    if (service.srtm3Loader.getAltitude(location) == -9999.0) {
                        if (service.srtm3Tries == 10) {
                            service.logMessage("");
                            service.logTimestamped(DataService.format2("SRTM3: timeout (%d)", new Object[]{service.srtm3Tries}));
                        }
                        break trackpoint;
                    } else {
                        service.logMessage("");
                        service.logTimestamped(DataService.format2("SRTM3: ok (%d)", new Object[]{service.srtm3Tries}));
                        service.srtm3Tries = 10;
                    }
                }
            }
            final double lon = location.getLongitude();
            final double lat = location.getLatitude();
            final double altitude = location.getAltitude();
            final float speed = location.getSpeed();
            final float accuracy = location.getAccuracy();
            if (Build.VERSION.SDK_INT >= 26) location.getVerticalAccuracyMeters();
            double distance, closest = Double.MAX_VALUE;
            // The waypoint search runs at most five times. It runs only for a new fix object, only
            // while no waypoint is chosen yet, and only when accuracy is better than
            // waypointMaxDist.
            if (location != service.lastKnownLocation && service.nearestWaypointLocation == null && service.waypointSearches < 5 && accuracy < service.waypointMaxDist) {
                service.waypointSearches++;
                if (service.btDevices != null) {
                    long time1 = System.currentTimeMillis();
                    double distance1 = Double.MAX_VALUE;
                    DataService service2 = this.service;
                    Waypoint waypoint = null;
                    // A linear scan of btDevices finds the waypoint closest to the fix; it is kept
                    // only if within waypointMaxDist, otherwise the name is set to the text
                    // "null".
                    for (int i = 0; i < service2.btDevices.length; i++) {
                        Waypoint waypoint1 = service2.btDevices[i];
                        double distance2 = location.distanceTo(waypoint1.getLocation());
                        if (distance2 < distance1) {
                            distance1 = distance2;
                            waypoint = waypoint1;
                        }
                    }
                    if (distance1 <= service2.waypointMaxDist) {
                        service2.nearestWaypointLocation = waypoint.getLocation();
                        service2.nearestWaypointName = waypoint.getName();
                    } else {
                        service2.nearestWaypointLocation = null;
                        service2.nearestWaypointName = "null";
                    }
                    String opt = service2.nearestWaypointLocation != null ? "ok" : "null";
                    // Holds the service lock so the three log lines stay together, as the
                    // ascent-limit log block below does.
                    synchronized (service2) {
                        service2.logMessage("");
                        service2.logTimestamped("find_waypoint " + service2.waypointSearches);
                        service2.logMessage(DataService.format2("%s (%s) %.2f m  %d msec", new Object[]{waypoint.getName(), opt, distance1, System.currentTimeMillis() - time1}));
                    }
                }
            }
            // -9999.0 marks a distance that cannot be computed, as it does for the SRTM3 values
            // below.
            final double homeDist = service.fallbackLocation != null ? service.fallbackLocation.distanceTo(location) : -9999.0;
            final double waypointDist = service.nearestWaypointLocation != null ? service.nearestWaypointLocation.distanceTo(location) : -9999.0;
            // Heading smoothing: delta is the bearing from the last anchor to this fix minus the
            // current heading in pendingSpeed, wrapped into -180..180. Changes up to 15 degrees
            // are ignored, and larger ones move the heading halfway. For example, heading 10 and
            // bearing 350 give delta 340, wrapped to -20, so the heading becomes 0.
            if (service.trackStartLocation != null && location != service.trackStartLocation) {
                float delta = service.trackStartLocation.bearingTo(location) - service.pendingSpeed;
                if (delta > 180) delta -= 360;
                if (delta < -180) delta += 360;
                if (Math.abs(delta) > 15) service.pendingSpeed += (delta / 2);
                // Keeps the heading within 0..360 after the half step.
                if (service.pendingSpeed < 0) {
                    service.pendingSpeed += 360;
                } else if (service.pendingSpeed > 360) service.pendingSpeed -= 360;
            }
            service.speed = location.getSpeed();
            double srtm3Altitude;
            if (service.useSrtm3Altitude) {
                srtm3Altitude = service.srtm3Loader.smoothedAltitude(location);
                // distance is how far the fix lies from the nearest SRTM3 grid point; later
                // barometer calibrations are limited by it.
                distance = location.distanceTo(Srtm3ElevationSource.roundToGrid(location));
                service.srtm3GridLocation = Srtm3ElevationSource.roundToGrid(location);
            } else {
                srtm3Altitude = distance = -9999;
            }
            double gpsAltitude;
            // When the fix is the same object as the last known one, it keeps its raw altitude, so
            // the buffer does not take it twice.
            if (location == service.lastKnownLocation) {
                gpsAltitude = altitude;
            } else {
                // ring buffer of the last 32 fixes; altitude is averaged over the newest (up to 8)
                LocationBuffer buffer = service.baroFilter;
                // count is the number of fixes ever added, and slot count%32 overwrites the
                // oldest. For example, after 40 fixes the mean covers fixes 33 to 40, stored in
                // slots 0 to 7.
                int slot = buffer.count;
                int count = slot + 1;
                buffer.count = count;
                buffer.locations[slot % 32] = location;
                if (8 <= count) count = 8;
                double sum = 0.0;
                for (int k = 0; k < count; k++) {
                    sum = buffer.locations[(buffer.count - k - 1) % 32].getAltitude() + sum;
                }
                buffer.meanAltitude = (float) (sum / count);
                int speedCount = buffer.count;
                if (4 <= speedCount) speedCount = 4;
                for (int k = 0; k < speedCount; k++) {
                    buffer.locations[(buffer.count - k - 1) % 32].getSpeed();
                }
                gpsAltitude = service.baroFilter.meanAltitude;
            }
            final int gpsCount = service.gpsCount;
            // Barometer calibration needs at least one GPS point, baro use enabled and a pressure
            // reading. A nearby waypoint not yet used for calibration wins. Next comes SRTM3, when
            // data exists and the fix has changed: at the fix itself the first time, and later
            // only within srtm3CalibrationDist of a grid point. As a last resort the averaged GPS
            // altitude is used, only before any calibration and only within the first ten GPS
            // points.
            if (gpsCount > 0 && service.useBaroAltitude) {
                if (service.currentPressure > 0.0F) {
                    if (service.nearestWaypointLocation != null && service.lastCalibrationLocation != service.nearestWaypointLocation && waypointDist < service.waypointMaxDist) {
                        service.calibrateBaro(service.nearestWaypointName, service.nearestWaypointLocation.getAltitude(), service.nearestWaypointLocation, waypointDist, accuracy);
                    } else if (srtm3Altitude != -9999.0D && service.currentLocation != service.lastKnownLocation) {
                        if (service.lastCalibrationLocation == null) {
                            service.calibrateBaro("SRTM3", srtm3Altitude, service.currentLocation, 0.0D, accuracy); // NASA SRTM Digitales Höhenmodell
                        } else if (distance < service.srtm3CalibrationDist) {
                            service.calibrateBaro("SRTM3", srtm3Altitude, service.srtm3GridLocation, distance, accuracy); // NASA SRTM Digitales Höhenmodell
                        }
                    } else if (service.lastCalibrationLocation == null && gpsCount <= 10) {
                        service.calibrateBaro("GPS", gpsAltitude, null, 0.0D, accuracy);
                    }
                }
            }
            // Course matching runs only with a course loaded and outside indoor mode.
            if (service.course != null && !service.indoorMode) {
                System.currentTimeMillis();
                final Course course = service.course;
                int startIndex = service.courseIndex;
                double matchDist = service.onCourseDist;
                // A negative courseIndex starts the search at the first point.
                if (startIndex < 0) {
                    startIndex = 0;
                }
                // The match searches outward from the previous index: first the five points from
                // startIndex onward, then the four before it, both taking the first point within
                // onCourseDist. Only if both fail is the whole course scanned, stopping at the
                // first point in range or else keeping the closest. For example, with courseIndex
                // 20 it tests 20 to 24, then 19 down to 16.
                int nearest = -1;
                for (int i2 = 0; i2 < 5; ++i2) {
                    int candidate = startIndex + i2;
                    if (candidate < course.points.length && location.distanceTo(course.points[candidate].location) < matchDist) {
                        nearest = candidate;
                        break;
                    }
                }
                if (nearest == -1) {
                    for (int step = 1; step < 5; ++step) {
                        int candidate = startIndex - step;
                        if (candidate >= 0 && location.distanceTo(course.points[candidate].location) < matchDist) {
                            nearest = candidate;
                            break;
                        }
                    }
                    if (nearest == -1) {
                        for (int length = course.points.length, k = 0; k < length; ++k) {
                            double pointDist = course.points[k].location.distanceTo(location);
                            if (pointDist < matchDist) {
                                nearest = k;
                                break;
                            }
                            if (pointDist < closest) {
                                nearest = k;
                                closest = pointDist;
                            }
                        }
                    }
                }
                Location nearestPoint = course.points[nearest].location;
                double nearestDist = location.distanceTo(nearestPoint);
                // A copy holding only the matched point's coordinates, which the segment search
                // below may move.
                Location course_location = new Location("gps");
                course_location.setLongitude(nearestPoint.getLongitude());
                course_location.setLatitude(nearestPoint.getLatitude());
                // look for a closer position on the segments to the previous and the next course point
                for (int i4 = -1; i4 <= 1; i4 += 2) {
                    int neighbourIndex = nearest + i4;
                    // The last course point is never used as a neighbour, because the index must
                    // stay below length - 1.
                    if (neighbourIndex >= 0 && neighbourIndex < course.points.length - 1) {
                        Location neighbour = course.getLocation(neighbourIndex);
                        // Samples the segment roughly every 5 m. For points 23 m apart, steps is
                        // 4, and the loop tests the positions 2/5, 3/5 and 4/5 of the way to the
                        // neighbour.
                        int steps = (int)(nearestPoint.distanceTo(neighbour) / 5.0);
                        double lonStep = (neighbour.getLongitude() - nearestPoint.getLongitude()) / (steps + 1);
                        double latStep = (neighbour.getLatitude() - nearestPoint.getLatitude()) / (steps + 1);
                        double lonPos = nearestPoint.getLongitude() + lonStep;
                        double latPos = nearestPoint.getLatitude() + latStep;
                        while (--steps > 0) {
                            lonPos += lonStep;
                            latPos += latStep;
                            // great-circle distance between the location and the interpolated point
                            double radLat1 = 0.017453292519943295 * location.getLatitude();
                            double radLat2 = 0.017453292519943295 * latPos;
                            double cosAngle = Math.sin(radLat1) * Math.sin(radLat2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.cos(0.017453292519943295 * location.getLongitude() - 0.017453292519943295 * lonPos);
                            if (cosAngle > 1.0) {
                                cosAngle = 1.0;
                            }
                            if (cosAngle < -1.0) {
                                cosAngle = -1.0;
                            }
                            double arcDist = 6371000.0 * Math.acos(cosAngle);
                            // Sampling stops at the first position that is not closer, so only a
                            // steadily approaching stretch moves the course location.
                            if (!(arcDist < nearestDist)) {
                                break;
                            }
                            course_location.setLongitude(lonPos);
                            course_location.setLatitude(latPos);
                            nearestDist = arcDist;
                        }
                    }
                }
                service.courseLocation = course_location;
                double courseDist = location.distanceTo(course_location);
                service.courseIndex = nearest;
                service.courseClosestDist = courseDist;
                // Each tick at or beyond offCourseDist adds to offCourseCount, and only the first
                // four are logged. Returning within onCourseDist resets it, and a distance between
                // the two thresholds leaves it unchanged.
                if (courseDist >= service.offCourseDist) {
                    service.offCourseCount++;
                    if (service.offCourseCount <= 4) {
                        service.logTimestamped(DataService.format2("Off Course %d  p = %d  d = %.1f", new Object[]{service.offCourseCount, nearest, courseDist}));
                    }
                }
                if (courseDist <= service.onCourseDist && service.offCourseCount > 0) {
                    service.logTimestamped(DataService.format2("On Course %d  p = %d  d = %.1f", new Object[]{service.offCourseCount, nearest, courseDist}));
                    service.offCourseCount = 0;
                }
                // An on-course service is declared lost once offCourseCount reaches
                // offCourseLimit, using sound slot 15. An off-course one is found again as soon as
                // the count is back at zero, using slot 14. A slot holding "tts" is replaced by a
                // spoken text in German or English.
                if (service.onCourse) {
                    if (service.offCourseCount >= service.offCourseLimit) {
                        service.logMessage(DataService.format2("COURSE LOST  %.2f km", new Object[]{service.totalDistance / 1000}));
                        service.onCourse = false;
                        String sound = service.soundUris[15];
                        if (sound.equals("tts")) {
                            if (service.language.equals("Deutsch")) {
                                sound = DataService.format2("tts:Warnung:Abweichung vom Kurs", new Object[0]);
                            } else {
                                sound = DataService.format2("tts:Warning:Course lost", new Object[0]);
                            }
                        }
                        service.playSoundUri(sound);
                    }
                } else if (service.offCourseCount == 0) {
                    service.logMessage(DataService.format2("COURSE FOUND  %.2f km ", new Object[]{service.totalDistance / 1000}));
                    service.onCourse = true;
                    String sound = service.soundUris[14];
                    if (sound.equals("tts")) {
                        if (service.language.equals("Deutsch")) {
                            sound = DataService.format2("tts:Hinweis:Kurs gefunden", new Object[0]);
                        } else {
                            sound = DataService.format2("tts:Notice:Course found", new Object[0]);
                        }
                    }
                    service.playSoundUri(sound);
                }
            }
            // lon, lat, alt, spd and acc are the raw fix values, read before any smoothing.
            intent.putExtra("lon", lon);
            intent.putExtra("lat", lat);
            intent.putExtra("alt", altitude);
            intent.putExtra("dst", service.totalDistance);
            intent.putExtra("spd", speed);
            intent.putExtra("acc", accuracy);
            // Course extras are added only while a GPS writer is open and a course point has been
            // matched.
            if (service.gpsWriter != null && service.courseIndex != -1) {
                double closest1 = service.course.getDistance(service.courseIndex);
                int pointIndex = service.courseIndex;
                double climb = service.course.points[pointIndex].climb;
                intent.putExtra("crs_index", pointIndex);
                intent.putExtra("crs_lon", service.courseLocation.getLongitude());
                intent.putExtra("crs_lat", service.courseLocation.getLatitude());
                intent.putExtra("crs_dst", closest1);
                intent.putExtra("crs_asc", climb);
                intent.putExtra("crs_closest_dst", service.courseClosestDist);
                intent.putExtra("crs_on_track", service.onCourse);
            }
            intent.putExtra("gps_alt", gpsAltitude);
            intent.putExtra("srtm3_alt", srtm3Altitude);
            intent.putExtra("srtm3_dist", distance);
            intent.putExtra("home_dist", homeDist);
            intent.putExtra("speed", service.speed);
            intent.putExtra("heading", service.pendingSpeed);
            final double baroAltitude = service.computeAltitude();
            intent.putExtra("baro_alt", baroAltitude);
            intent.putExtra("prs", service.currentPressure);
            intent.putExtra("prsnn", service.calibratedPressure);
            intent.putExtra("cali", service.calibrationSamples);
            // Optional sensor extras are added only when positive (temperature when non-zero), so
            // a receiver sees a missing key rather than a zero.
            if (service.heartRate > 0) intent.putExtra("hrt", service.heartRate);
            if (service.hrvCount > 0) intent.putExtra("hrvt", service.hrvCount);
            if (service.hrvTotal > 0) intent.putExtra("artefacts", service.hrvTotal);
            if (service.hrMin > 0.0F) intent.putExtra("hrr", service.hrMin);
            if (service.hrMax > 0.0F) intent.putExtra("sdnn", service.hrMax);
            if (service.hrvMin > 0.0F) intent.putExtra("rmssd", service.hrvMin);
            if (service.hrvMax > 0.0F) intent.putExtra("pnn50", service.hrvMax);
            if (service.smoothedPower > 0) intent.putExtra("pwr", service.smoothedPower);
            if (service.smoothedTorque > 0.0F) intent.putExtra("trq", service.smoothedTorque);
            if (service.smoothedCadence > 0.0F) intent.putExtra("cad", service.smoothedCadence);
            if (service.temperature != 0.0F) intent.putExtra("temp", service.temperature);
            if (service.lastAltitude > 0.0F) intent.putExtra("wheel_spd", service.lastAltitude);
            if (service.maxAltitudeDelta > 0.0F) intent.putExtra("wheel_dst", service.maxAltitudeDelta);
            // lapAutoTime is in minutes and lapAutoDist in kilometres. For example, mode 1 with
            // lapAutoTime 5 starts a lap once the time exceeds lapTimeAccum + 300000 ms, and mode
            // 2 with lapAutoDist 2 once totalDistance exceeds lapDistAccum + 2000 m.
            final long lapTime = service.lapAutoTime * 60000;
            final int lapDist = service.lapAutoDist * 1000;
            final int lapAutoMode = service.lapAutoMode;
            // mode 1: new lap after a time interval, mode 2: after a distance
            boolean newLap = false;
            if (lapAutoMode == 1 && time > service.lapTimeAccum + lapTime) {
                newLap = true;
            } else if (lapAutoMode == 2 && service.totalDistance > service.lapDistAccum + lapDist) {
                newLap = true;
            }
            // A lap is counted and broadcast even without a GPS writer; only the sound and the
            // "#lap" line need one.
            if (newLap) {
                ++service.lapCount;
                service.lapTimeAccum = time;
                service.lapDistAccum = service.totalDistance;
                if (service.gpsWriter != null) {
                    service.playSound(7);
                    service.writeGpsLine("#lap");
                }
                intent.putExtra("lap", service.lapCount);
            }
            service.sendBroadcast(intent);
            // Without a GPS writer: if the current track file exists, the time since stopTime is
            // added to breakTime on each tick and stopTime moves forward, so the gap grows tick by
            // tick. With no file and live tracking on, the fix goes out as a plain point.
            if (service.gpsWriter == null) {
                if (service.currentTrackFile.exists()) {
                    if (service.trackStartLocation != null && service.stopTime > 0L) {
                        service.breakTime += service.currentTime - service.stopTime;
                        service.stopTime = service.currentTime;
                    }
                    service.updateNotification();
                } else if (service.liveTracking) {
                    service.recordPoint("point", time, location, gpsAltitude, srtm3Altitude, baroAltitude, 0f, 0.0, 0.0, service.heartRate);
                }
            } else {
                // While recording, the first fix becomes the anchor and sets the start pressure
                // and start altitude.
                if (service.trackStartLocation == null) {
                    service.pressureAtStart = service.currentPressure;
                    service.altitudeAtStart = service.computeAltitude();
                    service.trackStartLocation = location;
                } else {
                    final long elapsed = time - service.trackStartLocation.getTime();
                    // A move shorter than the larger of pointMinDist and accuracy counts as
                    // standing still. Sound 6 plays once, on the tick where the standstill first
                    // reaches breakLimit. For example, with breakLimit 60000, a tick at 50000 ms
                    // followed by one at 62000 ms plays it on the second.
                    if (location.distanceTo(service.trackStartLocation) < ((accuracy < service.pointMinDist) ? service.pointMinDist : accuracy)) {
                        if (service.breakDuration < service.breakLimit && elapsed >= service.breakLimit) service.playSound(6);
                        service.breakDuration = elapsed;
                    } else {
                        // Distance is scaled by 0.996, and each altitude source gets a point;
                        // sound 5 and the added break time follow only after a standstill of at
                        // least breakLimit.
                        service.totalDistance += (location.distanceTo(service.trackStartLocation) * 0.996);
                        service.ascentTracker.addPoint(0, altitude, service.totalDistance, (double)accuracy);
                        service.ascentTracker.addPoint(1, srtm3Altitude, service.totalDistance, (double)accuracy);
                        if (service.barometerSensor != null) {
                            service.ascentTracker.addPoint(2, baroAltitude, service.totalDistance, (double)accuracy);
                        }
                        if (service.breakDuration >= service.breakLimit) {
                            service.playSound(5);
                            service.breakTime += elapsed;
                        }
                        service.breakDuration = 0L;
                        service.trackStartLocation = location;
                    }
                }
                service.writeGpsRecord(time, lon, lat, altitude, accuracy, gpsAltitude, srtm3Altitude, baroAltitude, service.totalDistance, speed, service.currentPressure, service.heartRate, service.smoothedPower, service.smoothedCadence, service.temperature);
                ++service.calibrationCount;
                final double ascent = service.currentAscent();
                // Live points need a positive accuracy.
                if (service.liveTracking && accuracy > 0) {
                    service.recordPoint("trkpoint", time, location, gpsAltitude, srtm3Altitude, baroAltitude, speed, service.totalDistance, ascent, service.heartRate);
                }
                // Alerts run only when acousticVolume is non-zero.
                if (service.acousticVolume != 0) {
                    // The heart-rate alarm uses hysteresis: after it fires, the threshold is
                    // raised to 1000 so it stays quiet. It is re-armed at userHrateLimit once
                    // heartRate drops to hrateWarnLow or below.
                    if (service.heartRate >= service.hrateWarnHigh) {
                        service.hrateWarnHigh = 1000;
                        service.playSound(8);
                    }
                    if (service.heartRate <= service.hrateWarnLow) service.hrateWarnHigh = service.userHrateLimit;
                    // ascentReached is passed as sleepFirst, so the limit sound waits four seconds
                    // when the regular ascent announcement also plays on this tick.
                    boolean ascentReached = ascent >= service.ascentNotifyNext;
                    if (ascent >= service.ascentLimits[service.ascentLimitIndex]) {
                        synchronized (service) {
                            service.logTimestamped("Total Ascent Limit");
                            service.logMessage("ascent = " + ascent);
                            service.logMessage("index = " + service.ascentLimitIndex);
                            service.logMessage("");
                        }
                        // The post-increment passes the current limit index as the mode and moves
                        // on to the next limit.
                        new DelayedModeTask(service, ascentReached, service.ascentLimitIndex++).start();
                    }
                    // After announcing, ascentNotifyNext is stepped past the current ascent. For
                    // example, interval 100, next 500 and ascent 730 give one announcement of 500
                    // m and a next target of 800.
                    if (ascentReached) {
                        String sound = service.soundUris[10];
                        if (sound.equals("tts")) {
                            if (service.language.equals("Deutsch")) {
                                sound = DataService.format2("tts:Aufstieg:%d Meter", new Object[]{service.ascentNotifyNext});
                            } else {
                                sound = DataService.format2("tts:Total Ascent:%d Meters", new Object[]{service.ascentNotifyNext});
                            }
                        }
                        service.playSoundUri(sound);
                        if (service.language.equals("Deutsch")) {
                            service.showTextNotification(DataService.format2("Aufstieg  %.0f m", new Object[]{ascent}));
                        } else {
                            service.showTextNotification(DataService.format2("Ascent  %.0f m", new Object[]{ascent}));
                        }
                        while (ascent >= service.ascentNotifyNext) service.ascentNotifyNext += service.ascentNotifyInterval;
                    }
                    // distanceNotifyNext is in kilometres and totalDistance in metres; after
                    // announcing, the target is stepped past the current distance the same way as
                    // for ascent.
                    if (service.totalDistance >= service.distanceNotifyNext * 1000) {
                        String sound = service.soundUris[9];
                        if (sound.equals("tts")) {
                            if (service.language.equals("Deutsch")) {
                                sound = DataService.format2("tts:Distanz:%d Kilometer", new Object[]{service.distanceNotifyNext});
                            } else {
                                sound = DataService.format2("tts:Total Distance:%d Kilometers", new Object[]{service.distanceNotifyNext});
                            }
                        }
                        service.playSoundUri(sound);
                        if (service.language.equals("Deutsch")) {
                            service.showTextNotification(DataService.format2("Distanz  %.0f km", new Object[] {service.totalDistance / 1000 }));
                        } else {
                            service.showTextNotification(DataService.format2("Distance  %.0f km", new Object[] {service.totalDistance / 1000 }));
                        }
                        while ( service.totalDistance >= service.distanceNotifyNext * 1000) service.distanceNotifyNext += service.distanceNotifyInterval;
                    }
                }
            }
        }
        // The notification is refreshed on every recomputing tick, even with no location or an
        // abandoned point.
        service.updateNotification();
        // The temperature device is updated every 60th tick, starting with the first, because the
        // counter is raised after the check.
        if ((service.timerTicks % 60) == 0) {
            if (service.btTempDevice.getDevice() != null) {
                service.btTempDevice.update();
            }
        }
        ++service.timerTicks;
    }
    
    /**
     * Counts down 100000000 ms, about 27.8 hours, ticking every interval ms; since onFinish does
     * nothing, ticks simply stop after that span.
     */
    TrackingTimer(final DataService service, long interval) {
        super(100000000L, interval);
        this.service = service;
    }
}
