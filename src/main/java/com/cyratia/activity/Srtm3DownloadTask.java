package com.cyratia.activity;

import android.location.Location;

import app.geo.Srtm3ElevationSource;

import java.io.File;

/**
 * Elevation source that reports a failed download as a message on the map activity.
 */
final class Srtm3DownloadTask extends Srtm3ElevationSource {

    Srtm3DownloadTask(WayPointMapActivity activity, File dir, Location starting, String mapName) {
        super(dir, starting, mapName);
        this.activity = activity;
    }

    @Override
    protected final void onDownloadFailed() {
        if (activity != null) // a download the constructor started can fail before the field is set
            WayPointMapActivity.showMessage(activity.self, "srtm3: download failed.");
    }

    final WayPointMapActivity activity;
}
