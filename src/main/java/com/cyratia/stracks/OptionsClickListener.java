/*
 * Applies the choices made in several settings dialogs when a button or list item is clicked,
 * chosen by kind. view and extra hold the dialog's widgets or values and are cast to the types
 * each branch expects. Kinds 0 and 1 write style and unit settings to sTracksConfig, then restart
 * location updates and save. Kind 2 copies a list choice into a text field, kind 3 starts indoor
 * recording, and any other kind launches the camera for a waypoint photo.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.core.content.FileProvider;

import app.dialog.DialogFragmentBuilder;

import java.io.File;

final class OptionsClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    final sTracksDialog dialog;
    final View view;
    final Object extra;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
        // Checked ids map to values by subtracting the offset, so id 3002 gives dialogStyle 2.
        case 0: {
            // radio button ids are offset by 3000 (theme) and 4000 (size)
            ((sTracksConfig)this.dialog).dialogStyle = ((RadioGroup)this.view).getCheckedRadioButtonId() - 3000;
            ((sTracksConfig)this.dialog).menuStyle = ((RadioGroup)this.extra).getCheckedRadioButtonId() - 4000;
            // The style is also copied to the static DialogFragmentBuilder.defaultStyle, so it
            // applies beyond this config object.
            DialogFragmentBuilder.defaultStyle = ((sTracksConfig)this.dialog).dialogStyle;
            ((sTracksConfig)this.dialog).startLocationUpdates();
            ((sTracksConfig)this.dialog).saveConfig(true);
            ((sTracksConfig)this.dialog).checkPermissions();
            return;
        }
        // Unit radio ids start at 2000. Unit 0 sets every factor to 1.0. Any other unit uses
        // 0.621371192 for kilometres to miles and 3.280839895 for metres to feet, so 10 times the
        // first gives about 6.21. Speed uses the mile factor twice, and elevation uses feet with a
        // secondary factor of 1.0.
        case 1: {
            ((sTracksConfig)this.dialog).distanceUnit = ((RadioGroup)this.view).getCheckedRadioButtonId() - 2000;
            if (((sTracksConfig)this.dialog).distanceUnit == 0) {
                ((sTracksConfig)this.dialog).distanceFactor.setFactor(1.0);
                ((sTracksConfig)this.dialog).distanceFactor.setSecondaryFactor(1.0);
                ((sTracksConfig)this.dialog).speedUnit.setFactor(1.0);
                ((sTracksConfig)this.dialog).speedUnit.setSecondaryFactor(1.0);
                ((sTracksConfig)this.dialog).elevationUnit.setFactor(1.0);
                ((sTracksConfig)this.dialog).elevationUnit.setSecondaryFactor(1.0);
            } else {
                ((sTracksConfig)this.dialog).distanceFactor.setFactor(0.621371192);
                ((sTracksConfig)this.dialog).distanceFactor.setSecondaryFactor(3.280839895);
                ((sTracksConfig)this.dialog).speedUnit.setFactor(0.621371192);
                ((sTracksConfig)this.dialog).speedUnit.setSecondaryFactor(0.621371192);
                ((sTracksConfig)this.dialog).elevationUnit.setFactor(3.280839895);
                ((sTracksConfig)this.dialog).elevationUnit.setSecondaryFactor(1.0);
            }
            ((sTracksConfig)this.dialog).useMetricUnits = ((CheckBox)this.extra).isChecked();
            ((sTracksConfig)this.dialog).startLocationUpdates();
            ((sTracksConfig)this.dialog).saveConfig(true);
            return;
        }
        // which is the tapped list index, so extra must be the same String array that backs the
        // list.
        case 2: {
            ((EditText)this.view).setText(((String[])this.extra)[which]);
            dialogInterface.dismiss();
            return;
        }
        // Kind 3 turns GPS off, then takes an indoor speed of 0 when radio id 1 is checked;
        // otherwise it parses the text field, passing the current speed as the default.
        case 3: {
            this.dialog.sendServiceCommand("gps", "disable", null);
            if (((RadioGroup)this.view).getCheckedRadioButtonId() == 1) {
                this.dialog.indoorSpeed = 0.0f;
            } else {
                this.dialog.indoorSpeed = this.dialog.parseFloatOrDefault(((EditText)this.extra).getText(), this.dialog.indoorSpeed);
            }
            // Sensor mode, pending location and request count are reset before startRecording2 is
            // called.
            this.dialog.sensorMode = 1;
            this.dialog.pendingLocation = null;
            this.dialog.requestCount = 1;
            this.dialog.startRecording2();
            dialogInterface.dismiss();
            return;
        }
        }
        // Any other kind captures a photo into waypoint.jpg in photoDir, exposed through a
        // FileProvider URI whose authority is appPackage.
        this.dialog.logMessage("Start Camera");
        ((EditText)this.view).getText().toString();
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
        File file = new File(this.dialog.photoDir, "waypoint.jpg");
        intent.putExtra("output", FileProvider.getUriForFile(this.dialog.activityRef, this.dialog.appPackage, file));
        // Flag 1 is Intent.FLAG_GRANT_READ_URI_PERMISSION, which grants read access to the URI;
        // the result returns with request code 9000, and the builder in extra is dismissed
        // afterwards.
        intent.addFlags(1);
        this.dialog.startActivityForResult(intent, 9000);
        ((DialogFragmentBuilder)this.extra).dismiss();
    }

    public OptionsClickListener(sTracksDialog dialog, View view, Object extra, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.view = view;
        this.extra = extra;
    }
}
