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
        int count = 0;
        activity.satellitesUsed = 0;
        
        int n = status.getSatelliteCount();
        if (n > activity.maxSatellites)
            n = activity.maxSatellites;

        for (int i = 0; i < n; i++) {
            if (status.getCn0DbHz(i) < 1.40f)   continue;
            if (status.usedInFix(i))      activity.satellitesUsed++;
            activity.satConstellation[count] = status.getConstellationType(i);
            activity.satCn0[count] = status.getCn0DbHz(i);
            activity.satSvid[count] = status.getSvid(i);
            activity.satAzimuth[count] = status.getAzimuthDegrees(i);
            activity.satElevation[count] = status.getElevationDegrees(i);
            activity.satUsedInFix[count] = status.usedInFix(i);
            activity.satHasAlmanac[count] = status.hasAlmanacData(i);
            activity.satHasEphemeris[count] = status.hasEphemerisData(i);
            count++;
        }
        activity.satelliteCount = count;
    }
}
