package com.cyratia.activity;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.CheckBox;

import com.cyratia.widgets.IntegerPicker;

import fit.TrackReader;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Applies the track-cleanup filter dialog. Every track file except the current one is tested
 * against the checked criteria, and matches are gathered into one list. That list goes to the
 * activity's multi-track dialog, which moves the files to the trash or, when already inside the
 * trash, deletes them permanently.
 */
final class TrackFilterClickListener implements DialogInterface.OnClickListener {

    @Override
    public final void onClick(DialogInterface dlg, int which) {
        // The size picker is read in kilobytes, so 50 becomes 51,200 bytes. The duration value is
        // multiplied by 1000.
        int maxsize = sizePicker.getValue() * 1024;
        int maxduration = durationPicker.getValue() * 1000;
        // Days to milliseconds in long arithmetic: 7 days gives 604,800,000.
        long maxage_ms = agePicker.getValue() * 86400000L;

        ArrayList<File> del = new ArrayList<File>();
        for (int i = 0; i < activity.trackFiles.size(); i++) {
            File file = (File) activity.trackFiles.get(i);
            String trackName = file.getName();
            // The track currently in use is never offered for removal.
            if (!trackName.equals(activity.currentTrackName)) {
                // This box matches every remaining file without further tests.
                if (sizeBox.isChecked()) {
                    del.add(file);
                }
                else if (sizeLimitBox.isChecked() && file.length() < maxsize) {
                    del.add(file);
                }
                else {
                    // Kind 2 routes parse errors to this listener's activity log. Parsing runs for
                    // every file not matched by the size tests, even when neither later box is
                    // checked.
                    StatusForwardTask task = new StatusForwardTask(this, file, 2);
                    TrackReader reader = task;
                    reader.parseAll();

                    // Duration is tested before age, so each file is added at most once.
                    if (durationBox.isChecked() && (task.getLastTemperature() < maxduration))
                        del.add(file);
                    else if (ageBox.isChecked()) {
                        // Age is measured from the first point's timestamp to now. Example: a
                        // track first stamped 10 days ago exceeds a 7-day limit and matches.
                        Location first = reader.getFirstPoint();
                        Date time = new Date(first.getTime());
                        GregorianCalendar now = new GregorianCalendar();
                        Date now_date = now.getTime();
                        long passed_loc = now_date.getTime() - time.getTime();
                        if (passed_loc > maxage_ms)
                            del.add(file);
                    }
                }
            }
        }

        if (del.size() > 0) {
            File trash = activity.trashFolder;
            // Folders are compared by reference. Outside the trash, matches go to the trash under
            // the delete label; inside it, a null destination with the permanent-delete label is
            // used.
            if (activity.currentFolder != trash) {
                File trash2 = activity.trashFolder;
                activity.showMultiTrackDialog(del, trash2, activity.deleteLabel);
            }
            else {
                activity.showMultiTrackDialog(del, null, activity.deletePermanentlyLabel);
            }
        }
        // Dismisses the filter dialog whether or not anything matched.
        dlg.dismiss();
    }

    TrackFilterClickListener(TrackListActivity activity, IntegerPicker sizePickerA,
                             IntegerPicker durPickerA, IntegerPicker ageA, CheckBox sizeA,
                             CheckBox sizeLimitBoxA, CheckBox durA, CheckBox ageBoxA) {
        this.activity = activity;
        this.sizePicker = sizePickerA;
        this.durationPicker = durPickerA;
        this.agePicker = ageA;
        this.sizeBox = sizeA;
        this.sizeLimitBox = sizeLimitBoxA;
        this.durationBox = durA;
        this.ageBox = ageBoxA;
    }

    final TrackListActivity activity;

    final IntegerPicker sizePicker;

    final IntegerPicker durationPicker;

    final IntegerPicker agePicker;

    final CheckBox sizeBox;

    final CheckBox sizeLimitBox;

    final CheckBox durationBox;

    final CheckBox ageBox;
}
