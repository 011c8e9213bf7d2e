/*
 * Ties an SRTM3 elevation source to the app's layout log, so download failures and the source's
 * own messages appear there. When the layout is null, both are dropped.
 */
package com.cyratia.stracks;

import android.location.Location;

import app.geo.Srtm3ElevationSource;

import java.io.File;

final class Srtm3DownloadTask extends Srtm3ElevationSource
{
    final sTracksLayout layout;

    Srtm3DownloadTask(sTracksLayout layout, File directory, Location location, String baseUrl)
    {
        super(directory, location, baseUrl);
        this.layout = layout;
    }

    @Override
    protected final void onDownloadFailed()
    {
        if (layout != null) // a download the constructor started can fail before the field is set
            layout.logMessage("srtm3Matrix: srtm3: download failed.");
    }

    @Override
    protected final void log(String message)
    {
        if (layout != null)
            layout.logMessage(message);
    }
}
