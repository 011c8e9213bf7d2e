/*
 * On cancel, deletes the file when deleteOnCancel is set, then dismisses the dialog in either
 * case.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

import java.io.File;

    final class CancelDeleteListener implements DialogInterface.OnCancelListener {

        final boolean deleteOnCancel;
        final File file;
        final DialogFragmentBuilder dialog;

        CancelDeleteListener(boolean deleteOnCancel, File file, DialogFragmentBuilder dialog) {
            this.deleteOnCancel = deleteOnCancel;
            this.file = file;
            this.dialog = dialog;
        }

        @Override
        public void onCancel(DialogInterface d) {
            if (deleteOnCancel) {
                // The boolean result of delete is ignored, so dismissal follows whether or not the
                // file was removed.
                file.delete();
            }
            dialog.dismiss();
        }

    }
