package com.cyratia.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.content.FileProvider;

import app.update.AssetReader;
import climb.ClimbTracker;
import com.cyratia.share.bluetooth.BluetoothLeClient;
import com.cyratia.share1.ant.AntSensorManager;
import app.dialog.ToastMaker;
import fit.GpsLogReader;
import app.geo.Srtm3ElevationSource;
import app.geo.Waypoint;
import task.BackgroundTask;
import util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

/**
 * Foreground service that owns GNSS, the barometer and the BLE and ANT+ sensors while a track is
 * recorded to gps/current_track.gps. It broadcasts the track state on "STRACKS_UPDATE_PROVIDER"
 * and device changes on "STRACKS_UPDATE_DEVICE_MESSAGE".
 */
public class DataService extends Service {
    static final float gpsFactor;
    static final float srtmFactor;
    static final float baroFactor;
    AssetReader fileStore;
    Bitmap iconUnavailable;
    Bitmap iconAvailable;
    double totalDistance;
    float appVersion;
    Location trackStartLocation;
    Location lastRecordedLocation;
    long lastRecordedTime;
    float segmentDistance;
    String language;
    AntSensorManager antService;
    int lapCount;
    long lapTimeAccum;
    double lapDistAccum;
    Notification.Builder notificationBuilder;
    NotificationManager notificationManager;
    AudioManager audioManager;
    PowerManager.WakeLock wakeLock;
    MediaPlayer mediaPlayer;
    FileWriter gpsWriter;
    FileWriter serviceLogWriter;
    FileWriter btLogWriter;
    LocationManager locationManager;
    LocationListener locationListener;
    OnNmeaMessageListener nmeaListener;
    GpsStatus.NmeaListener nmeaListenerLegacy;
    BroadcastReceiver batteryReceiver;
    Location currentLocation;
    BroadcastReceiver connectivityReceiver;
    long currentTime;
    SharedPreferences prefs;
    long stopTime;
    String[] soundUris;
    Location lastKnownLocation;
    LocationBuffer baroFilter;
    int trimLevel = 0;
    String textGnssAvailable = "GNSS signal available.";
    String textWaitingGnss = "Waiting for GNSS signal.";
    String textLocationDisabled = "Location is disabled.\nPlease activate it.";
    String serverHost = "main.service-host.example";
    int serverPort = 8888;
    CountDownTimer autoTimer = null;
    boolean recomputing = true;
    int playCount = 0;
    int audioStream = 0;
    int savedVolume = 0;
    TextToSpeech tts = null;
    long gpsInterval = 1000L;
    float speed = 0.0F;
    float lastSpeed = 0.0F;
    long breakTime = 0L;
    long breakDuration = 0L;
    /**
     * Milliseconds a pause must last before it counts as a break.
     */
    long breakLimit = 10000L;
    int heartRate = 0;
    /**
     * -1 means no value yet; ant_start and ant_reset_hrv reset these fields to it.
     */
    int hrvTotal = -1;
    int hrvCount = -1;
    float hrMin = -1.0F;
    float hrMax = -1.0F;
    float hrvMin = -1.0F;
    float hrvMax = -1.0F;
    int smoothedPower = 0;
    int powerBalance = -1;
    int powerEvents = 0;
    int cadenceEvents = 0;
    long lastEventTime = -1L;
    long eventTimeSum = 0L;
    int eventCount = 0;
    int lastEventIndex = -1;
    float smoothedTorque = 0.0F;
    float lastAltitude = 0.0F;
    float smoothedCadence = 0.0F;
    float maxAltitudeDelta = 0.0F;
    float temperature = 0.0F;
    int tempSampleCount = 0;
    String btHrateAddress = "";
    boolean btHrateAutoConnect = true;
    BluetoothLeClient btHrateDevice = null;
    String btPowerAddress = "";
    boolean btPowerAutoConnect = true;
    BluetoothLeClient btPowerDevice = null;
    String btCadenceAddress = "";
    boolean btCadenceAutoConnect = true;
    BluetoothLeClient btCadenceDevice = null;
    String btTempAddress = "";
    boolean btTempAutoConnect = true;
    BluetoothLeClient btTempDevice = null;
    String btFitnessAddress = "";
    boolean btFitnessAutoConnect = true;
    BluetoothLeClient btFitnessDevice = null;
    BluetoothLeClient btAnyDevice = null;
    String antHrateName = "";
    String antPowerName = "";
    String antCadenceName = "";
    String antTempName = "";
    boolean nmeaDebug = false;
    boolean serviceRunning = false;
    boolean trackingActive = false;
    boolean hasLocationPermission = false;
    /**
     * Metres subtracted from the last known GPS altitude, updated from GGA sentences.
     */
    float geoidCorrection = 48.0F;
    float accuracyFilter = 50.0F;
    float ascentEps = 1.0F;
    float pointMinDist = 5.0F;
    /**
     * Ascent thresholds in metres, ascending.
     */
    double[] ascentLimits = {1000.0, 1500.0, 2000.0, 100000.0};
    int ascentLimitIndex = 0;
    int ascentNotifyNext = 0;
    int ascentNotifyInterval = 100;
    int distanceNotifyNext = 0;
    int distanceNotifyInterval = 10;
    boolean useSrtm3Altitude = true;
    boolean useBaroAltitude = true;
    boolean indoorMode = false;
    float indoorSpeed = 0.0F;
    Sensor barometerSensor = null;
    float standardPressure = 1013.25F;
    float calibratedPressure = 1013.25F;
    float currentPressure = 0.0F;
    float pressureAtStart = 0.0F;
    double altitudeAtStart = 0.0;
    float[] pressureSamples = new float[40];
    float pressureSum = 0.0F;
    int pressureIndex = 0;
    float[] cadenceWindow = new float[7];
    float cadenceWindowSum = 0.0F;
    int cadenceWindowIndex = 0;
    float[] powerWindow = new float[5];
    float powerWindowSum = 0.0F;
    int powerWindowIndex = 0;
    float[] torqueWindow = new float[5];
    float torqueWindowSum = 0.0F;
    int torqueWindowIndex = 0;
    File filesFolder = null;
    File gpsFolder = null;
    File waypointFolder = null;
    File logFolder = null;
    File tmpFolder = null;
    File srtm3Folder = null;
    String xserverHost = "xserver.example";
    String xserverHostConfig = "xserver.example";
    String srtm3Path = "/local/data/SRTM3/all";
    Srtm3ElevationSource srtm3Loader = null;
    File currentTrackFile = null;
    File currentCourseFile = null;
    File serviceLogFile = null;
    File serviceLogSaveFile = null;
    File btLogFile = null;
    File btLogSaveFile = null;
    String trackNameShort = "";
    String trackName = "";
    long trackBeginTime = 0L;
    int calibrationCount = 0;
    ClimbTracker ascentTracker = new ClimbTracker();
    Waypoint[] btDevices = null;
    int timerTicks = 0;
    int gpsCount = 0;
    int rmcInvalidCount = 0;
    int nmeaCount = 0;
    String userName = "";
    String trackingName = "";
    boolean liveTracking = false;
    boolean useLocationAltitude = false;
    int lapAutoTime = 60;
    int lapAutoDist = 10;
    int lapAutoMode = 0;
    int acousticVolume = 85;
    int antHrateDisconnects = 0;
    int antPowerDisconnects = 0;
    int userHrateLimit = 180;
    int hrateWarnLow = 170;
    int hrateWarnHigh = 180;
    int heartRateMax = -1;
    boolean gpsEnabled = true;
    boolean gpsAvailable = false;
    boolean trackStarted = false;
    Location lastCalibrationLocation = null;
    int calibrationSamples = 0;
    double srtm3CalibrationDist = 1.0;
    Location srtm3GridLocation = null;
    double srtm3MinDist = 30.0;
    Location fallbackLocation = null;
    Location previousLocation = null;
    String lastMessage = null;
    int messageCount = 0;
    Handler handler = new Handler(Looper.getMainLooper());
    Course course = null;
    Location courseLocation = null;
    boolean onCourse = false;
    /**
     * -9999.0 means no course match yet.
     */
    double courseClosestDist = -9999.0;
    int courseIndex = -1;
    int offCourseCount = 0;
    int offCourseLimit = 5;
    double offCourseDist = 50.0;
    double onCourseDist = 20.0;
    boolean wifiAvailable, mobileAvailable, unusedFlag;
    int srtm3Tries, waypointSearches;
    Location nearestWaypointLocation;
    String nearestWaypointName;
    double waypointMaxDist = 30.0;
    float pendingSpeed;
    int firstCrankCount = -1, lastTorque = -1, lastCrankCount, lastCrankTime, lastWheelTime;
    long firstWheelCount = -1, gpsTimeOffset;

    static {
        // The factors come from ClimbTracker.thresholds in GPS, SRTM3, barometer order, the same
        // index order as getAscent. The finish summary prints them beside each ascent.
        float[] thresholds = ClimbTracker.thresholds;
        gpsFactor = thresholds[0];
        srtmFactor = thresholds[1];
        baroFactor = thresholds[2];
    }

    /**
     * A null writer is ignored, so logging still works when opening the file failed. Each line is
     * flushed so it is on disk if the process is killed, and write errors are swallowed because
     * this is the log itself.
     */
    static void writeLine(FileWriter writer, String text) {
        if (writer == null) return;
        try {
            writer.write(text, 0, text.length());
            writer.write('\n');
            writer.flush();
        } catch (IOException ioe) {
        }
    }

    /**
     * Splits milliseconds into hours, minutes and seconds with at least two digits each, so
     * 3,725,000 ms gives "01:02:05". Sub-second remainders are dropped.
     */
    static String formatDuration(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int h = totalSeconds / 3600;
        int m = (totalSeconds - h * 3600) / 60;
        int s = totalSeconds - h * 3600 - m * 60;
        return format2("%02d:%02d:%02d", h, m, s);
    }

    /**
     * Acts only on a real change. It broadcasts and plays sound 3 for available or 4 for
     * unavailable, then stores the state before redrawing so the notification shows the new state.
     */
    final void setGpsAvailable(String reason, boolean value) {
        if (value == gpsAvailable)
            return;
        if (value) {
            sendDeviceMessage("gps", "", "available", reason);
            playSound(3);
        } else {
            sendDeviceMessage("gps", "", "unavailable", reason);
            playSound(4);
        }
        gpsAvailable = value;
        updateNotification();
    }

    /**
     * Shows the plain status while no current track file exists. Otherwise it shows a three-line
     * track summary and then broadcasts the state.
     */
    final void updateNotification() {
        if (!currentTrackFile.exists())
            showStatusNotification();
        else {
            long dt = elapsedTime();
            long db = breakTime;
            // An ongoing break counts only once it has reached breakLimit, the same rule as in
            // elapsedTime.
            if (breakDuration >= breakLimit)
                db += breakDuration;
            double speed = 0.0;
            // Metres per millisecond times 3600 gives km/h, so 10,000 m in 3,600,000 ms is 10
            // km/h. Without moving time the speed stays 0.
            if (dt > 0) speed = totalDistance * 3600.0 / dt;
            double ascent = currentAscent();
            String message = "";
            String date = (new SimpleDateFormat("yyyy-MM-dd-HH:mm")).format(trackBeginTime);
            // the break time drops the hours while below one hour
            int breakSeconds = (int) (db / 1000);
            int h = breakSeconds / 3600;
            int m = (breakSeconds - h * 3600) / 60;
            int s = breakSeconds - h * 3600 - m * 60;
            String line2 = formatDuration(dt) + " / "
                    + (h == 0 ? format2("%02d:%02d", m, s) : format2("%d:%02d:%02d", h, m, s));
            // Below 1 km the distance is shown in metres, below 10 km with two decimals, and above
            // that with one, for example 850 m, 3.27 km and 42.2 km.
            if (totalDistance < 1000.0) message += format2("%.0f m ", totalDistance); else
            if (totalDistance < 10000.0) message += format2("%.2f km", totalDistance / 1000);
            else message += format2("%.1f km", totalDistance / 1000);
            message += format2("    %4.0f↑m", ascent);
            message += format2("     %4.1f km/h", speed);
            showNotification(date, line2, message);
            broadcastState();
        }
    }

