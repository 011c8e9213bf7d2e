package com.cyratia.stracks;

import app.dialog.ProgressDialogBuilder;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import java.io.File;

/**
 * The buttons of the main screen's small dialogs, by code: 0 dismiss, 3 finish the track,
 * 4 cancel the upload, 5 exit, 6 lock the display, 7 location settings, 8 cancel the tile
 * download, 9 cancel the calibration, 10 start recording, 11 developer menu item, 12/13 home
 * position hint, 14 battery saver settings, 15 location disclosure, 16 ANT+ notice.
 */
final class DialogButtonListener3 implements DialogInterface.OnClickListener {
    public final int code;
    final sTracksDialog owner;

    DialogButtonListener3(sTracksDialog owner, int code) {
        this.owner = owner;
        this.code = code;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (code) {
        case 3:
            owner.finishTrack(sTracksTrack.NO_UPLOAD, "", "");
            break;
        case 5:
            owner.finishedByUser = true;
            if (owner.isDataServiceRunning())
                owner.sendServiceCommand("exit", "", null);
            owner.finish();
            break;
        case 6:
            owner.displayLocked = true;
            owner.pagerLocked.setEnabled(false);
            owner.showMessage("Display locked.");
            break;
        case 7:
            owner.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 9005);
            break;
        case 8:
            // the map loads its own tiles again
            owner.startLocationUpdates();
            break;
        case 10:
            owner.startRecording2();
            break;
        case 11:
            developerItem(which);
            break;
        case 12:
            new ActionTask(7, this).start();
            break;
        case 14:
            owner.startActivity(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS));
            break;
        case 15:
            owner.permissionHelper.request();
            break;
        default:
            // 0, 4, 9, 13, 16: the dialog only closes
            break;
        }
        if (dialog != null)
            dialog.dismiss();
    }

    // "Server Settings", "Style Settings", "Expert Settings", "Splash Screen", "Crash",
    // "Crash Report", "Activity Log", "Service Log", "Permissions", "Update"
    final void developerItem(int item) {
        switch (item) {
        case 0: owner.updateCharts(); break;
        case 1: owner.updateDisplay(); break;
        case 2: owner.updateStatistics(); break;
        case 3:
            owner.homePage.setVisibility(View.VISIBLE);
            owner.startProgressAnimation(1800, null);
            break;
        case 4: {
            // the service crashes (a crash report follows), then the app ends
            ProgressDialogBuilder progress = new ProgressDialogBuilder(owner);
            progress.setTitle("Crash");
            progress.displayDialogNormal();
            new BackgroundTask3(owner, progress, 0).start();
            break;
        }
        case 5: owner.openFileViewer(owner.crashLogFile); break;
        case 6: owner.openFileViewer(owner.logFile); break;
        case 7: owner.openFileViewer(new File(owner.logDir, "service_log.txt")); break;
        case 8: owner.showLocationDisclosure(true); break;
        default: new ActionTask(6, this).start(); break;
        }
    }
}
