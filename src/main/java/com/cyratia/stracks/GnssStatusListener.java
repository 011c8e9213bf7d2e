/*
 * Receives GNSS status callbacks from the platform. Start, stop and first fix are only logged.
 * Each satellite status update rewrites the activity's per-satellite arrays using only satellites
 * at or above a signal floor, then sets satelliteCount and satellitesUsed.
 */
package com.cyratia.stracks;

import android.location.GnssStatus;

final class GnssStatusListener extends GnssStatus.Callback  {

    final sTracksInit activity;

    GnssStatusListener(sTracksActivity activity)   {
        super();
        this.activity = activity;
    }

    @Override
    public final void onStarted()   {
        activity.logMessage("GPS_EVENT: started");
    }

    @Override
    public final void onStopped()   {
        activity.logMessage("GPS_EVENT: stopped");
    }

    @Override
    public final void onFirstFix(int n)  {
        activity.logMessage(activity.formatLocalized("GPS_EVENT: first fix (%d msec)", n));
    }

    @Override
    public final void onSatelliteStatusChanged(GnssStatus status) {
        // count is the next free slot, so skipped satellites leave no gaps; slots from count
        // onward keep whatever they held before.
        int count = 0;
        activity.satellitesUsed = 0;
        
        int n = status.getSatelliteCount();
        // The cap bounds count, which indexes every array written below.
        if (n > activity.maxSatellites)
            n = activity.maxSatellites;

        for (int i = 0; i < n; i++) {
            // Satellites under 1.40 dB-Hz carrier-to-noise density are skipped entirely, counting
            // neither as seen nor as used.
            if (status.getCn0DbHz(i) < 1.40f)   continue;
            if (status.usedInFix(i))      activity.satellitesUsed++;
            activity.satelliteTypes[count] = status.getConstellationType(i);
            // Signal strength, azimuth and elevation are stored in speedHistory, distanceHistory
            // and altitudeHistory.
            activity.speedHistory[count] = status.getCn0DbHz(i);
            activity.satelliteBins[count] = status.getSvid(i);
            activity.distanceHistory[count] = status.getAzimuthDegrees(i);
            activity.altitudeHistory[count] = status.getElevationDegrees(i);
            activity.pageEnabledHistory[count] = status.usedInFix(i);
            activity.almanacHistory[count] = status.hasAlmanacData(i);
            activity.ephemerisHistory[count] = status.hasEphemerisData(i);
            count++;
        }
        activity.satelliteCount = count;
    }
}