    /**
     * Moving average over the last 7 samples, kept as a ring buffer with a running sum. While
     * fewer than 7 samples have arrived it divides by the actual count, so 80 and 90 give 85.
     */
    final void addCadenceSample(float value) {
        currentTimeMillis();
        int i = cadenceWindowIndex % cadenceWindow.length;
        cadenceWindowSum += value - cadenceWindow[i];
        cadenceWindow[i] = value;
        cadenceWindowIndex++;
        int n = cadenceWindowIndex < cadenceWindow.length ? cadenceWindowIndex : cadenceWindow.length;
        // Adding 0.5 before the int cast rounds a positive average to the nearest whole value.
        smoothedCadence = (int) (cadenceWindowSum / n + 0.5F);
    }

    /**
     * Publishes the track summary on "STRACKS_UPDATE_PROVIDER". "time" and "break" are in
     * milliseconds and "dist" is in metres.
     */
    final void broadcastState() {
        long dt = elapsedTime();
        long tb = breakTime;
        if (breakDuration >= breakLimit)
            tb += breakDuration;
        double asc = currentAscent();
        String date = (new SimpleDateFormat("yyyy-MM-dd-HH:mm")).format(trackBeginTime);
        Intent intent = new Intent("STRACKS_UPDATE_PROVIDER");
        // No open track writer means stopped. In this state string a break counts only once
        // breakDuration exceeds breakLimit.
        String state = gpsWriter == null ? "stopped"
                : breakDuration > breakLimit ? "break" : "moving";
        intent.putExtra("state", state);
        intent.putExtra("name", date);
        intent.putExtra("time", dt);
        intent.putExtra("break", tb);
        intent.putExtra("dist", totalDistance);
        intent.putExtra("alt", computeAltitude());
        intent.putExtra("asc", asc);
        // "spd" is the latest speed value, not the average shown in the notification.
        intent.putExtra("spd", speed);
        intent.putExtra("hrt", heartRate);
        intent.putExtra("hrtmax", heartRateMax);
        intent.putExtra("pwr", smoothedPower);  // power
        // Course fields are added only when a course is loaded and a course point has been
        // matched; courseIndex -1 means no match.
        if (course != null && courseIndex != -1) {
            double crsDst = course.getDistance(courseIndex);
            double crsAsc = course.points[courseIndex].climb;
            intent.putExtra("crs_index", courseIndex);
            intent.putExtra("crs_lon", courseLocation.getLongitude());
            intent.putExtra("crs_lat", courseLocation.getLatitude());
            intent.putExtra("crs_dst", crsDst);
            intent.putExtra("crs_asc", crsAsc);
            intent.putExtra("crs_closest_dst", courseClosestDist);
            intent.putExtra("crs_on_track", onCourse);
        }
        sendBroadcast(intent);
    }

    final void logTemperature(float value) {
        currentTimeMillis();
        String message = format2("TEMPERATURE: %.2f", value);
        logTimestamped(message);
        temperature = value;
    }

    /**
     * Same ring average over 5 samples as for power, but without rounding.
     */
    final void addTorqueSample(float value) {
        int i = torqueWindowIndex % torqueWindow.length;
        torqueWindowSum += value - torqueWindow[i];
        torqueWindow[i] = value;
        torqueWindowIndex++;
        int n = torqueWindowIndex < torqueWindow.length ? torqueWindowIndex : torqueWindow.length;
        smoothedTorque = torqueWindowSum / n;
    }

    /**
     * Moves the simulated position to a given distance. It follows the loaded course, or, with no
     * course, a 1000 m circle around the last known location. Any distance not above the largest
     * one seen so far is ignored.
     */
    final void interpolateCourse(float distance, float altitude) {
        if (distance <= maxAltitudeDelta) return;
        maxAltitudeDelta = distance;
        // The second argument is kept in lastAltitude and written below as the location's speed.
        lastAltitude = altitude;
        if (course == null) {
            double lon0, lat0, alt0;
            if (lastKnownLocation != null) {
                lon0 = lastKnownLocation.getLongitude();
                lat0 = lastKnownLocation.getLatitude();
                alt0 = lastKnownLocation.getAltitude();
            } else {
                lat0 = 0.0;
                lon0 = 0.0;
                alt0 = 0.0;
            }
            // without a course the position moves on a circle of 1000 m circumference
            double w = distance * 6.283185307179586 / 1000.0;
            double x = Math.cos(w) * 159.15494309189535;
            // 2.0015e7 m is π × 6371 km, the length of 180° of latitude, so this converts metres
            // to degrees. The 159.155 m radius equals about 0.00143° of latitude.
            double lat = Math.sin(w) * 159.15494309189535 * 180.0 / 2.001508679602057E07 + lat0;
            // A degree of longitude shrinks with cos(latitude), so the east offset is divided by
            // it.
            double lon = x * 180.0 / (Math.cos(3.141592653589793 * lat / 180.0) * 2.001508679602057E07) + lon0;
            currentLocation = new Location("stracks");
            currentLocation.setLatitude(lat);
            currentLocation.setLongitude(lon);
            currentLocation.setAltitude(alt0);
            currentLocation.setAccuracy(5.0f);
            currentLocation.setSpeed(lastAltitude);
            currentLocation.setTime(currentTimeMillis());
            return;
        }
        int courseIndex = -1;  double ds = distance;  double distanceC;
        // Finds the last course point whose cumulative distance does not exceed the target.
        for (int i = 0; i < course.points.length; i++) {
            distanceC = course.getDistance(i);
            if (ds < distanceC) break;
            courseIndex = i;
        }
        // Linear interpolation between point i and point i+1. With points at 100 m and 200 m, a
        // distance of 150 m lands halfway. At or past the last point, the location is left
        // unchanged while the index still moves to the end.
        if (courseIndex < course.points.length - 1) {
            distanceC = distance - course.getDistance(courseIndex);
            double distanceD = course.getDistance(courseIndex+1) - course.getDistance(courseIndex);
            Location locRef = course.getLocation(courseIndex);
            double tx = locRef.getLongitude();
            double ty = locRef.getLatitude();
            double td = locRef.getAltitude();
            locRef = course.getLocation(courseIndex+1);
            double t1 = locRef.getLongitude();
            double t2 = locRef.getLatitude();
            double t3 = locRef.getAltitude();
            currentLocation = new Location("stracks");
            currentLocation.setLongitude((t1-tx)*distanceC/distanceD + tx);
            currentLocation.setLatitude (   (t2-ty)*distanceC/distanceD + ty);
            currentLocation.setAltitude (   (t3-td)*distanceC/distanceD + td);
            currentLocation.setAccuracy(5.0f);
            currentLocation.setSpeed(lastAltitude);
            currentLocation.setTime(currentTimeMillis());
        }
        // Simulated positions count as on course, with zero distance to it.
        this.courseIndex = courseIndex;
        courseLocation = currentLocation;
        onCourse = true;
        courseClosestDist = 0.0;
    }

    /**
     * Writes one track line with the fifteen columns, in the same order as the header written by
     * "begin".
     */
    final void writeGpsRecord(
            long time, double lon, double lat, double alt, float acc,
            double gpsAlt, double srtmAlt, double baroAlt, double dist, float speed,
            float pressure, int heartRate, int power, float rpm, float temperature) {
        try {
            String line = format2("%d %.6f %.6f %.1f %.1f %.1f %.1f %.1f %.2f %.2f %.1f %d %d %.1f %.1f",
                    time, lon, lat, alt, acc,
                    gpsAlt, srtmAlt, baroAlt, dist, speed,
                    pressure, heartRate, power, rpm, temperature);
            writeGpsLine(line);
        } catch (Exception e) {
            logMessage("write_data: " + e.toString());
        }
    }

    /**
     * Lines are dropped silently while no track is open. Write failures go to the service log.
     */
    final void writeGpsLine(String text) {
        if (gpsWriter == null) return;
        try {
            gpsWriter.write(text, 0, text.length());
            gpsWriter.write('\n');
            gpsWriter.flush();
        } catch (IOException ioe) {
            logMessage("write_gps_line: " + ioe.toString());
        }
    }

    /**
     * Counts and logs each restart, stops all ANT+ channels, then runs ServiceTask 5.
     */
    final void restartAnt(String text) {
        tempSampleCount++;
        String message = "ANT:Restart " + tempSampleCount + " " + text;
        logTimestamped(message);
        antService.stopAll();
        new ServiceTask(5, this).start();
    }

    /**
     * Returns the current altitude in metres, or -9999.0 when unknown. It is always unknown
     * indoors and taken from the location when useLocationAltitude is set. Otherwise it is
     * barometric, which needs a pressure reading and at least one calibration.
     */
    final double computeAltitude() {
        if (indoorMode)
            return -9999.0;
        if (useLocationAltitude) {
            if (currentLocation != null)
                return currentLocation.getAltitude();
            else
                return -9999.0;
        } else if (currentPressure == 0.0f) {
            return -9999.0;
        } else if (calibrationSamples == 0) {
            return -9999.0;
        } else {
            // Standard barometric formula with calibratedPressure as the sea-level reference. For
            // example, 900 hPa against 1000 hPa gives 44330 × (1 − 0.9^(1/5.255)) ≈ 880 m, and
            // equal pressures give 0 m.
            double baroAltitude = 44330.0 * (1.0 - Math.pow(currentPressure / calibratedPressure, 1.0 / 5.255));
            return baroAltitude;
        }
    }

