package com.cyratia.stracks;

import android.location.Location;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;

import fit.GpsLogReader;

/**
 * Replays the service's .gps log (t lon lat alt acc gps_alt srtm3_alt baro_alt dst spd prs hrt pwr cad tmp)
 * into the track, as the live trackpoints come in: the track begins under the log's name, the
 * timer starts, stops and counts laps where the log says, and the loading dialog shows the progress.
 */
final class TrackRecordingCallback extends GpsLogReader implements Runnable {
    final sTracksTrack track;
    final ProgressBar progressBar;
    final TextView statusView;
    int progress;
    String status = "";

    TrackRecordingCallback(sTracksTrack track, File file, ProgressBar progressBar, TextView statusView) {
        super(file);
        this.track = track;
        this.progressBar = progressBar;
        this.statusView = statusView;
    }

    @Override
    public final void onHeader(int pointCount, int gpsEnabled, String trackName) {
        progressBar.setMax(pointCount);
        track.beginTrack(trackName, true);
    }

    @Override
    public final void onPoint(int pointIndex, Location point, double gpsAltitude, double srtm3Altitude, double baroAltitude,
                              float distance, float speed, float pressure, int heartRate, int power, float cadence, float temperature) {
        track.setLocation(point, gpsAltitude, srtm3Altitude, baroAltitude, 0, -9999.0, distance, speed, 0);
        if (pressure > 0)
            track.pressure = pressure;
        track.heartRate = heartRate;
        track.power = power;
        track.cadence = cadence;
        track.temperature = temperature;
        track.updateElapsedTime(point.getTime());

        progress = pointIndex;
        status = track.formatHoursMinutes(track.movingTime) + " h          " + track.formatLocalized("%.1f km", track.totalDistance / 1000.0);
        track.uiHandler.post(this);
    }

    @Override
    public final void onStart(long millis) { track.startRecording2(); }

    @Override
    public final void onStop(long millis) { track.stopRecording2(); }

    @Override
    public final void onLap() { track.recordLap(0); }

    @Override
    public final void log(String message) { track.logMessage(message); }

    // the loading dialog's progress, on the UI thread
    @Override
    public final void run() {
        progressBar.setProgress(progress);
        statusView.setText(status);
    }
}
