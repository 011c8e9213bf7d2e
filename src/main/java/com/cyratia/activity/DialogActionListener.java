/*
 * Click listener whose action, and the types expected in first and second, depend on mode; a
 * mismatched cast throws ClassCastException. Mode 0 reads a service name and a file name, mode 1 a
 * target directory and a file, and any other mode a file and a dialog builder.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

import java.io.File;

    final class DialogActionListener implements DialogInterface.OnClickListener {

        public final int mode;
        final TrackListActivity activity;
        final Object first;
        final Object second;

        public DialogActionListener(TrackListActivity activity, Object first, Object second, int mode) {
            this.mode = mode;
            this.activity = activity;
            this.first = first;
            this.second = second;
        }

        @Override
        public void onClick(DialogInterface d, int id) {
            switch (mode) {
                case 0:
                    // Only the exact string "Strava" takes this branch; checkStravaLogin(true)
                    // must pass and the id lookup must return non-null before TrackTaskRunner
                    // starts.
                    if (((String) first).equals("Strava")) {
                        String fileName = (String) second;
                        if (activity.checkStravaLogin(true)) {
                            activity.refreshView(true);
                            String id1 = activity.findStravaId(fileName);
                            if (id1 != null) {
                                new TrackTaskRunner(activity, id1, 0).start();
                            }
                        }
                    } else {
                        new ActivityBackgroundTask(0, this).start();
                    }
                    break;
                case 1:
                    File dir = (File) first;
                    // A null directory means the file is deleted instead of moved; the list
                    // reloads in both cases.
                    if (dir == null) {
                        ((File) second).delete();
                    } else {
                        activity.moveFile((File) second, dir);
                    }
                    activity.loadList(0, false);
                    break;
                default:
                    activity.editTrackDetails((File) first, null);
                    ((DialogFragmentBuilder) second).dismiss();
                    break;
            }
        }

    }