    /**
     * Sets the barometer reference so the barometric altitude matches the altitude given by the
     * named source.
     */
    final void calibrateBaro(String source, double altitude, Location location, double distance, float accuracy) {
        double baroAltitude = computeAltitude();
        logMessage("");
        logTimestamped(format2("CALIBRATION: %d", calibrationSamples + 1));
        logMessage(format2("current_alt = %.2f", baroAltitude));
        // -9999.0 marks an unknown altitude throughout this class, and nothing is calibrated from
        // it.
        if (altitude == -9999.0) {
            logMessage(format2("NO CALIBRATION(%s): alt = undefined", source));
            return;
        }
        // Fixes with an accuracy worse than 100 m are not used.
        if (accuracy > 100.0f) {
            logMessage(format2("NO CALIBRATION(%s): acc = %.0f", source, accuracy));
            return;
        }
        // A calibration closer than 3 m to the previous one is skipped. With a null location, as
        // for a user calibration, this check never applies.
        if (lastCalibrationLocation != null && location != null) {
            float distLimit = 3.0f;  // m
            float dist = location.distanceTo(lastCalibrationLocation);
            if (dist < distLimit) return;
        }
        double delta = altitude - baroAltitude;
        // After the first calibration of a track, each correction is capped at ±25 m. For example,
        // a barometric 400 m against a reported 450 m becomes 425 m, not 450 m.
        if ((calibrationCount > 0) && (Math.abs(delta) > 25.0)) {
            logMessage("CALIBRATION: delta = " + delta);
            logMessage("|delta| > DELTA_MAX (25)");
            if (delta > 0.0) delta = 25.0;
            else delta = -25.0;
            altitude = baroAltitude + delta;
        }
        // This inverts the formula in computeAltitude and picks the reference pressure that makes
        // the current reading equal the target altitude. For example, 900 hPa at 880 m gives a
        // reference of about 1000 hPa.
        calibratedPressure = (float) (currentPressure / Math.pow(1.0 - altitude / 44330.0, 5.255));
        calibrationSamples++;
        if (location != null) lastCalibrationLocation = location;
        synchronized (this) {
            logMessage("method    = " + source);
            logMessage("gps_count = " + gpsCount);
            if (location == null) logMessage("location  = null");
            else {
                String longitude = format2("lngitude: %.6f ", location.getLongitude());
                String latitude = format2("latitude: %.6f ", location.getLatitude());
                logMessage(longitude);
                logMessage(latitude);
            }
            logMessage(format2("altitude:  %.1f", altitude));
            logMessage(format2("accuracy:  %.1f", accuracy));
            logMessage(format2("distance:  %.1f", distance));
            logMessage(format2("pressure:  %.1f", currentPressure));
            logMessage(format2("delta:     %.1f", delta));
            logMessage(format2("calibrate: %.1f ---> %.1f", baroAltitude, altitude));
        }
        // GPS calibrations show a toast only while gpsCount is 1; other sources always show one.
        if (!source.equals("GPS") || gpsCount == 1) {
            String message = format2("%s  %.1f m", source, computeAltitude());
            showToast(message);
        }
        // A non-GPS calibration after the first writes its delta into the track. It then rebuilds
        // all three ascent totals by reading the whole current track again, so the cost grows with
        // track length and is logged as Time.
        if ((calibrationCount > 0) && !source.equals("GPS")) {
            writeGpsLine(format2("#calibration %.1f", delta));
            double gpsHeight   = ascentTracker.getAscent(0);
            double srtm3Height = ascentTracker.getAscent(1);
            double baroHeight  = ascentTracker.getAscent(2);
            // recomputing stays false for the whole reread. The reload in onCreate uses the same
            // pattern.
            recomputing = false;
            long msec = System.currentTimeMillis();
            // The before and after values in the log are taken around this reset and reread.
            ascentTracker.reset();
            // read the current track again to recompute the ascent
            new DistanceLogger(this, currentTrackFile).load();
            recomputing = true;
            logMessage("");
            logTimestamped("RECOMPUTE ASCENT");
            logMessage(format2("gps:   %.1f --> %.1f", gpsHeight,   ascentTracker.getAscent(0)));
            logMessage(format2("srtm3: %.1f --> %.1f", srtm3Height, ascentTracker.getAscent(1)));
            logMessage(format2("baro:  %.1f --> %.1f",  baroHeight, ascentTracker.getAscent(2)));
            logMessage(format2("Time: %d msec", System.currentTimeMillis() - msec));
        }
    }

    /**
     * GNSS availability comes from raw NMEA. RMC status A marks it available, and only the tenth
     * consecutive V marks it unavailable, so short dropouts are not reported.
     */
    final void processNmea(String sentence) {
        if (sentence != null && !sentence.equals("")) {
            String[] fields = sentence.split(",");
            // Only the ending is tested, so any talker prefix matches. RMC sentences return here
            // and are never checked as GGA.
            if (fields.length > 2 && fields[0].endsWith("RMC")) {
                if (fields[2].equals("A")) {
                    rmcInvalidCount = 0;
                    setGpsAvailable("NMEA:RMC", true);
                } else if (fields[2].equals("V") && ++rmcInvalidCount == 10) {
                    setGpsAvailable("NMEA:RMC", false);
                }
                return;
            }
            // Twelve fields are required because field 11 holds the geoid separation. Only fix
            // quality "1" counts as available, and it also clears the RMC void counter.
            if (fields.length >= 12 && fields[0].endsWith("GGA")) {
                if (fields[6].equals("1")) {
                    rmcInvalidCount = 0;
                    setGpsAvailable("NMEA:GGA", true);
                }
                // A missing or unparsable separation stays 0 and is ignored, so geoidCorrection
                // keeps its last value.
                float geoid = 0.0F;
                try {
                    geoid = Float.parseFloat(fields[11]);
                } catch (Exception e) {}
                if (geoid != 0.0F && geoid != geoidCorrection) {
                    logTimestamped("GEOID CORRECTION: " + geoid);
                    geoidCorrection = geoid;
                }
            }
        }
    }

    final void logMessage(String m) {
        Log.v("sTrackService", m);
        writeLine(serviceLogWriter, m);
    }

    final void logTimestamped(String message) {
        String timestamp = new SimpleDateFormat("HH:mm:ss").format(Calendar.getInstance().getTime());
        String text = timestamp + " " + message;
        logMessage(text);
    }

    /**
     * Redraws the persistent notification with a custom layout. It uses id 9661, the same id
     * passed to startForeground.
     */
    final void showNotification(String title, String line2, String line3) {
        getBaseContext();
        int textColor;
        // Night mode uses a different text colour and indents each line by one space.
        if ((getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                == Configuration.UI_MODE_NIGHT_YES) {
            title = " " + title;
            line2 = " " + line2;
            line3 = " " + line3;
            textColor = 0xFFCCCCCC;
        } else {
            textColor = 0xFF000080;
        }
        String packageName = getPackageName();
        Intent intent = new Intent().setClassName(this, "com.cyratia.stracks.sTracksActivity");
        intent.setAction("android.intent.action.MAIN");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        SpannableString text3 = new SpannableString(line3);
        int arrowIndex = line3.indexOf("↑");
        // The ascent arrow is drawn 1.3 times larger. Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE.
        if (arrowIndex != -1) {
            text3.setSpan(new RelativeSizeSpan(1.3F), arrowIndex, arrowIndex + 1, 33);
        }
        RemoteViews views;
        // From API 24 the layout goes into a decorated custom view and the accent colour follows
        // the GNSS state. Older versions replace the whole content and show that state with an
        // icon bitmap.
        if (Build.VERSION.SDK_INT >= 24) {
            views = new RemoteViews(packageName, 2131034178);
            notificationBuilder.setStyle(new Notification.DecoratedCustomViewStyle());
            notificationBuilder.setCustomContentView(views);
            if (gpsAvailable) {
                notificationBuilder.setColor(-16733696);
            } else {
                notificationBuilder.setColor(-5636096);
            }
        } else {
            views = new RemoteViews(packageName, 2131034180);
            if (gpsAvailable) {
                views.setImageViewBitmap(2130968824, iconAvailable);
            } else {
                views.setImageViewBitmap(2130968824, iconUnavailable);
            }
            int icon = packageName.endsWith("devel") ? 2130903114 : 2130903112;
            views.setImageViewResource(2130968825, packageName.endsWith("full") ? 2130903111 : icon);
            notificationBuilder.setContent(views);
        }
        views.setOnClickPendingIntent(2130968826, pendingIntent);
        views.setTextViewText(2130968830, title);
        views.setTextColor(2130968830, textColor);
        views.setTextViewText(2130968828, line2);
        views.setTextColor(2130968828, textColor);
        views.setTextViewText(2130968829, text3);
        views.setTextColor(2130968829, textColor);
        notificationBuilder.setPriority(2);
        notificationBuilder.setShowWhen(false);
        // A failing notify is reported by toast, and its stack trace is written to the service log
        // instead of stopping the service.
        try {
            notificationManager.notify(9661, notificationBuilder.build());
        } catch (Exception e) {
            showToast(e.toString());
            logMessage("");
            logTimestamped("EXCEPTION");
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);
            printWriter.close();
            writeLine(serviceLogWriter, stringWriter.toString());
            logMessage("");
        }
    }

    /**
     * Replaces the foreground notification with plain text under the same id 9661.
     */
    final void notifyText(String text) {
        logMessage("");
        logTimestamped("NOTIFY TEXT");
        logTimestamped("text = " + text);
        notificationBuilder.setContentTitle("sTracks");
        notificationBuilder.setContentText(text);
        notificationBuilder.setPriority(2);
        notificationBuilder.setShowWhen(false);
        notificationManager.notify(9661, notificationBuilder.build());
    }

    /**
     * Missing location permission takes precedence. With no user logged in, the text shows the
     * GNSS state; otherwise it shows the server host and the user name.
     */
    final void showStatusNotification() {
        String title = "sTracks";
        String text;
        if (!hasLocationPermission) {
            text = "LOCATION: NO PERMISSION";
        } else if (userName.equals("")) {
            text = gpsAvailable ? textGnssAvailable : textWaitingGnss;
        } else {
            title = serverHost;
            text = userName;
        }
        showNotification(title, text, "");
    }

    /**
     * A negative slot plays nothing. Slots must stay below the 16 entries that readConfig fills.
     */
    final void playSound(int index) {
        if (index < 0) return;
        logMessage("");
        logTimestamped("SOUND: " + prefs.getString("sound_name" + index, ""));
        playSoundUri(soundUris[index]);
    }

    /**
     * uri may be "tts:text", "tts:voice:text", a built-in sound name, "default", "silent", or any
     * URI the MediaPlayer accepts.
     */
    final void playSoundUri(String uri) {
        int maxVol = audioManager.getStreamMaxVolume(audioStream);

        // The 0–100 setting follows a square-root curve. With a stream maximum of 15, a setting of
        // 85 gives 13, 25 gives 7 and 100 gives 15. A setting of 0 gives 0, which plays nothing.
        int tmpVolume = (int) (Math.sqrt(acousticVolume) / 10.0 * maxVol);

        if (uri.startsWith("tts:")) logTimestamped("play_sound");
        logMessage("uri = " + uri);
        logMessage("vol = " + tmpVolume + " / " + maxVol);
        if (tmpVolume == 0) return;
        if (uri.equals("silent")) return;
        if (uri.equals("")) return;
        // A silent ringer suppresses both sounds and speech.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            showToast("RingerMode: Silent");
            return;
        }

        if (uri.startsWith("tts:") && uri.length() > 4) {
            String text = uri.substring(4);
            int n = text.indexOf(":");
            if (n == -1) {
                // Speech is handed to TextToSpeech and the method returns here. Without a second
                // colon, the whole text goes in as the first argument with an empty second one.
                tts = new TextToSpeech(this, new TtsInitListener(this, tmpVolume, text, ""));
            } else {
                String voice = text.substring(0, n);
                String message = text.substring(n + 1);
                tts = new TextToSpeech(this, new TtsInitListener(this, tmpVolume, voice, message));
            }
            return;
        }

