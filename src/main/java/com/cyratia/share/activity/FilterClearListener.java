/*
 * Clears text state in the file viewer from a dialog button. Mode 0 drops the filter and reapplies
 * it, and any other mode clears the search.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

final class FilterClearListener
        implements DialogInterface.OnClickListener {

    final FileViewerActivity activity;
    public final int mode;

    public FilterClearListener(FileViewerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0: {
                activity.filter = null;
                activity.applyFilter();
                break;
            }

            default: {
                activity.searchText = "";
                // The value -1 matches no row, so after the refresh TextLineAdapter paints every
                // line white.
                activity.matchIndex = -1;

                activity.adapter.notifyDataSetChanged();
            }

        }
    }

}
