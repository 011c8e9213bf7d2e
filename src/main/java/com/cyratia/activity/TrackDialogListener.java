/*
 * Completes one of two dialogs. Mode 0 is built from the track list and hands a chosen track to
 * the caller as a course. Mode 1 is built from the waypoint list and deletes a waypoint file. The
 * input field holds the name EditText in mode 0 and a String in mode 1. Each branch casts activity
 * and input to the types its own constructor took, so a listener only works with the activity it
 * was built for.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.core.widget.d_2;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import app.dialog.DialogFragmentBuilder;

final class TrackDialogListener implements DialogInterface.OnClickListener
{
    final int mode;
    final Activity activity;
    final File file;
    final Object input;
    final DialogFragmentBuilder dialog;
    final CheckBox checkBox;

    public TrackDialogListener(TrackListActivity al, File f, EditText e, DialogFragmentBuilder d, CheckBox b)
    {
        super();

        mode = 0;
        activity = al;
        file = f;
        input = e;
        dialog = d;
        checkBox = b;
    }

    public TrackDialogListener(WayPointListActivity al, File f, DialogFragmentBuilder d, CheckBox b, String s)
    {
        super();

        mode = 1;
        activity = al;
        file = f;
        dialog = d;
        checkBox = b;
        input = s;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch(mode)
        {
        case 0:
            File f = file;
            // Outside courses mode the track is first copied into the courses folder under the
            // entered name. In courses mode the existing file is returned as it is.
            if(!((TrackListActivity)activity).coursesMode)
            {
                String s = ((EditText)input).getText().toString();
                String fname = d_2.o(s, ".trk");
                f = new File(((TrackListActivity)activity).coursesFolder, fname);

                // copy the track, replacing its first line by the entered name
                try
                {
                    BufferedReader reader = new BufferedReader(new FileReader(file));
                    BufferedWriter writer = new BufferedWriter(new FileWriter(f, false));
                    String header = reader.readLine();
                    // The copy's header line becomes "T" followed by the entered name, and every
                    // later line is copied unchanged.
                    writer.write(s != null ? "T" + s : header);
                    writer.newLine();
                    while(true)
                    {
                        String line = reader.readLine();
                        if(line == null)
                            break;
                        writer.write(line);
                        writer.newLine();
                    }
                    reader.close();
                    writer.close();
                } catch(Exception ex)
                {
                    // When the copy fails, the partial target is removed and the dialog closes
                    // without setting a result, so the activity stays open.
                    f.delete();
                    this.dialog.dismiss();
                    return;
                }
            }

            this.dialog.dismiss();

            Intent answerIntent = new Intent();
            answerIntent.putExtra("extra_file_path", f.getAbsolutePath());
            // extra_course is 2 when the box is ticked and 1 otherwise. The -1 passed to setResult
            // below is the value of RESULT_OK.
            if(checkBox.isChecked())
            {
                answerIntent.putExtra("extra_course", 2);
            } else
            {
                answerIntent.putExtra("extra_course", 1);
            }
            ((TrackListActivity)activity).log(d_2.s("EXTRA_COURSE: ").append(f.getAbsolutePath()).toString());
            ((TrackListActivity)activity).setResult(-1, answerIntent);
            ((TrackListActivity)activity).finish();
            break;

        default:
            file.delete();
            ((WayPointListActivity)activity).waypointFiles.remove(file);
            ((WayPointListActivity)activity).waypointAdapter.notifyDataSetChanged();
            ((WayPointListActivity)activity).reloadWaypointList();
            this.dialog.dismiss();

            // A ticked box starts a further background task with code 2, after the dialog is
            // already dismissed.
            if(checkBox.isChecked())
                (new ActivityBackgroundTask(2, this)).start();
            break;
        }
    }
}
