/*
 * Receives the points, pauses and laps that TrackReader reports for a track file and writes each
 * one into a FIT recorder, ending with a summary. Progress is counted in the activity's shared
 * exportProgress field. Every hundredth point posts a UI update, but only when a progress dialog
 * was given.
 */
package com.cyratia.activity;

import android.location.Location;

import app.dialog.ProgressDialogBuilder;
import fit.FitActivityRecorder;
import fit.TrackReader;

import java.io.File;

final class FitExportListener extends TrackReader
{
    final FitActivityRecorder writer;
    final ProgressDialogBuilder listener;
    final TrackListActivity activity;

    @Override
    public final void onEnd()
    {
        this.activity.log("export_fit: 0 points.");
        this.writer.writeSummary();
    }

    @Override
    public final boolean acceptPoint(Location location, double distance, double speed, double power, int heartRate, int cadence, int temperature, int gear)
    {
        TrackListActivity trackList = this.activity;
        // The counter lives on the activity rather than on this reader, so any other code reading
        // exportProgress sees the same value.
        ++trackList.exportProgress;
        if (this.listener != null && this.activity.exportProgress % 100 == 0)
        {
            this.activity.uiHandler.post(new UiActionRunnable(1, this));
        }

        long time = location.getTime();
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        double altitude = location.getAltitude();
        // Altitude, distance and speed are narrowed to float and power is truncated to int, so
        // 245.9 watts is stored as 245.
        this.writer.writeRecord(time, longitude, latitude, (float) altitude, (float) distance, (float) speed, (int) power, heartRate, cadence, temperature, gear);
        return true;
    }

    FitExportListener(TrackListActivity activity, File file, FitActivityRecorder writer, ProgressDialogBuilder listener)
    {
        super(file);
        this.writer = writer;
        this.listener = listener;
        this.activity = activity;
    }

    @Override
    public final void onError(String message)
    {
        this.activity.log(message);
    }

    @Override
    public final void onPause(int index, long time)
    {
        this.writer.addPause(time);
    }

    @Override
    public final void onLap()
    {
        this.writer.writeLap();
    }
}
