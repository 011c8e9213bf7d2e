/*
 * On confirmation, reads the dialog's format choice, name and label text and passes them, trimmed,
 * to the activity's uploadFile.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioGroup;

import java.io.File;

    final class ExportDialogListener implements DialogInterface.OnClickListener {

        final TrackListActivity activity;
        final RadioGroup formatGroup;
        final EditText nameInput;
        final EditText labelInput;
        final File file;
        /**
         * Set only to false in the constructor, so every call passes false.
         */
        final boolean flag;

        ExportDialogListener(TrackListActivity activity, RadioGroup formatGroup, EditText nameInput, EditText labelInput, File file) {
            this.activity = activity;
            this.formatGroup = formatGroup;
            this.nameInput = nameInput;
            this.labelInput = labelInput;
            this.file = file;
            flag = false;
        }

        @Override
        public void onClick(DialogInterface d, int id) {
            // Only the radio button with id 1000 yields "fit"; any other id, including -1 when
            // nothing is checked, yields "gpx".
            String fmt = (formatGroup.getCheckedRadioButtonId() == 1000) ? "fit" : "gpx";
            String message = nameInput.getText().toString().trim();
            String tags = labelInput.getText().toString().trim();
            activity.uploadFile(file, message, tags, fmt, flag);
        }

    }
