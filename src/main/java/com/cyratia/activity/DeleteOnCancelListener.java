/*
 * Handles cancelling a track dialog. When a tag was supplied, the given file is deleted and the
 * activity's selected track is cleared. In every case the track list is reloaded from the start
 * and the dialog is dismissed.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

import java.io.File;

final class DeleteOnCancelListener implements DialogInterface.OnCancelListener {

    @Override
    public final void onCancel(DialogInterface dialog) {
        // A null tag cancels without touching the file. The list reload still runs, so the screen
        // reflects any deletion done here.
        if (tag != null) {
            file.delete();
            activity.selectedTrack = null;
        }
        activity.loadList(0, false);
        this.dialog.dismiss();
    }

    DeleteOnCancelListener(TrackListActivity activity, String tag, File file, DialogFragmentBuilder dialog) {
        this.activity = activity;
        this.tag = tag;
        this.file = file;
        this.dialog = dialog;
    }

    final TrackListActivity activity;

    final String tag;

    final File file;

    final DialogFragmentBuilder dialog;
}
