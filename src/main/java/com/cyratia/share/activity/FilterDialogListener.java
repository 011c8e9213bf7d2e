/*
 * Takes the text typed into a dialog's EditText, lowercases it and hands it to the file viewer.
 * Mode 0 stores it as the filter and calls applyFilter; any other mode stores it as searchText and
 * calls search.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

final class FilterDialogListener
        implements DialogInterface.OnClickListener {

    final FileViewerActivity activity;
    final EditText input;
    public final int mode;

    public FilterDialogListener(
            FileViewerActivity activity, EditText input, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0: {
                // toLowerCase uses the default locale.
                activity.filter = input.getText().toString().toLowerCase();
                activity.applyFilter();

                break;
            }

            default: {
                activity.searchText = input.getText().toString().toLowerCase();
                activity.search();
            }

        }
    }

}
