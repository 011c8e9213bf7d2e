/*
 * A click on the UI thread takes the last position and the checked host. It then starts a new copy
 * of the listener, whose execute runs on its own thread and downloads the one-degree SRTM3 tile
 * that holds that position.
 */
package com.cyratia.stracks;

import android.location.Location;
import android.view.View;
import android.widget.RadioGroup;

import java.io.File;

import app.dialog.DialogFragmentBuilder;
import task.BackgroundTask;

/**
 * The altitude dialog's "Download" button: loads the SRTM3 tile around the current position
 * from the exchange host checked in the dialog (radio ids 3000 + host index).
 */
final class HostUpdateListener extends BackgroundTask implements View.OnClickListener {
    public final int kind;
    final sTracksConfig config;
    final RadioGroup hosts;
    final DialogFragmentBuilder dialog;
    Location location;
    String host;

    HostUpdateListener(sTracksConfig config, RadioGroup hosts, DialogFragmentBuilder dialog, int kind) {
        this.config = config;
        this.hosts = hosts;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        location = config.previousLocation;
        if (location == null) {
            config.showMessage("No position yet.");
            return;
        }
        // The radio ids are 3000 plus the option index, so id 3002 picks xServerHostOptions[2].
        host = sTracksRoot.xServerHostOptions[hosts.getCheckedRadioButtonId() - 3000];
        // Each click gets a new object because BackgroundTask makes its thread only once per
        // object, and a started thread cannot be started again.
        new HostUpdateListener(config, hosts, dialog, kind).startFor(location, host);
    }

    final void startFor(Location location, String host) {
        this.location = location;
        this.host = host;
        start();
    }

    @Override
    public final void execute() {
        // Flooring names the tile by its south-west corner: latitude -33.4 and longitude 151.2
        // give S34E151.hgt.zip, and longitude 7.6 gives E007.
        int lat = (int) Math.floor(location.getLatitude());
        int lon = (int) Math.floor(location.getLongitude());
        String name = config.formatLocalized("%s%02d%s%03d.hgt.zip", lat >= 0 ? "N" : "S", Math.abs(lat), lon >= 0 ? "E" : "W", Math.abs(lon));
        Srtm3DownloadTask source = new Srtm3DownloadTask((sTracksLayout) config, config.srtmDir, location, host + "/local/data/SRTM3/all");
        boolean done = source.download(new File(config.srtmDir, name), null);
        config.showMessage(name + (done ? " loaded." : ": download failed."));
    }
}
