/*
 * Confirm handler of the export dialog. It reads the chosen action and format from two radio
 * groups, then sets up and shows a progress dialog that cannot be cancelled. Finally it starts an
 * ExportTask of kind 0, which does the export on a background thread. The fields carry everything
 * that task reads: the source and output files, the names for the label, and the dialog it
 * dismisses.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.RadioGroup;

import java.io.File;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;

final class ExportClickListener implements DialogInterface.OnClickListener
{
    final TrackListActivity activity;
    final RadioGroup optionGroup;
    final RadioGroup formatGroup;
    final ProgressDialogBuilder progressDialog;
    final String fitName;
    final String gpxName;
    final File fitFile;
    final File gpxFile;
    final File genericFile;
    final DialogFragmentBuilder alertDialog;

    ExportClickListener(TrackListActivity activity2, RadioGroup radioGroup1, RadioGroup radioGroup2, ProgressDialogBuilder progressDialog, String string, String string2, File file, File file2, File file3, DialogFragmentBuilder alertDialog)
    {
    	this.activity = activity2;
    	this.optionGroup = radioGroup1;
    	this.formatGroup = radioGroup2;
    	this.progressDialog = progressDialog;
    	this.fitName = string;
    	this.gpxName = string2;
    	this.fitFile = file;
    	this.gpxFile = file2;
    	this.genericFile = file3;
    	this.alertDialog = alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        // getCheckedRadioButtonId gives the checked button's id, or -1 if none is checked; the ids
        // are compared with fixed values here and in ExportTask, so the buttons must use those
        // ids.
        int action = optionGroup.getCheckedRadioButtonId();
        int format = formatGroup.getCheckedRadioButtonId();
        progressDialog.setProgressStyle(this.activity.progressStyle);
        // Only format 9001 gets the FIT title and name; any other id, including -1, is titled and
        // labelled as GPX.
        if (format == 9001)
        {
            progressDialog.setTitle("FIT Export");
            progressDialog.setLabel(fitName);
        }
        else
        {
            progressDialog.setTitle("GPX Export");
            progressDialog.setLabel(gpxName);
        }
        progressDialog.setCancelable(false);
        progressDialog.setProgressFormat("%d / %d");
        progressDialog.setProgressDrawable(this.activity.localIcon);
        progressDialog.displayDialogNormal();
        // Argument order matters: format goes into the task's progress field, action into its
        // action field, and kind 0 selects the export branch.
        new ExportTask(format, action, 0, this).start();
    }
}
