/*
 * Handles the positive button of several dialogs, with mode selecting which one: sensor and
 * auto-lap settings, altitude and server settings, GPS file replay, or saving a waypoint. The
 * fields are generic and change meaning with the mode; payload is a SeekBar in mode 0, a
 * RadioGroup in mode 1, a file name in mode 2 and the dialog to dismiss in the waypoint case.
 * Settings modes write their values into sTracksConfig, restart location updates and then save the
 * config.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import app.net.TracksClient;
import com.cyratia.service.GpsService;
import app.dialog.DialogFragmentBuilder;
import app.geo.Waypoint;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

final class DialogButtonListener implements DialogInterface.OnClickListener {
    final TextView viewB;
    final TextView viewC;
    final TextView boxA;
    final View viewD;
    final Object payload;
    /**
     * The activity the dialog belongs to; modes 0 and 1 cast it to sTracksConfig, so those modes
     * need that subtype.
     */
    final sTracksDialog dialog;
    public final int mode;

    public DialogButtonListener(sTracksDialog dialog, TextView boxA, TextView viewB, TextView viewC, View viewD, Object payload, int mode) {
        this.mode = mode;
        this.dialog = dialog;
        this.boxA = boxA;
        this.viewB = viewB;
        this.viewC = viewC;
        this.viewD = viewD;
        this.payload = payload;
    }

    /**
     * Replay constructor with mode fixed at 2; note that the skip checkbox goes into boxA and the
     * start-time field into viewD.
     */
    public DialogButtonListener(sTracksDialog dialog, EditText speedText, EditText accuracyText, EditText startText, CheckBox skipBox, String fileName) {
        this.mode = 2;
        this.dialog = dialog;
        this.viewB = speedText;
        this.viewC = accuracyText;
        this.viewD = startText;
        this.boxA = skipBox;
        this.payload = fileName;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                sTracksConfig config = (sTracksConfig) this.dialog;
                config.sendServiceCommand("ant_reset_hrv", config.formatLocalized("%s", new Object[] { config.antHrDevice }), null);
                ((sTracksConfig) this.dialog).trackAutoStart = ((CheckBox) this.boxA).isChecked();
                ((sTracksConfig) this.dialog).autoLapMode = 0;
                if (((CheckBox) this.viewB).isChecked()) {
                    ((sTracksConfig) this.dialog).autoLapMode = 1;
                }
                if (((CheckBox) this.viewC).isChecked()) {
                    ((sTracksConfig) this.dialog).autoLapMode = 2;
                }
                ((sTracksConfig) this.dialog).lapAutoTime = ((SeekBar) this.viewD).getProgress();
                ((sTracksConfig) this.dialog).lapAutoDist = ((SeekBar) this.payload).getProgress();
                ((sTracksConfig) this.dialog).startLocationUpdates();
                ((sTracksConfig) this.dialog).saveConfig(true);
                return;
            }

            case 1: {
                ((sTracksConfig) this.dialog).useBarometerAltitude = ((CheckBox) this.boxA).isChecked();
                ((sTracksConfig) this.dialog).useSrtm3Altitude = ((CheckBox) this.viewB).isChecked();
                // sourceMode 2 needs both a heart-rate sensor and the barometer option; otherwise
                // SRTM3 gives 1, and with neither it is 0.
                if (((sTracksConfig) this.dialog).heartrateSensor != null && ((sTracksConfig) this.dialog).useBarometerAltitude) {
                    ((sTracksConfig) this.dialog).sourceMode = 2;
                }
                else if (((sTracksConfig) this.dialog).useSrtm3Altitude) {
                    ((sTracksConfig) this.dialog).sourceMode = 1;
                }
                else {
                    ((sTracksConfig) this.dialog).sourceMode = 0;
                }
                ((sTracksConfig) this.dialog).ascentEps = this.dialog.parseFloatOrDefault(((EditText) this.viewC).getText(), ((sTracksConfig) this.dialog).ascentEps);
                ((sTracksConfig) this.dialog).trackStats.setScale(((sTracksConfig) this.dialog).ascentEps);
                ((sTracksConfig) this.dialog).srtm3CalibrationDist = this.dialog.parseFloatOrDefault(((EditText) this.viewD).getText(), ((sTracksConfig) this.dialog).srtm3CalibrationDist);
                // radio button ids start at 3000
                final int n2 = ((RadioGroup) this.payload).getCheckedRadioButtonId() - 3000;
                ((sTracksConfig) this.dialog).showMessage(((sTracksConfig) this.dialog).xServerHost = sTracksRoot.xServerHostOptions[n2]);
                // This mode dismisses the dialog itself before restarting updates and saving.
                dialogInterface.dismiss();
                ((sTracksConfig) this.dialog).startLocationUpdates();
                ((sTracksConfig) this.dialog).saveConfig(true);
                return;
            }

            case 2: {
                // Fallbacks for empty or invalid text: speed 1.0, accuracy 5.0, start 0.
                final float parsedF4 = this.dialog.parseFloatOrDefault(((EditText) this.viewB).getText(), 1.0f);
                final float parsedF5 = this.dialog.parseFloatOrDefault(((EditText) this.viewC).getText(), 5.0f);
                final int simTime = this.dialog.parseIntOrDefault(((EditText) this.viewD).getText(), 0);
                final boolean fastReplay = ((CheckBox) this.boxA).isChecked();
                this.dialog.logMessage("play: file = " + (String) this.payload + "  speed = " + parsedF4);
                final sTracksDialog playGpsFile = this.dialog;
                // The replay parameters go to GpsService as "play" command extras, so the service
                // does the replay, not this activity.
                final Intent intent = new Intent(playGpsFile.activityRef, GpsService.class);
                intent.putExtra("cmd", "play");
                intent.putExtra("skip", fastReplay);
                intent.putExtra("file", (String) this.payload);
                intent.putExtra("speed", parsedF4);
                intent.putExtra("start", simTime);
                intent.putExtra("accuracy", parsedF5);
                playGpsFile.startService(intent);
                return;
            }

            default: {
                // The name field also becomes the file name, so "Peak" is saved as Peak.wpt in
                // waypointDir.
                String s = ((EditText) this.boxA).getText().toString();
                // viewB holds the longitude and viewC the latitude; unparsable text becomes 0.0.
                float parsedF = this.dialog.parseFloatOrDefault(((EditText) this.viewB).getText(), 0.0f);
                float parsedF2 = this.dialog.parseFloatOrDefault(((EditText) this.viewC).getText(), 0.0f);
                float parsedF3 = this.dialog.parseFloatOrDefault(((EditText) this.viewD).getText(), 0.0f);

                // An altitude of zero or less, including empty or invalid text, only shows a
                // German prompt asking for a height and leaves the dialog open.
                if (parsedF3 <= 0.0) {
                    this.dialog.showMessage("Bitte eine H\u00f6he angeben.");
                } else {
                    final Location location = new Location("gps");
                    location.setLatitude((double) parsedF2);
                    location.setLongitude((double) parsedF);
                    location.setAltitude((double) parsedF3);
                    sTracksDialog owner = this.dialog;
                    // Date and time strings are taken from the current moment and saved with the
                    // waypoint.
                    Date time = new GregorianCalendar().getTime();
                    String date = androidx.core.widget.d_2.q("yyyy-MM-dd", time);
                    String clock = androidx.core.widget.d_2.q("HH:mm:ss", time);
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();
                    double altitude = location.getAltitude();
                    Waypoint waypoint = new Waypoint(s, date, clock, longitude, latitude, altitude);
                    final File waypointFile = new File(owner.waypointDir, androidx.core.widget.d_2.o(s, ".wpt"));
                    waypoint.save(waypointFile);
                    // The waypoint is uploaded in a BackgroundTask2 only when a user name is set;
                    // the local file is written either way.
                    if (!owner.userName.equals("")) {
                        TracksClient tracksClient = new TracksClient(owner, owner.appVersion);
                        tracksClient.setHost(owner.serverHost);
                        tracksClient.setPort(9667);
                        tracksClient.setTimeout(owner.requestTimeout);
                        tracksClient.setUser(owner.userName);
                        tracksClient.setPassword(owner.password);
                        new BackgroundTask2(owner, tracksClient, waypointFile, 1).start();
                    }

                    // A waypoint named exactly "Home" becomes the target location and is not added
                    // to the export writer's waypoint list.
                    if (s.equals("Home")) {
                        this.dialog.targetLocation = location;
                        this.dialog.exportWriter.setTargetLocation(location);
                    } else {
                        this.dialog.exportWriter.addWaypoint(waypoint.getName(), waypoint.getLocation(), true);
                    }
                    this.dialog.mapView.postInvalidate();
                    ((DialogFragmentBuilder) this.payload).dismiss();
                }
                return;
            }
        }
    }
}
