/*
 * Replays a recorded track file into an sTracksTrack through TrackReader callbacks. Each accepted
 * point updates location, pressure, altitude, heart rate, cadence, power and temperature with
 * their extremes, advances elapsed time, and posts a status line with the read progress to the UI
 * handler. A pause feeds the last point again at the pause time, and laps are forwarded to the
 * track. The last location and the four samples are kept between calls so that a pause can repeat
 * them.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.widget.ProgressBar;
import android.widget.TextView;

import fit.TrackReader;
import app.geo.Srtm3ElevationSource;

import java.io.File;

final class TrackRecorder extends TrackReader {

    final sTracksTrack track;
    Location lastLocation;
    int sampleA, sampleB, sampleC, sampleD;

    final ProgressBar progressBar;
    final TextView statusView;

    TrackRecorder(sTracksTrack track, java.io.File file, ProgressBar progressBar, TextView statusView) {
        super(file);
        this.track = track;
        this.lastLocation = null;
        sampleA = 0;
        sampleB = 0;
        sampleC = 0;
        sampleD = 0;

        this.progressBar = progressBar;
        this.statusView = statusView;
    }

    @Override
    public final void onPause(int skiMode, long time)   {
        // Only a later time feeds the point again, so a repeated or earlier pause time adds
        // nothing; the stored Location's time is changed in place.
        if (lastLocation != null && time > lastLocation.getTime()) {
            lastLocation.setTime(time);
            // The samples are passed in the a, c, b, d parameter order, so each one returns to its
            // own field, and the gradients are passed as zero.
            this.acceptPoint(lastLocation, 0, 0, 0, sampleA, sampleC, sampleB, sampleD);
        }
    }

    @Override
    public final void onLap() { track.recordLap(0); }

    @Override
    public final boolean acceptPoint(Location location, double gradient1, double gradient2, double gradient3, int a, int c, int b, int d) {
        lastLocation = location;
        sampleA = a;
        sampleB = b;
        sampleC = c;
        sampleD = d;
        long time = location.getTime();
        double altitude = location.getAltitude();
        
        // barometric formula
        float pressure = (float)(track.seaLevelPressure * Math.pow(1 - 0.0065*altitude / 288.15, 5.225));
        double distanceToGrid = location.distanceTo(Srtm3ElevationSource.roundToGrid(location));
        
        // Without a target location the distance passed on is -9999.
        double distanceToTarget = track.targetLocation != null ? location.distanceTo(track.targetLocation) : -9999;
        // All three altitude arguments receive the same altitude.
        track.setLocation(location, altitude, altitude, altitude, distanceToGrid, distanceToTarget, gradient1, gradient2, 0);
        // Above about 44330 m the base turns negative and pow yields NaN, which fails this test,
        // so the previous pressure is kept.
        if (pressure > 0)
            track.pressure = pressure;
        double[] sensorValues = track.sensorValues;
        sensorValues[2] = altitude;
        
        // Zero means a missing heart rate, cadence or power, and a heartRateMin of 0 means no
        // minimum yet. For example, samples 120 then 95 leave min 95 and max 120.
        if (sampleA > 0)   {
            track.heartRate = sampleA;
            if (sampleA > track.maxHeartRate)    track.maxHeartRate = sampleA;
            if (sampleA < track.heartRateMin || track.heartRateMin==0)     track.heartRateMin = sampleA;
        }
        if (sampleB > 0)   {
            track.cadence = sampleB;
            if (sampleB > track.maxCadence)    track.maxCadence = sampleB;
        }
        if (sampleC > 0)   {
            track.power = sampleC;
            if (sampleC > track.powerMax)    track.powerMax = sampleC;
        }
        // Temperature uses -100 as its missing value for both samples and an unset tempMin, so 0
        // °C is still recorded.
        if (sampleD > -100)   {
            track.temperature = sampleD ;
            if (sampleD > track.tempMax)    track.tempMax = sampleD;
            if (track.tempMin==-100.0f || sampleD<track.tempMin)  track.tempMin = sampleD;
        }

        track.updateElapsedTime(time);
        
        int dataSize = this.getByteOffset();
        String s;
        s = track.formatHoursMinutes(track.movingTime) + " h          ";
        // Under 1000 m the distance is shown in meters, and from 1000 m on in kilometers; for
        // example, 1500 m shows as 2 km under %3.0f.
        if (track.totalDistance < 1000.0D)
            s += track.formatLocalized("%3.0f m",  track.totalDistance);
        else
            s += track.formatLocalized("%3.0f km",  track.totalDistance/1000.0D);
        s += track.formatLocalized("          %4.0f m", track.getAverageSpeed());

        // Integer division turns the byte offset into whole KiB, so 5000 bytes gives 4.
        final int fDataOffset = dataSize/1024;
        final String fStatus = s;
        // The widgets are not set here; the progress and text go to uiHandler inside a
        // StatusUpdateTask.
        track.uiHandler.post(new StatusUpdateTask(this, fDataOffset, fStatus));

        // Returns true in every case, so every point counts as accepted.
        return true;
    }
}
