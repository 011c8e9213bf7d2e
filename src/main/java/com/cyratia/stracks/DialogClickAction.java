/*
 * Applies a dialog's contents when its button is pressed, choosing the action by the mode fixed at
 * construction. The three untyped arguments are cast differently in each mode, so the creator must
 * pass the widgets and objects that mode expects, or the click ends in a ClassCastException. The
 * log-in and tile download cases only prepare state and then hand the work to DialogTask and
 * ActionTask. The other cases act on the owner at once.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cyratia.widgets.IntegerPicker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.dialog.ProgressDialogBuilder;
import app.geo.Waypoint;
import app.net.TracksClient;

/**
 * Dialog buttons that apply what the dialog holds, by mode: 0 log in (user, password, client),
 * 1 the three server hosts (radio groups), 2 the ANT+ device picked from the list (status view,
 * device type, devices), 3 download the tiles of the checked zoom levels (boxes, sizes, dialog),
 * 4 calibrate the barometer (altitude, waypoint name, "store waypoint" box).
 */
final class DialogClickAction implements DialogInterface.OnClickListener {
    public final int mode;
    final sTracksDialog owner;
    final Object arg1;
    final Object arg2;
    final Object arg3;

    DialogClickAction(sTracksDialog owner, Object arg1, Object arg2, Object arg3, int mode) {
        this.owner = owner;
        this.arg1 = arg1;
        this.arg2 = arg2;
        this.arg3 = arg3;
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0: {
            TracksClient client = (TracksClient) arg3;
            // The user name is trimmed and lowercased, so " Rider7 " is sent as "rider7"; the
            // password is kept exactly as typed.
            client.setUser(((EditText) arg1).getText().toString().trim().toLowerCase());
            client.setPassword(((EditText) arg2).getText().toString());
            new DialogTask(this, dialog).start();
            break;
        }
        case 1:
            // Each group's radio ids are its base plus the option index (1000, 3000, 4000), so a
            // checked id of 3001 picks backupHostOptions[1]. A button must be checked in each
            // group, because an empty group reports -1 and gives a negative index.
            owner.serverHost = sTracksRoot.serverHostOptions[((RadioGroup) arg1).getCheckedRadioButtonId() - 1000];
            owner.backupHost = sTracksRoot.backupHostOptions[((RadioGroup) arg2).getCheckedRadioButtonId() - 3000];
            owner.xServerHost = sTracksRoot.xServerHostOptions[((RadioGroup) arg3).getCheckedRadioButtonId() - 4000];
            // The config is saved once, after all three hosts are assigned.
            owner.saveConfig(true);
            break;
        case 2: {
            // which is the tapped row's position, used directly as an index into the device list.
            String device = (String) ((ArrayList) arg3).get(which);
            ((TextView) arg1).setText("Device " + device);
            owner.sendServiceCommand("ant_connect", (String) arg2, device);
            break;
        }
        case 3:
            // the download's progress: the zoom level and its tile count (ActionTask 5, UpdateRunnable 1 and 2)
            owner.zoomControl = new IntegerPicker(owner, null);
            // The picker and the progress dialog are replaced before ActionTask 5 starts, so the
            // task reports into fresh ones.
            owner.progressDialog = new ProgressDialogBuilder(owner);
            owner.progressDialog.setTitle(owner.download_tiles_title);
            new ActionTask(5, this).start();
            break;
        // Every mode other than 0 to 3 calibrates, not only mode 4.
        default:
            calibrate();
            break;
        }
    }

    final void calibrate() {
        // Text that is empty or not a number comes back as the -9999 sentinel, and a typed -9999
        // is treated the same way.
        float altitude = owner.parseFloatOrDefault(((EditText) arg1).getText(), -9999.0f);
        if (altitude == -9999.0f) {
            owner.showMessage("No altitude given.");
            return;
        }
        // The calibration is sent before the waypoint check, so it happens even when no waypoint
        // is stored; 412.37 is sent as 412.4.
        owner.sendServiceCommand("baro_calibrate", owner.formatLocalized("%.1f", altitude), null);

        Location location = owner.previousLocation;
        if (!((CheckBox) arg3).isChecked() || location == null)
            return;
        String name = ((EditText) arg2).getText().toString().trim();
        Date now = new Date();
        // The date and the time come from one Date, so they describe the same instant. The
        // waypoint's altitude is the typed value, not the altitude of the fix.
        Waypoint waypoint = new Waypoint(name, new SimpleDateFormat("yyyy-MM-dd").format(now),
                new SimpleDateFormat("HH:mm:ss").format(now), location.getLongitude(), location.getLatitude(), altitude);
        waypoint.save(new File(owner.waypointDir, name + ".wpt"));
        // The waypoints are read again so that the new file shows up.
        owner.readWayPoints();
    }
}
