/*
 * Copies each point that TrackReader delivers into a GPX writer, counting points as it goes. When
 * a progress dialog exists, a TrackProgressRunnable is posted to the UI handler every hundredth
 * point and once more at the end. The end step also closes the segment and the writer.
 */
package com.cyratia.activity;

import android.location.Location;

import app.dialog.ProgressDialogBuilder;
import fit.GpxWriter;
import fit.TrackReader;

import java.io.File;

final class GpxImportListener extends TrackReader
{
    final TrackListActivity activity;
    final ProgressDialogBuilder listener;
    final GpxWriter writer;
    /**
     * Value shown in the progress dialog once reading ends.
     */
    final int progressStep;
    int pointCount = 0;

    @Override
    public final void onEnd()
    {
        this.activity.log(androidx.core.widget.d_2.s("import_gpx: ").append(this.pointCount).append(" points.").toString());
        this.writer.endSegment();
        this.writer.close();
        if (this.listener != null)
        {
            this.activity.uiHandler.post(new TrackProgressRunnable(this, 1));
        }
    }

    @Override
    public final boolean acceptPoint(Location location, double distance, double speed, double power, int heartRate, int cadence, int temperature, int gear)
    {
        ++this.pointCount;
        int hasListener;
        if (this.listener != null)
        {
            hasListener = 1;
        }
        else
        {
            hasListener = 0;
        }

        int atStep;
        if (this.pointCount % 100 == 0)
        {
            atStep = 1;
        }
        else
        {
            atStep = 0;
        }

        // Both flags are 0 or 1, so the bitwise AND posts only when a dialog exists and the count
        // is a multiple of 100, for example at the 200th point.
        if ((atStep & hasListener) != 0)
        {
            this.activity.uiHandler.post(new TrackProgressRunnable(this, 0));
        }

        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        double altitude = location.getAltitude();
        long time = location.getTime();
        // Only time, position, altitude, speed, heart rate and cadence reach the GPX output.
        // Distance, power, temperature and gear are dropped.
        this.writer.writePoint(time, longitude, latitude, altitude, speed, heartRate, cadence);
        return true;
    }

    @Override
    public final void onError(String message)
    {
        this.activity.log(message);
    }

    GpxImportListener(TrackListActivity activity, File file, ProgressDialogBuilder listener, GpxWriter writer, int progressStep)
    {
        super(file);
        this.activity = activity;
        this.listener = listener;
        this.writer = writer;
        this.progressStep = progressStep;
    }
}
