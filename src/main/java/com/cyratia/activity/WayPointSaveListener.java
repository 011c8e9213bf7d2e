/*
 * Saves a waypoint typed into a dialog to a file when its button is clicked. Name, latitude,
 * longitude and height are read from the edit fields, checked and stamped with the current date
 * and time. The waypoint is then written with Waypoint.save before the dialog is dismissed.
 * Invalid input posts a status message instead.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.DialogFragmentBuilder;
import app.geo.Waypoint;

import java.io.File;
import java.util.Date;
import java.util.GregorianCalendar;

final class WayPointSaveListener implements DialogInterface.OnClickListener
{
    final WayPointListActivity activity;
    final EditText nameField;
    final EditText latField;
    final EditText lonField;
    final EditText heightField;
    final File file;
    final DialogFragmentBuilder dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        String name = this.nameField.getText().toString();
        float latitude;
        float longitude;
        float height;
        // All three numbers must parse. One bad field, such as an empty height, posts a status and
        // returns without saving or dismissing.
        try
        {
            latitude = Float.parseFloat(this.latField.getText().toString());
            longitude = Float.parseFloat(this.lonField.getText().toString());
            height = Float.parseFloat(this.heightField.getText().toString());
        }
        catch (NumberFormatException e)
        {
            WayPointListActivity.postStatus(this.activity, "Bitte g\u00fcltige Zahlen angeben.");
            return;
        }
        // Height must be strictly positive, so 0 and negative heights are rejected without saving
        // or a dismiss call.
        if (height <= 0.0F)
        {
            WayPointListActivity.postStatus(this.activity, "Bitte eine H\u00f6he angeben.");
        }
        else
        {
            // Date and time come from the same Date, so they describe one instant.
            Date now = (new GregorianCalendar()).getTime();
            String date = androidx.core.widget.d_2.q("yyyy-MM-dd", now);
            String time = androidx.core.widget.d_2.q("HH:mm:ss", now);
            // Coordinates were parsed as float, so digits beyond about seven significant figures
            // are already rounded before widening to double.
            Waypoint waypoint = new Waypoint(name, date, time, (double)latitude, (double)longitude, (double)height);
            WayPointListActivity.postStatus(this.activity, androidx.core.widget.d_2.s("write: ").append(this.file.getName()).toString());
            waypoint.save(this.file);
            this.dialog.dismiss();
        }
    }

    WayPointSaveListener(WayPointListActivity activity, EditText nameField, EditText latField, EditText lonField, EditText heightField, File file, DialogFragmentBuilder dialog)
    {
        this.activity = activity;
        this.nameField = nameField;
        this.latField = latField;
        this.lonField = lonField;
        this.heightField = heightField;
        this.file = file;
        this.dialog = dialog;
    }
}