        String packageName = getPackageName();
        String resName = null;
        // Some built-in sounds are scaled down after the int conversion: beep to half, and the
        // next three to 70 %. A volume of 13 becomes 6 or 9.
        if (uri.equals("beep")) {
            tmpVolume *= 0.5f;
            resName = "beep1000.mp3";
        } else if (uri.equals("ecg")) {
            tmpVolume *= 0.7f;
            resName = "ecg3500.mp3";
        } else if (uri.equals("theetone")) {
            tmpVolume *= 0.7f;
            resName = "theetone.mp3";
        } else if (uri.equals("soft_bell")) {
            tmpVolume *= 0.7f;
            resName = "soft_bell.mp3";
        } else if (uri.equals("jodel")) {
            resName = "jodel.mp3";
        } else if (uri.equals("hawkcall")) {
            resName = "hawkcall.mp3";
        } else if (uri.equals("cowbell")) {
            resName = "cowbell.mp3";
        } else if (uri.equals("arcturus")) {
            resName = "arcturus.ogg";
        }
        Uri mediaUri;
        if (resName != null) {
            // Asset sounds are copied to the tmp folder and exposed through the FileProvider whose
            // authority is the package name.
            File outFile = new File(tmpFolder, resName);
            fileStore.copyAsset(outFile, "audio/" + resName);
            mediaUri = FileProvider.getUriForFile(this, packageName, outFile);
        } else if (uri.equals("default"))
            mediaUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        else
            mediaUri = Uri.parse(uri);
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(this, mediaUri);
            mediaPlayer.prepare();
        } catch (Exception e) {
            logMessage("MediaPlayer Exception");
            logMessage(e.toString());
            String message = "Cannot play " + uri;
            showToast(message);
            return;
        }
        // The stream volume changes only after prepare succeeded, so a failed source leaves it
        // untouched. This sets the device-wide music volume.
        audioManager.setStreamVolume(audioStream, tmpVolume, 0);
        mediaPlayer.setOnCompletionListener(new PlaybackCompletionListener(this));
        playCount++;
        mediaPlayer.start();
    }

    /**
     * Loads all settings from the preferences. After the first call these defaults apply, not the
     * field initializers, for example ascent_eps 5 and user_hrate_limit 170.
     */
    final void readConfig() {
        logTimestamped("read config");
        logMessage("");
        language = prefs.getString("language", "English");
        if (language.equals("Deutsch")) {
            textGnssAvailable = "GNSS Signal verfügbar";
            textWaitingGnss = "Warten auf GNSS Signal.";
            textLocationDisabled = "Standortabfragen sind\ndeaktiviert - bitte einschalten.";
        }
        synchronized (this) {
            String host = prefs.getString("server_host", null);
            if (host != null) serverHost = host;
            logMessage("server_host = " + serverHost);
            xserverHostConfig = this.prefs.getString("xserver_host", xserverHost);
            logMessage("xserver_host = " + xserverHostConfig);
            userName = prefs.getString("user", "");
            logMessage("user_name = " + userName);
            trackingName = userName;
            logMessage("tracking_name = " + trackingName);
            liveTracking = prefs.getBoolean("live_tracking", false);
            logMessage("live_tracking = " + liveTracking);
            useSrtm3Altitude = prefs.getBoolean("use_srtm3_altitude", true);
            logMessage("use_srtm3_altitude = " + useSrtm3Altitude);
            useBaroAltitude = prefs.getBoolean("use_barometer_altitude", true);
            logMessage("use_barometer_altitude = " + useBaroAltitude);
            lapAutoMode = prefs.getInt("lap_auto_mode", 0);
            logMessage("lap_auto_mode = " + lapAutoMode);
            lapAutoTime = prefs.getInt("lap_auto_time", 0);
            logMessage("lap_auto_time = " + lapAutoTime);
            lapAutoDist = prefs.getInt("lap_auto_dist", 0);
            logMessage("lap_auto_dist = " + lapAutoDist);
            srtm3CalibrationDist = prefs.getFloat("srtm3_calibration_dist", 1.0f);
            logMessage("srtm3_calibration_dist = " + srtm3CalibrationDist);
            accuracyFilter = prefs.getFloat("accuracy_filter", 50.0f);
            logMessage(format2("accuracy_filter = %5.2f", accuracyFilter));
            ascentEps = prefs.getFloat("ascent_eps", 5.0f);
            logMessage(format2("ascent_eps = %5.2f", ascentEps));
            pointMinDist = prefs.getFloat("point_mindist", 5.0f);
            logMessage("point_mindist  = " + pointMinDist);
            breakLimit = prefs.getLong("break_limit", 10000L);
            logMessage("break_limit = " + breakLimit);
            userHrateLimit = prefs.getInt("user_hrate_limit", 170);
            logMessage("user_hrate_limit  = " + userHrateLimit);
            // The heart-rate warning band is the ten beats just below the limit.
            hrateWarnLow = userHrateLimit - 10;
            hrateWarnHigh = userHrateLimit;
            // Only the first three ascent limits are configurable. The fourth (100000) stays as
            // the end marker for the limit search in onCreate.
            for (int i = 0; i < 3; i++) {
                int limit = prefs.getInt("ascent_limit" + i, 1000 + i * 500);
                ascentLimits[i] = limit;
                logMessage("ascent_limit" + i + "  = " + limit);
            }
            distanceNotifyInterval = prefs.getInt("distance_notify_interval", 100);
            logMessage("distance_notify_interval  = " + distanceNotifyInterval);
            // The next notification thresholds restart at one interval.
            distanceNotifyNext = distanceNotifyInterval;
            ascentNotifyInterval = prefs.getInt("ascent_notify_interval", 100);
            logMessage("ascent_notify_interval  = " + ascentNotifyInterval);
            ascentNotifyNext = ascentNotifyInterval;
            btHrateAddress = prefs.getString("bt_hrate_connect_address", "");
            logMessage("bt_hrate_connect_address = " + btHrateAddress);
            btHrateAutoConnect = prefs.getBoolean("bt_hrate_auto_connect", true);
            logMessage("bt_hrate_auto_connect = " + btHrateAutoConnect);
            btPowerAutoConnect = prefs.getBoolean("bt_power_auto_connect", true);
            logMessage("bt_power_auto_connect = " + btPowerAutoConnect);
            btPowerAddress = prefs.getString("bt_power_connect_address", "");
            logMessage("bt_power_connect_address = " + btPowerAddress);
            btCadenceAutoConnect = prefs.getBoolean("bt_cadence_auto_connect", true);
            logMessage("bt_cadence_auto_connect = " + btCadenceAutoConnect);
            btCadenceAddress = prefs.getString("bt_cadence_connect_address", "");
            logMessage("bt_cadence_connect_address = " + btCadenceAddress);
            btTempAutoConnect = prefs.getBoolean("bt_temp_auto_connect", true);
            logMessage("bt_temp_auto_connect = " + btTempAutoConnect);
            btTempAddress = prefs.getString("bt_temp_connect_address", "");
            logMessage("bt_temp_connect_address = " + btTempAddress);
            btFitnessAutoConnect = prefs.getBoolean("bt_fitness_auto_connect", true);
            logMessage("bt_fitness_auto_connect = " + btFitnessAutoConnect);
            btFitnessAddress = prefs.getString("bt_fitness_connect_address", "");
            logMessage("bt_fitness_connect_address = " + btFitnessAddress);
            antHrateName = prefs.getString("ant_hrate_connect_name", "");
            logMessage("ant_hrate_connect_name  = " + antHrateName);
            antPowerName = prefs.getString("ant_power_connect_name", "");
            logMessage("ant_power_connect_name  = " + antPowerName);
            antCadenceName = prefs.getString("ant_cadence_connect_name", "");
            logMessage("ant_cadence_connect_name  = " + antCadenceName);
            antTempName = prefs.getString("ant_temp_connect_name", "");
            logMessage("ant_temp_connect_name  = " + antTempName);
            acousticVolume = prefs.getInt("acoustic_signals_volume", 85);
            // Capped at 100, which maps to the full stream volume in playSoundUri.
            if (acousticVolume > 100) acousticVolume = 100;
            logMessage("acoustic_signals_volume = " + acousticVolume);
            // Sixteen sound slots. Unset slots read as "silent", which playSoundUri skips.
            soundUris = new String[16];
            for (int i = 0; i < soundUris.length; i++) {
                soundUris[i] = prefs.getString("sound_uri" + i, "silent");
                logMessage("sound_uri" + i + " = " + soundUris[i]);
            }
            logMessage("");
        }
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        logTimestamped("onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        Context baseContext = getBaseContext();
        fileStore = new AssetReader(baseContext);
        String revision = fileStore.readAsset("revision.txt");
        long buildTime = 0L;
        try {
            buildTime = Long.parseLong(fileStore.readAsset("buildtime.txt"));
        } catch (Exception e) {}
        String build = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(Long.valueOf(buildTime * 1000L));
        hasLocationPermission = checkSelfPermission("android.permission.ACCESS_FINE_LOCATION")
                == PackageManager.PERMISSION_GRANTED;
        appVersion = AppUtils.getVersionCode(this) * 0.001F;
        filesFolder = getFilesDir();
        gpsFolder = new File(filesFolder, "gps");
        logFolder = new File(filesFolder, "log");
        tmpFolder = new File(filesFolder, "tmp");
        srtm3Folder = new File(filesFolder, "srtm3");
        waypointFolder = new File(filesFolder, "WayPoints");
        for (File folder : new File[] {gpsFolder, logFolder, tmpFolder, srtm3Folder, waypointFolder}) folder.mkdirs();
        // The previous run's logs are kept once as *_save files before the new writers truncate
        // the live files.
        serviceLogFile = new File(logFolder, "service_log.txt");
        serviceLogSaveFile = new File(logFolder, "service_log_save.txt");
        if (serviceLogFile.exists()) {
            serviceLogFile.renameTo(serviceLogSaveFile);
        }
        btLogFile = new File(logFolder, "bluetooth_log.txt");
        btLogSaveFile = new File(logFolder, "bluetooth_log_save.txt");
        if (btLogFile.exists()) {
            btLogFile.renameTo(btLogSaveFile);
        }
        currentTrackFile = new File(gpsFolder, "current_track.gps");
        currentCourseFile = new File(filesFolder, "current_course.trk");
        // An existing current_track.gps means a track was open when the service last ended; it is
        // reloaded further down.
        boolean restart = currentTrackFile.exists();
        gpsWriter = null;
        serviceLogWriter = null;
        btLogWriter = null;
        try {
            // If opening fails, the writers stay null and logMessage still reaches the system log.
            serviceLogWriter = new FileWriter(serviceLogFile);
            btLogWriter = new FileWriter(btLogFile);
        } catch (IOException e) {
            showToast(e.toString());
        }
        logMessage("");
        logMessage("-------------------------------");
        logMessage(format2("sTracks-%.3f DataService ", appVersion));
        logMessage(format2("revision: %s", revision));
        logMessage(format2("build:    %s", build));
        Date now = Calendar.getInstance().getTime();
        String startText = (restart ? "RESTART: " : "START: ")
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
        logMessage("-------------------------------");
        logMessage("");
        logMessage(startText);
        logMessage("");
        logTimestamped("start notification");
        BitmapFactory.decodeResource(getResources(), 2130903113);
        iconUnavailable = AppUtils.tintedBitmap(getBaseContext(), 2130903154, -6291456);
        iconAvailable = AppUtils.tintedBitmap(getBaseContext(), 2130903153, -16736256);
        notificationManager = getSystemService(NotificationManager.class);
        int sdk = Build.VERSION.SDK_INT;
        // On API 26+ the channels must exist before a builder uses their ids. The status channel
        // is low-importance and silent; the popup channel is high-importance.
        if (sdk >= 26) {
            NotificationChannel channel = new NotificationChannel("sTracks_Channel_ID", "sTracks Data Service",
                    NotificationManager.IMPORTANCE_LOW);
            channel.setSound(null, null);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(channel);
            NotificationChannel popupChannel = new NotificationChannel("sTracks_Popup_Channel_ID",
                    "sTracks Popup Data Service", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(popupChannel);
        }
        if (sdk >= 26) {
            notificationBuilder = new Notification.Builder(this, "sTracks_Channel_ID");
        } else {
            notificationBuilder = new Notification.Builder(this);
        }
        notificationBuilder.setContentTitle("sTracks");
        notificationBuilder.setContentText("Service started.");
        notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
        notificationBuilder.setSmallIcon(2130903051);
        notificationBuilder.setOngoing(true);
        showStatusNotification();
        // Uses the same id 9661 as every later notification update. -1 is
        // FOREGROUND_SERVICE_TYPE_MANIFEST, which takes the types from the manifest.
        if (sdk >= 29) {
            startForeground(9661, notificationBuilder.build(), -1);
        } else {
            startForeground(9661, notificationBuilder.build());
        }
        // readConfig needs prefs. The ascent settings and the BLE auto-connect flags below in turn
        // need readConfig.
        prefs = getSharedPreferences("sTracksPrefsFile", 0);
        readConfig();
        ascentTracker.setAscentEps(ascentEps);
        ascentTracker.setPointMinDist(pointMinDist);
        new ServiceTask(0, this).start();
        audioManager = (AudioManager) getSystemService("audio");
        audioManager.getStreamVolume(5);
        audioStream = AudioManager.STREAM_MUSIC;
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        String srtm3Url = xserverHostConfig + srtm3Path;
        logTimestamped("SRTM3 Matrix");
        logMessage("url = " + srtm3Url);
        srtm3Loader = new LogFileWriter(this, srtm3Folder, srtm3Url);
        baroFilter = new LocationBuffer();
        trackName = "";
        trackNameShort = "";
        currentLocation = null;
        logMessage("");
        logTimestamped("wake_lock");
        // A partial wake lock keeps the CPU running with the screen off; it is released in
        // onDestroy.
        wakeLock = ((PowerManager) getSystemService("power"))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyPowerManagerTag1");
        wakeLock.acquire();
        logTimestamped("Barometer Listener");
        SensorManager sensorManager = (SensorManager) getSystemService("sensor");
        barometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE);
        if (barometerSensor != null) {
            sensorManager.registerListener(new PressureListener(this), barometerSensor,
                    SensorManager.SENSOR_DELAY_NORMAL);
        } else {
            logMessage("NO BAROMETER");
            // Without a pressure sensor, barometer altitude is turned off whatever the setting
            // says.
            useBaroAltitude = false;
        }
        // Each BLE client gets its own tag. "any" never auto-connects and "fit" always does,
        // whatever btFitnessAutoConnect says.
        btAnyDevice = new SensorCallback(this, this, "any", 0);
        btAnyDevice.setAutoConnect(false);
        btAnyDevice.start();
        btHrateDevice = new SensorCallback(this, this, "hrt", 1);
        btHrateDevice.setAutoConnect(btHrateAutoConnect);
        btHrateDevice.start();
        btPowerDevice = new SensorCallback(this, this, "pwr", 2);
        btPowerDevice.setAutoConnect(btPowerAutoConnect);
        btPowerDevice.enableControlPoint();
        btPowerDevice.start();
        btCadenceDevice = new SensorCallback(this, this, "cad", 3);
        btCadenceDevice.setAutoConnect(btCadenceAutoConnect);
        btCadenceDevice.start();
        btTempDevice = new SensorCallback(this, this, "tmp", 4);
        btTempDevice.setAutoConnect(btTempAutoConnect);
        btTempDevice.start();
        btFitnessDevice = new SensorCallback(this, this, "fit", 5);
        btFitnessDevice.setAutoConnect(true);
        btFitnessDevice.start();
        logTimestamped("Location Manager");
        locationManager = (LocationManager) getSystemService("location");
        String gpsServiceName = GpsService.class.getName();
        boolean gpsServiceRunning = false;
        for (ActivityManager.RunningServiceInfo info : ((ActivityManager) getSystemService("activity"))
                .getRunningServices(1000)) {
            if (gpsServiceName.equals(info.service.getClassName())) {
                gpsServiceRunning = true;
                break;
            }
        }
        // a test provider is left over only when the GpsService is gone
        if (!gpsServiceRunning) {
            try {
                locationManager.removeTestProvider("gps");
            } catch (Exception e) {}
        }
        boolean providerEnabled = locationManager.isProviderEnabled("gps");
        logTimestamped("GPS PROVIDER: " + (providerEnabled ? "enabled" : "disabled"));
        if (!providerEnabled) {
            showToast(textLocationDisabled);
            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The location settings open 2 s later, while the toast is showing.
            handler.postDelayed(new UiRunnable(this, intent, 0), 2000L);
        }
        logTimestamped("Add NMEA Listener");
        boolean nmeaAdded;
        // From API 24 the OnNmeaMessageListener overload is used. Older versions reach the
        // GpsStatus.NmeaListener overload by reflection, so no compile-time reference to it is
        // needed.
        if (Build.VERSION.SDK_INT >= 24) {
            nmeaListener = new NmeaListener(this);
            nmeaAdded = locationManager.addNmeaListener(nmeaListener);
        } else {
            nmeaListenerLegacy = new LegacyNmeaListener(this);
            nmeaAdded = false;
            try {
                nmeaAdded = (Boolean) LocationManager.class
                        .getMethod("addNmeaListener", GpsStatus.NmeaListener.class)
                        .invoke(locationManager, nmeaListenerLegacy);
            } catch (Exception e) {}
        }
        if (!nmeaAdded) {
            logMessage("Adding NMEA-Listener failed");
        }
        // Forced to false so the first valid fix reports "available" through setGpsAvailable.
        gpsAvailable = false;
        logTimestamped("Location Listener");
        locationListener = new GpsLocationListener(this);
        try {
            locationManager.requestLocationUpdates("gps", gpsInterval, 0.0F, locationListener);
        } catch (Exception e) {
            logMessage("requestLocationUpdates: " + e.toString());
        }
        logMessage("");
        logMessage("Last Known Locations");
        Location gpsLocation = locationManager.getLastKnownLocation("gps");
        if (gpsLocation != null) {
            // The last known GPS altitude is lowered by geoidCorrection. The NMEA listener was
            // added on this same thread moments ago, so the 48 m default is what gets applied
            // here.
            gpsLocation.setAltitude(gpsLocation.getAltitude() - geoidCorrection);
            logMessage("GPS " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(gpsLocation.getTime())));
            logMessage(format2("%.6f / %.6f / %3.0f acc: %.0f", gpsLocation.getLatitude(), gpsLocation.getLongitude(),
                    gpsLocation.getAltitude(), gpsLocation.getAccuracy()));
            logMessage("");
        }
        Location netLocation = locationManager.getLastKnownLocation("network");
        if (netLocation != null) {
            logMessage("NET " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(netLocation.getTime())));
            logMessage(format2("%.6f / %.6f / %3.0f acc: %.0f", netLocation.getLatitude(), netLocation.getLongitude(),
                    netLocation.getAltitude(), netLocation.getAccuracy()));
            logMessage("");
        }
        Location newestLocation = gpsLocation;
        // The newer of the GPS and network fixes wins, with a missing fix counting as time 0. On
        // equal times the GPS fix is kept.
        if ((netLocation == null ? 0L : netLocation.getTime())
                > (gpsLocation == null ? 0L : gpsLocation.getTime())) {
            newestLocation = netLocation;
        }
        lastKnownLocation = newestLocation;
        // From here on, lastKnownLocation and currentLocation are not null. With no fix at all, an
        // empty "gps" Location at 0/0 is used.
        if (newestLocation == null) {
            if (fallbackLocation != null) {
                lastKnownLocation = fallbackLocation;
            } else {
                lastKnownLocation = new Location("gps");
            }
        }
        currentLocation = lastKnownLocation;
        if (useSrtm3Altitude && lastKnownLocation != null) {
            srtm3Loader.lookup(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
        }
        batteryReceiver = new ServiceStateReceiver(this, 0);
        registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        connectivityReceiver = new ServiceStateReceiver(this, 1);
        registerReceiver(connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        // On restart the counters start from zero, and rereading the track rebuilds distance,
        // ascent and time.
        if (restart) {
            logTimestamped("Service Restart");
            logTimestamped("reload_gps: " + currentTrackFile.getPath());
            trackName = "";
            trackNameShort = "";
            calibrationCount = 0;
            totalDistance = 0.0;
            gpsCount = 0;
            breakDuration = 0L;
            breakTime = 0L;
            Date date = null;
            trackStartLocation = null;
            segmentDistance = 0.0F;
            recomputing = false;
            ascentTracker.reset();
            GpsLogReader reader = new TrackFileLogger(this, currentTrackFile);
            trackName = reader.readName();
            logMessage("name = " + trackName);
            trackNameShort = trackName;
            if (trackNameShort.length() > 16) {
                trackNameShort = trackNameShort.substring(0, 16);
            }
            // A 16-character name is parsed with minutes only, any other length with seconds. If
            // parsing fails, trackBeginTime keeps its previous value.
            SimpleDateFormat format = trackName.length() == 16 ? new SimpleDateFormat("yyyy-MM-dd-HH-mm")
                    : new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            try {
                date = format.parse(trackName);
            } catch (Exception e) {
                logMessage("reload_gps: " + e.toString());
            }
            if (date != null) {
                trackBeginTime = date.getTime();
            }
            logMessage("begin_time = " + format.format(Long.valueOf(trackBeginTime)));
            currentTime = trackBeginTime;
            logMessage("Start GpsReader");
            reader.load();
            recomputing = true;
            // count the laps already passed
            if (lapAutoMode == 1) {
                long lapTime = lapAutoTime * 60000;
                while (currentTime > lapTimeAccum + lapTime) {
                    lapTimeAccum += lapTime;
                    lapCount++;
                }
            }
            if (lapAutoMode == 2) {
                int lapDist = lapAutoDist * 1000;
                while (totalDistance > lapDistAccum + lapDist) {
                    lapDistAccum += lapDist;
                    lapCount++;
                }
            }
            double ascent = currentAscent();
            distanceNotifyNext = 0;
            while (ascent >= distanceNotifyNext) {
                distanceNotifyNext += distanceNotifyInterval;
            }
            // The next ascent notification is the first multiple of the interval above the ascent,
            // so 250 m with a 100 m interval gives 300 m.
            ascentNotifyNext = 0;
            while (ascent >= ascentNotifyNext) {
                ascentNotifyNext += ascentNotifyInterval;
            }
            // Finds the index of the first limit above the ascent, so 1200 m with limits
            // 1000/1500/2000 gives 1.
            ascentLimitIndex = 0;
            while (ascent >= ascentLimits[ascentLimitIndex]) {
                ascentLimitIndex++;
            }
            long totalTime = currentTime - trackBeginTime;
            logMessage("gps_count  = " + gpsCount);
            logMessage("track_begin_time: " + format.format(Long.valueOf(trackBeginTime)));
            logMessage("current_time: " + format.format(Long.valueOf(currentTime)));
            logMessage("total_time = " + formatDuration(totalTime));
            logMessage(format2("total_dist = %.2f km", totalDistance / 1000.0));
            logMessage(format2("ascent[0] = %.2f m", ascentTracker.getAscent(0)));
            logMessage(format2("ascent[1] = %.2f m", ascentTracker.getAscent(1)));
            logMessage(format2("ascent[2] = %.2f m", ascentTracker.getAscent(2)));
            logMessage("end of reload_gps");
            logMessage("");
            // Reopens the track file for appending, so new points follow the reloaded ones.
            resumeTrack();
            Date restartTime = Calendar.getInstance().getTime();
            uploadTrackEvent("service_restart " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(restartTime));
        }
        timerTicks = 0;
        // The timer ticks once per second, and recomputing is true from here on.
        autoTimer = new TrackingTimer(this, 1000);
        recomputing = true;
        autoTimer.start();
        broadcastState();
        logMessage("");
        logTimestamped("Start ANT+ Scanning.");
        checkAntPlugins();
        new ServiceTask(1, this).start();
        // The folders were created above, so a missing one means creation failed. On API 26+ a
        // high-importance popup reports it.
        if (!gpsFolder.exists()) {
            int popupSdk = Build.VERSION.SDK_INT;
            if (popupSdk >= 26) {
                Notification.Builder popupBuilder;
                if (popupSdk >= 26) {
                    popupBuilder = new Notification.Builder(this, "sTracks_Popup_Channel_ID");
                } else {
                    popupBuilder = new Notification.Builder(this);
                }
                popupBuilder.setSmallIcon(2130903051);
                popupBuilder.setContentTitle("sTracks");
                popupBuilder.setContentText("Folder not existing.");
                popupBuilder.setColor(-6291456);
                popupBuilder.setStyle(new Notification.BigTextStyle().bigText("Folder not existing."));
                notificationManager.notify(9662, popupBuilder.build());
            }
        }
        logTimestamped("onCreate finished");
    }

    @Override
    public final void onDestroy() {
        logTimestamped("onDestroy");
        // The timer is cancelled before anything below is released.
        autoTimer.cancel();
        notificationManager.cancel(9661);
        notificationManager.cancel(9662);
        if (Build.VERSION.SDK_INT >= 24) {
            if (nmeaListener != null) {
                locationManager.removeNmeaListener(nmeaListener);
            }
        } else {
            if (nmeaListenerLegacy != null) {
                try {
                    LocationManager.class.getMethod("removeNmeaListener", GpsStatus.NmeaListener.class)
                            .invoke(locationManager, nmeaListenerLegacy);
                } catch (Exception e) {}
            }
        }
        locationManager.removeUpdates(locationListener);
        logMessage("Disconnect BT-Devices");
        btHrateDevice.disconnect();
        btHrateDevice.unregister();
        btPowerDevice.disconnect();
        btPowerDevice.unregister();
        btPowerDevice.release();
        btCadenceDevice.disconnect();
        btCadenceDevice.unregister();
        btCadenceDevice.release();
        btTempDevice.disconnect();
        btTempDevice.unregister();
        btTempDevice.release();
        btFitnessDevice.disconnect();
        btFitnessDevice.unregister();
        btFitnessDevice.release();
        btAnyDevice.disconnect();
        btAnyDevice.unregister();
        btAnyDevice.release();
        logMessage("Unregister Receivers");
        unregisterReceiver(batteryReceiver);
        unregisterReceiver(connectivityReceiver);
        logMessage("Release Wake Lock");
        wakeLock.release();
        stopService(new Intent(this, ProviderService.class));
        super.onDestroy();
        // The log writer is still open here, so these lines still reach the file.
        logMessage("Kill Process");
        BackgroundTask killTask = new ServiceTask(4, this);
        killTask.prepare();
        killTask.start();
    }

    @Override
    public final void onLowMemory() {
        logTimestamped("onLowMemory");
        super.onLowMemory();
    }

    /**
     * Commands arrive as the string extras "cmd", "param1" and "param2". The START_STICKY restart
     * brings a null intent, which runs as the empty command and only refreshes the notification.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, 1, startId);
        String cmd = "";
        String param1 = "";
        String param2 = "";
        if (intent != null) {
            if (intent.hasExtra("cmd")) cmd = intent.getStringExtra("cmd");
            if (intent.hasExtra("param1")) param1 = intent.getStringExtra("param1");
            if (intent.hasExtra("param2")) param2 = intent.getStringExtra("param2");
        }
        if (cmd.equals("update_config")) {
            logTimestamped("cmd: " + cmd);
        } else {
            logTimestamped("cmd: " + cmd + " " + param1 + " " + param2);
        }
        // Without ANT+, every ant_ command except ant_reset_hrv becomes "ant_unavailable". No
        // branch handles that name, so the antService calls below never run with a null handler.
        if (antService == null && cmd.startsWith("ant_") && !cmd.equals("ant_reset_hrv")) cmd = "ant_unavailable";
        if (cmd.equals("crash")) {
            new ServiceTask(2, this).start();
        } else if (cmd.equals("load_current_course")) {
            Course newCourse = new Course();
            course = newCourse;
            ArrayList<TrackPoint> list = new ArrayList<>();
            new TrackFileWriter(newCourse, currentCourseFile, list).parseAll();
            newCourse.points = list.toArray(new TrackPoint[list.size()]);
            // Reversing mirrors the cumulative distances, so on a 1000 m course a point at 300 m
            // becomes 700 m. Climbs are then recomputed for the new direction.
            if (param1.equals("reverse")) {
                TrackPoint[] points = course.points;
                double totalDist = points[points.length - 1].distance;
                int length = points.length;
                course.points = new TrackPoint[length];
                for (int i = 0; i < length; i++) {
                    TrackPoint point = points[length - i - 1];
                    course.points[i] = new TrackPoint(point.location, totalDist - point.distance, 0.0);
                }
                course.computeClimb();
                logMessage("course reversed");
            }
            Location location = course.getLocation(0);
            if (location != null) {
                srtm3Loader.lookup(location.getLatitude(), location.getLongitude());
            }
            logMessage("");
            logMessage("Course " + course.name);
            logMessage("size = " + course.points.length);
            // The course must have at least one point. asc0 is the climb as read, and asc1 is the
            // climb after recomputing.
            logMessage("dist = " + course.points[course.points.length - 1].distance);
            logMessage("asc0 = " + course.points[course.points.length - 1].climb);
            course.computeClimb();
            logMessage("asc1 = " + course.points[course.points.length - 1].climb);
            // The index stays -1 until a course point is matched, which keeps course fields out of
            // the broadcast.
            courseIndex = -1;
        } else if (cmd.equals("update_config")) {
            // param1 holds "key=value" pairs separated by ';'. A pair without '=', or with a
            // second '=', gets an empty value. A numeric value that does not parse throws out of
            // onStartCommand.
            String[] entries = param1.split(";");
            for (int i = 0; i < entries.length; i++) {
                String[] pair = entries[i].split("=");
                String key = pair[0];
                String value = pair.length == 2 ? pair[1] : "";
                if (key.equals("user")) {
                    userName = value;
                    trackingName = value;
                } else if (key.equals("language")) {
                    language = value;
                } else if (key.equals("live_tracking")) {
                    liveTracking = value.equals("true");
                } else if (key.equals("acoustic_signals_volume")) {
                    acousticVolume = Integer.parseInt(value);
                    if (acousticVolume > 100) acousticVolume = 100;
                } else if (key.equals("server_host")) {
                    serverHost = value;
                } else if (key.equals("xserver_host")) {
                    xserverHostConfig = value;
                } else if (key.equals("use_srtm3_altitude")) {
                    useSrtm3Altitude = value.equals("true");
                } else if (key.equals("use_barometer_altitude")) {
                    useBaroAltitude = value.equals("true");
                } else if (key.equals("accuracy_filter")) {
                    accuracyFilter = Float.parseFloat(value);
                } else if (key.equals("ascent_eps")) {
                    ascentEps = Float.parseFloat(value);
                    ascentTracker.setAscentEps(ascentEps);
                } else if (key.equals("srtm3_calibration_dist")) {
                    srtm3CalibrationDist = Float.parseFloat(value);
                } else if (key.equals("point_mindist")) {
                    pointMinDist = Float.parseFloat(value);
                    ascentTracker.setPointMinDist(pointMinDist);
                } else if (key.equals("break_limit")) {
                    breakLimit = Long.parseLong(value);
                } else if (key.startsWith("sound_uri")) {
                    int index = -1;
                    try {
                        index = Integer.parseInt(key.replace("sound_uri", ""));
                    } catch (NumberFormatException e) {}
                    // Slot numbers must be 0–15, the size of soundUris. Anything else, including a
                    // non-numeric suffix, only shows a toast.
                    if (index >= 0 && index < soundUris.length) {
                        soundUris[index] = value;
                    } else {
                        showToast("sound: illegal index = " + index);
                    }
                } else {
                    if (key.equals("user_hrate_limit")) {
                        int limit = Integer.parseInt(value);
                        userHrateLimit = limit;
                        hrateWarnLow = limit - 10;
                        hrateWarnHigh = limit;
                    }
                    if (key.equals("ascent_limits")) {
                        // Expects exactly three integers separated by single spaces.
                        String[] limits = value.split(" ");
                        ascentLimits[0] = Integer.parseInt(limits[0].trim());
                        ascentLimits[1] = Integer.parseInt(limits[1].trim());
                        ascentLimits[2] = Integer.parseInt(limits[2].trim());
                    } else if (key.equals("ascent_notify_interval")) {
                        ascentNotifyInterval = Integer.parseInt(value);
                    } else if (key.equals("distance_notify_interval")) {
                        distanceNotifyInterval = Integer.parseInt(value);
                    } else if (key.equals("bt_hrate_auto_connect")) {
                        btHrateAutoConnect = value.equals("true");
                        btHrateDevice.setAutoConnect(btHrateAutoConnect);
                    } else if (key.equals("bt_power_auto_connect")) {
                        btPowerAutoConnect = value.equals("true");
                        btPowerDevice.setAutoConnect(btPowerAutoConnect);
                    } else if (key.equals("bt_cadence_auto_connect")) {
                        btCadenceAutoConnect = value.equals("true");
                        btCadenceDevice.setAutoConnect(btCadenceAutoConnect);
                    } else if (key.equals("bt_temp_auto_connect")) {
                        btTempAutoConnect = value.equals("true");
                        btTempDevice.setAutoConnect(btTempAutoConnect);
                    } else if (key.equals("bt_fitness_auto_connect")) {
                        btFitnessAutoConnect = value.equals("true");
                        btFitnessDevice.setAutoConnect(btFitnessAutoConnect);
                    }
                }
            }
            logMessage("");
        } else if (cmd.equals("login")) {
            userName = param1;
            trackingName = param1;
        } else if (cmd.equals("logout")) {
            userName = "";
            trackingName = "";
        } else if (cmd.equals("gps")) {
            if (param1.equals("enable")) {
                gpsEnabled = true;
                // Reset so the next valid fix announces availability again.
                gpsAvailable = false;
                locationManager.requestLocationUpdates("gps", gpsInterval, 0.0F, locationListener);
            }
            if (param1.equals("disable")) {
                gpsEnabled = false;
                if (antService != null) {
                    antService.onGpsDisabled();
                }
                setGpsAvailable("cmd", false);
            }
        } else if (cmd.equals("baro_calibrate")) {
            // param1 is the altitude in metres. With no location and an accuracy of 0, only the
            // ±25 m cap can limit it.
            calibrateBaro("User", Float.parseFloat(param1), null, 0.0, 0.0F);
        } else if (cmd.equals("sound")) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
                playCount = 0;
            }
            if (param1.equals("")) {
                param1 = "default";
            }
            // A param2 volume applies to this one sound. playSoundUri reads acousticVolume before
            // it returns, so restoring the setting right after is enough.
            int volume = acousticVolume;
            if (!param2.equals("")) {
                acousticVolume = Integer.parseInt(param2);
            }
            playSoundUri(param1);
            acousticVolume = volume;
        } else if (cmd.equals("speak")) {
            // Builds "tts:voice:text" for the split in playSoundUri.
            playSoundUri("tts:" + param1 + ":" + param2);
        } else if (cmd.equals("bt_connect")) {
            if (param1.equals("any")) btAnyDevice.connect(param2);
            if (param1.equals("hrt")) btHrateDevice.connect(param2);
            if (param1.equals("pwr")) btPowerDevice.connect(param2);
            if (param1.equals("cad")) btCadenceDevice.connect(param2);
            if (param1.equals("tmp")) btTempDevice.connect(param2);
            if (param1.equals("fit")) btFitnessDevice.connect(param2);
        } else if (cmd.equals("bt_status")) {
            if (param1.equals("any")) btAnyDevice.requestStatus(param2);
            if (param1.equals("hrt")) btHrateDevice.requestStatus(param2);
            if (param1.equals("pwr")) btPowerDevice.requestStatus(param2);
            if (param1.equals("cad")) btCadenceDevice.requestStatus(param2);
            if (param1.equals("tmp")) btTempDevice.requestStatus(param2);
            if (param1.equals("fit")) btFitnessDevice.requestStatus(param2);
        }

        if (cmd.equals("bt_control")) {
            // param2 is a hex string with a two character prefix
            int value = Integer.parseInt(param2.substring(2), 16);
            int length = (param2.length() - 2) / 2;
            if (param1.equals("pwr")) {
                btPowerDevice.writeControl(value, length);
            }
        } else if (cmd.equals("bt_disconnect")) {
            if (param1.equals("any") || param1.equals("all")) btAnyDevice.disconnect();
            if (param1.equals("hrt") || param1.equals("all")) btHrateDevice.disconnect();
            if (param1.equals("pwr") || param1.equals("all")) btPowerDevice.disconnect();
            if (param1.equals("cad") || param1.equals("all")) btCadenceDevice.disconnect();
            if (param1.equals("tmp") || param1.equals("all")) btTempDevice.disconnect();
            if (param1.equals("fit") || param1.equals("all")) btFitnessDevice.disconnect();
        } else if (cmd.equals("ant_update")) {
            antService.reportStatus();
        } else if (cmd.equals("ant_reset_hrv")) {
            try {
                Integer.parseInt(param1);
            } catch (NumberFormatException e) {}
            heartRate = 0;
            hrvTotal = -1;
            hrvCount = -1;
            hrMin = -1.0F;
            hrMax = -1.0F;
            hrvMin = -1.0F;
            hrvMax = -1.0F;
        } else if (cmd.equals("ant_start")) {
            heartRate = 0;
            hrvTotal = -1;
            hrvCount = -1;
            hrMin = -1.0F;
            hrMax = -1.0F;
            hrvMin = -1.0F;
            hrvMax = -1.0F;
            if (param1.equals("all")) {
                antService.startScan("all");
            } else if (param1.equals("hrate")) {
                antService.startScan("hrate");
            } else if (param1.equals("power")) {
                antService.startScan("power");
            } else if (param1.equals("cadence")) {
                antService.startScan("cadence");
            }
        } else if (cmd.equals("ant_stop")) {
            if (param1.equals("all")) {
                antService.stopAll();
            } else if (param1.equals("hrate")) {
                antService.stopHrate();
            } else if (param1.equals("power")) {
                antService.stopPower();
            } else if (param1.equals("cadence")) {
                antService.stopCadence();
            }
        } else if (cmd.equals("ant_restart")) {
            if (param1.equals("disconnect")) {
                antHrateName = "";
                antHrateDisconnects = 0;
                antPowerName = "";
                antPowerDisconnects = 0;
                antCadenceName = "";
                antTempName = "";
            }
            restartAnt("user reset");
        } else if (cmd.equals("ant_connect")) {
            if (param1.equals("hrate")) antService.connectHrate(param2);
            if (param1.equals("power")) antService.connectPower(param2);
            if (param1.equals("cadence")) antService.connectCadence(param2);
            if (param1.equals("temp")) antService.connectTemp(param2);
        } else if (cmd.equals("ant_disconnect")) {
            if (param1.equals("hrate")) {
                antHrateName = "";
                antService.disconnectHrate();
            } else if (param1.equals("power")) {
                antPowerName = "";
                antService.disconnectPower();
            } else if (param1.equals("cadence")) {
                antCadenceName = "";
                antService.disconnectCadence();
            } else if (param1.equals("temp")) {
                antTempName = "";
                antService.disconnectTemp();
            }
        } else if (cmd.equals("ant_power_calibrate")) {
            antService.calibratePower();
        } else if (cmd.equals("ant_power_auto_zero")) {
            antService.setPowerAutoZero();
        } else if (cmd.equals("exit") || (cmd.equals("disconnect") && gpsWriter == null)) {
            broadcastState();
            uploadTrackEvent("service_stop");
            stopSelf();
        } else if (cmd.equals("stop_self")) {
            stopSelf();
        } else if (cmd.equals("connect")) {
            new ServiceTask(3, this).start();
            if (gpsWriter != null) {
                writeGpsLine("#resuming");
            }
        } else if (cmd.equals("begin")) {
            logTimestamped("track_begin");
            trackName = param1;
            if (param1.length() > 16) {
                trackNameShort = param1.substring(0, 16);
            } else {
                trackNameShort = param1;
            }
            lapCount = 0;
            lapTimeAccum = 0L;
            lapDistAccum = 0.0;
            calibrationCount = 0;
            if (gpsWriter != null) {
                try {
                    gpsWriter.close();
                } catch (IOException e) {
                    logMessage("track_begin: " + e.toString());
                }
            }
            gpsWriter = null;
            try {
                // A new track truncates current_track.gps. Its first three lines are the name, the
                // GPS state and the column header.
                gpsWriter = new FileWriter(currentTrackFile);
            } catch (IOException e) {
                logMessage("track_begin: " + e.toString());
            }
            writeGpsLine(trackName);
            if (gpsEnabled) {
                writeGpsLine("gps:enabled");
            } else {
                writeGpsLine("gps:disabled");
            }
            writeGpsLine("# t lon lat alt acc gps_alt srtm3_alt baro_alt dst spd prs hrt pwr cad tmp");
            currentTime = currentTimeMillis();
            trackBeginTime = currentTime;
            breakDuration = 0L;
            breakTime = 0L;
            totalDistance = 0.0;
            if (!param2.equals("")) totalDistance = Double.parseDouble(param2);   // a resumed track's distance
            trackStartLocation = null;
            ascentTracker.reset();
            ascentLimitIndex = 0;
            // The notification thresholds restart one interval above zero.
            ascentNotifyNext = ascentNotifyInterval;
            distanceNotifyNext = distanceNotifyInterval;
            uploadTrackEvent("trk_begin " + trackName);
        } else if (cmd.equals("resume")) {
            resumeTrack();
        } else if (cmd.equals("finish")) {
            long dt = elapsedTime();
            long tb = breakTime;
            if (breakDuration >= breakLimit)
                tb += breakDuration;
            float pressureDiff = currentPressure - pressureAtStart;
            double altitudeDiff = computeAltitude() - altitudeAtStart;
            logMessage("");
            logTimestamped(trackName);
            logMessage("");
            logMessage("GPS   Count   = " + gpsCount);
            logMessage("Point Number  = " + calibrationCount);
            logMessage("Total Time    = " + formatDuration(dt));
            logMessage("Break Time    = " + formatDuration(tb));
            logMessage("Distance      = " + format2("%.1f km", totalDistance / 1000.0));
            logMessage("");
            logMessage(format2("Ascent[GPS]  = %.1f m (%.2f)", ascentTracker.getAscent(0), gpsFactor));
            logMessage(format2("Ascent[SRTM3]= %.1f m (%.2f)", ascentTracker.getAscent(1), srtmFactor));
            logMessage(format2("Ascent[BARO] = %.1f m (%.2f)", ascentTracker.getAscent(2), baroFactor));
            logMessage("");
            logMessage("Calibration Summary");
            logMessage(format2("count = %d", calibrationSamples));
            logMessage(format2("diff  = %.1f hPa / %.1f m", pressureDiff, altitudeDiff));
            logMessage("");
            if (gpsWriter == null) {
                logMessage("track_finsh: gps_writer = null");
            }
            if (currentTrackFile.exists()) {
                String firstLine;
                try {
                    FileReader reader = new FileReader(currentTrackFile);
                    firstLine = new BufferedReader(reader).readLine();
                } catch (IOException e) {
                    logMessage(e.toString());
                    firstLine = "track_save";
                }
                // The saved track is named after its first line. If the file cannot be read, the
                // name is "track_save".
                String name = firstLine.trim();
                File trackFile = new File(gpsFolder, name + ".gps");
                currentTrackFile.renameTo(trackFile);
                // The current service log is copied next to the track under the same name.
                File logCopy = new File(gpsFolder, name + ".log");
                try {
                    FileInputStream in = new FileInputStream(serviceLogFile);
                    FileOutputStream out = new FileOutputStream(logCopy);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = in.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        out.write(buffer, 0, read);
                    }
                    in.close();
                    out.close();
                } catch (IOException e) {
                    logMessage("copy_file: " + e.toString());
                }
                // keep the 50 newest files
                File[] files = gpsFolder.listFiles();
                Arrays.sort(files, new FileNameComparator());
                // The folder holds both .gps and .log files, so the 50 counts both kinds.
                // current_track files are never deleted but still count.
                int deleteCount = files.length - 50;
                for (int i = 0; i < deleteCount; i++) {
                    if (!files[i].getName().startsWith("current_track")) {
                        files[i].delete();
                    }
                }
            }
            uploadTrackEvent("trk_finish");
            trackName = "";
            trackNameShort = "";
            gpsWriter = null;
            broadcastState();
        } else if (cmd.equals("stop")) {
            // The #stop marker is written before the writer is closed.
            stopTime = currentTime;
            writeGpsLine("#stop  " + currentTime);
            if (gpsWriter != null) {
                try {
                    gpsWriter.close();
                } catch (Exception e) {}
            }
            gpsWriter = null;
            updateNotification();
        } else if (cmd.equals("start")) {
            // Indoor mode takes a fixed speed in m/s from param2 and turns SRTM3 downloads off.
            if (param1.equals("indoor")) {
                indoorMode = true;
                courseIndex = -1;
                float fixedSpeed = Float.parseFloat(param2);
                indoorSpeed = fixedSpeed;
                lastAltitude = fixedSpeed;
                logMessage(format2("indoor_fixed_speed = %.2f m/s", fixedSpeed));
                srtm3Loader.setDownloadEnabled(false);
            } else {
                indoorMode = false;
                srtm3Loader.setDownloadEnabled(true);
            }
            if (gpsWriter == null) {
                // Appending resumes only on an existing track file; "start" never creates one.
                if (!currentTrackFile.exists()) {
                    showToast("GPS FILE NOT EXISTING");
                } else {
                    try {
                        gpsWriter = new FileWriter(currentTrackFile, true);
                    } catch (IOException e) {
                        logMessage("ERROR start: " + e.toString());
                    }
                }
            }
            stopTime = 0L;
            baroFilter.count = 0;
            baroFilter.meanAltitude = -9999.0F;
            srtm3Loader.reset();
            // Cleared so the first fix after the pause starts fresh.
            currentLocation = null;
            writeGpsLine("#start " + currentTime);
            updateNotification();
        } else if (cmd.equals("lap")) {
            playSound(7);
            writeGpsLine("#lap");
        }
        // Every command ends with a notification refresh.
        updateNotification();
        return START_STICKY;
    }

    @Override
    public final void onTaskRemoved(Intent intent) {
        logTimestamped("onTaskRemoved");
        super.onTaskRemoved(intent);
    }

    @Override
    public final void onTrimMemory(int level) {
        // Logs the level only when it changes.
        if (level != trimLevel) {
            logTimestamped("onTrimMemory  level = " + level);
        }
        trimLevel = level;
        super.onTrimMemory(level);
    }

    /**
     * An event is sent only when tracking is active, live tracking is enabled and a tracking name
     * is set.
     */
    final void uploadTrackEvent(String event) {
        if (!trackingActive) return;
        if (!liveTracking) return;
        if (trackingName.equals("")) return;
        synchronized (this) {
            logTimestamped("tracking: " + event);
        }
        // Every event clears trackStarted, so recordPoint sends trk_begin again before any further
        // data points.
        trackStarted = false;
        new TrackingSendTask(this, event, 0).start();
    }

    /**
     * Sends one live-tracking point: the first one, then one every 30 m or every 5 s. Altitude
     * comes from the barometer if enabled and defined, else from SRTM3 if enabled and defined,
     * else from GPS.
     */
    final void recordPoint(String source, long time, Location location, double gpsAlt, double altitude, double baroAlt, float speed, double distance, double ascent, int heartRate) {
        double lon = location.getLongitude();
        double lat = location.getLatitude();
        float acc = location.getAccuracy();
        if (!useSrtm3Altitude || altitude == -9999.0) altitude = gpsAlt;
        if (useBaroAltitude && baroAlt != -9999.0) altitude = baroAlt;
        // Points without any defined altitude are dropped and do not move the 30 m / 5 s
        // reference.
        if (altitude == -9999.0) return;
        double dist = 0;
        double dt = 0;
        if (lastRecordedLocation != null) {
            dist = location.distanceTo(lastRecordedLocation);
            dt = time - lastRecordedTime;
        }
        // The reference point and time advance only when a point qualifies. Distance and time are
        // therefore measured from the last qualifying point, not the last fix.
        if ((lastRecordedLocation == null) || (dist >= 30.0) || (dt >= 5000.0)) {
            if (trackingActive) {
                if (!trackingName.equals("")) {
                    // Until trackStarted is true, a qualifying point sends trk_begin instead of
                    // data.
                    if (!trackStarted) {
                        uploadTrackEvent("trk_begin " + trackName);
                    } else {
                        // time / 1000 sends seconds.
                        String line = format2("%s %s %s %d %.6f %.6f %.1f %.2f %.2f %.1f %.1f %d %.1f",
                                trackingName, appVersion, source, time / 1000, lon, lat, altitude,
                                acc, speed, distance, ascent, heartRate, temperature);
                        new TrackingSendTask(this, line, 1).start();
                    }
                }
            }
            lastRecordedLocation = location;
            lastRecordedTime = time;
        }
    }

    public final void showToast(String text) {
        ToastMaker toastDialog = new ToastMaker(getBaseContext(), text);
        toastDialog.useWhiteText();
        toastDialog.setGradientColor(0xff777777);
        toastDialog.useWhiteStroke();
        toastDialog.showShort();
    }

    /**
     * ANT+ needs the plugin and radio service packages, plus either the built-in HAL or a USB
     * device whose product name contains "ANT".
     */
    final void checkAntPlugins() {
        boolean hasAntPlugins, hasAntRadio, hasAntHal, hasAntUsb;
        PackageManager packageManager = getPackageManager();
        try {
            hasAntPlugins = packageManager.getPackageInfo("com.dsi.ant.plugins.antplus", 0) != null;
        } catch (Exception e) {
            hasAntPlugins = false;
        }
        try {
            hasAntRadio = packageManager.getPackageInfo("com.dsi.ant.service.socket", 0) != null;
        } catch (Exception e) {
            hasAntRadio = false;
        }
        try {
            hasAntHal = packageManager.getPackageInfo("com.dsi.ant.server", 0) != null;
        } catch (Exception e) {
            hasAntHal = false;
        }
        try {
            hasAntUsb = packageManager.getPackageInfo("com.dsi.ant.usbservice", 0) != null;
        } catch (Exception e) {
            hasAntUsb = false;
        }
        logMessage("ant_plugins = " + hasAntPlugins);
        logMessage("ant_radio   = " + hasAntRadio);
        logMessage("ant_hal     = " + hasAntHal);
        logMessage("ant_usb     = " + hasAntUsb);
        // without the HAL an ANT USB stick must be plugged in
        boolean antUsbDevice = false;
        if (hasAntPlugins && hasAntRadio && !hasAntHal && hasAntUsb) {
            UsbManager usbManager = (UsbManager) getSystemService("usb");
            HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
            Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
            logMessage("USB Devices: " + deviceList.size());
            while (deviceIterator.hasNext()) {
                UsbDevice device = deviceIterator.next();
                logMessage(device.getDeviceName());
                logMessage("Product Name:  " + device.getProductName());
                logMessage("Manufacturer:  " + device.getManufacturerName());
                logMessage("Vendor Id:     " + device.getVendorId());
                logMessage("Product Id:    " + device.getProductId());
                logMessage("");
                if (device.getProductName().indexOf("ANT") != -1) {
                    antUsbDevice = true;
                    break;
                }
            }
        }
        if (hasAntPlugins && hasAntRadio && (hasAntHal || antUsbDevice)) {
            logMessage("ANT+ AVAILABLE.");
            sendDeviceMessage("ant", "", "available", "INSTALLED");
            // The handler is created only here. Otherwise antService stays null, which
            // onStartCommand checks.
            antService = new AntEventHandler(this, this);
            antService.startScan("all");
            return;
        }
        logMessage("ANT+ NOT AVAILABLE.");
        sendDeviceMessage("ant", "0", "unavailable", "NOT INSTALLED");
    }

    /**
     * Uses the same source priority as recordPoint: barometer (2), then SRTM3 (1), then GPS (0).
     */
    final double currentAscent() {
        if (useBaroAltitude)
            return ascentTracker.getAscent(2);
        else if (useSrtm3Altitude)
            return ascentTracker.getAscent(1);
        else
            return ascentTracker.getAscent(0);
    }

    /**
     * Moving time is wall time since the begin, minus finished breaks, minus the current break
     * once it has lasted breakLimit. For example, 3,600,000 ms elapsed, 600,000 ms of breaks and a
     * 15,000 ms break in progress with a 10,000 ms limit give 2,985,000 ms. A break still below
     * the limit counts as moving time.
     */
    final long elapsedTime() {
        long dt = currentTime - trackBeginTime - breakTime;
        if (breakDuration >= breakLimit)
            dt -= breakDuration;
        // The result is never negative, also when currentTime lies before trackBeginTime.
        if (dt < 0)
            dt = 0;
        return dt;
    }

    final void resumeTrack() {
        logTimestamped("RESUME: " + trackNameShort);
        logMessage("");
        sendDeviceMessage("gps", "", gpsAvailable ? "available" : "unavailable", "resume");
        if (antService != null)
            antService.reportStatus();
        if (!btHrateDevice.getDeviceName().equals(""))
            sendDeviceMessage("bt_hrate",
                    btHrateDevice.getDeviceName(), "available",
                    btHrateDevice.getAddress());
        if (!btPowerDevice.getDeviceName().equals(""))
            sendDeviceMessage("bt_power",
                    btPowerDevice.getDeviceName(), "available",
                    btPowerDevice.getAddress());
        if (!btCadenceDevice.getDeviceName().equals(""))
            sendDeviceMessage("bt_cadence",
                    btCadenceDevice.getDeviceName(), "available",
                    btCadenceDevice.getAddress());
        if (gpsWriter != null) {
            try {
                gpsWriter.close();
            } catch (IOException e) {
                logMessage("track_resume: " + e.toString());
            }
        }
        gpsWriter = null;
        try {
            gpsWriter = new FileWriter(currentTrackFile, true);
        } catch (IOException e) {
            logMessage("track_resume: " + e.toString());
        }
    }

    /**
     * On a reconnect the toast adds the reconnect count. The connect sound plays only on a first
     * connection and when soundIndex is not -1.
     */
    final void onBtDeviceState(BluetoothLeClient device, String deviceName, String deviceAddress, String deviceState, String msg, int soundIndex) {
        sendDeviceMessage(deviceName, deviceAddress, deviceState, msg);
        if (deviceState.equals("available")) {
            int reconnectCount = device.getReconnectCount();
            if (reconnectCount > 0) {
                showToast(deviceAddress + " " + reconnectCount);
            } else {
                showToast(deviceAddress);
                if (soundIndex != -1 && reconnectCount == 0) {
                    playSound(soundIndex);
                }
            }
        } else if (deviceState.equals("disconnected")) {
            showToast("Disconnecting");
        }
    }

    /**
     * Average of the last 5 samples rounded to a whole number, so 200, 210 and 205 give 205.
     */
    final void addPowerSample(float value) {
        currentTimeMillis();
        int i = powerWindowIndex % powerWindow.length;
        powerWindowSum += value - powerWindow[i];
        powerWindow[i] = value;
        powerWindowIndex++;
        int n = powerWindowIndex < powerWindow.length ? powerWindowIndex : powerWindow.length;
        smoothedPower = (int) (powerWindowSum / n + 0.5F);
    }

    /**
     * "USER_CANCELLED" is reported as "user". The extras are device, name, msg (holding the state)
     * and val (holding the message).
     */
    final void sendDeviceMessage(String source, String deviceName, String state, String message) {
        if (message != null && message.equals("USER_CANCELLED"))
            message = "user";
        logMessage("");
        logTimestamped("device message");
        if (deviceName == null || deviceName.equals(""))
            logMessage(format2("%s %s %s", source, state, message));
        else
            logMessage(format2("%s %s %s %s", source, deviceName, state, message));
        Intent intent = new Intent("STRACKS_UPDATE_DEVICE_MESSAGE");
        intent.putExtra("device", source);
        intent.putExtra("name", deviceName);
        intent.putExtra("msg", state);
        intent.putExtra("val", message);
        sendBroadcast(intent);
    }

    /**
     * Locale.US keeps '.' as the decimal separator in logs, track lines and uploads, so the track
     * file reads back the same whatever the device language.
     */
    static String format2(String text, Object ... args) {
        return String.format(Locale.US, text, args);
    }

    static long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    final void writeBtLog(String message) {
        writeLine(btLogWriter, message);
    }

    /**
     * This is a started service only, so binding returns null.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        logTimestamped("onBind");
        return null;
    }

    /**
     * When no matching files exist, the previous btDevices array is kept.
     */
    final void readWaypoints() {
        File[] files = waypointFolder.listFiles(new WptFileFilter());
        if (files == null || files.length == 0) return;
        Waypoint[] waypoints = new Waypoint[files.length];
        for (int i = 0; i < files.length; i++) (waypoints[i] = new Waypoint()).load(files[i]);
        btDevices = waypoints;
    }

    final void showTextNotification(String text) { notifyText(text); }

    final void parseNmea(String sentence) { processNmea(sentence); }
}
