package com.cyratia.activity;

import fit.TrackReader;

import java.io.File;

/**
 * A track reader that sends its parse error messages to the log of the activity held by its owner.
 * The kind value picks the owner's type: 0 is FitTrackImporter, 1 is SaveTrackDialogListener, 2 is
 * TrackFilterClickListener, and anything else is TrackDownloadTask.
 */
final class StatusForwardTask extends TrackReader {

    public StatusForwardTask(Object actionListener, File file, int type) {
        super(file);
        this.kind = type;
        this.owner = actionListener;
    }

    @Override
    public final void onError(String message) {
        // The owner is cast by kind, so a kind that does not match the owner's type throws
        // ClassCastException when an error is reported.
        switch (kind) {
            default:
                ((TrackDownloadTask) owner).activity.log(message);
                break;
            case 2:
                ((TrackFilterClickListener) owner).activity.log(message);
                break;
            case 1:
                ((SaveTrackDialogListener) owner).activity.log(message);
                break;
            case 0:
                ((FitTrackImporter) owner).activity.log(message);
                break;
        }
    }

    public final int kind;

    final Object owner;
}
