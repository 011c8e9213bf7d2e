/*
 * Background upload of track files through the server client, followed by closing the progress
 * dialog and either finishing the activity or reloading the list. The upload only runs for a
 * non-empty array and after checkSTracksLogin(true) passes; batchUpload chooses one batch call or
 * the per-file call.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialogBuilder;
import task.BackgroundTask;

import java.io.File;

    final class UploadTask extends BackgroundTask {

        final TrackListActivity activity;
        final File[] files;
        final ProgressDialogBuilder progress;
        final boolean finishAfter;
        final boolean openAfter;

        UploadTask(TrackListActivity activity, File[] files, ProgressDialogBuilder progress, boolean finishAfter, boolean openAfter) {
            this.activity = activity;
            this.files = files;
            this.progress = progress;
            this.finishAfter = finishAfter;
            this.openAfter = openAfter;
        }

        @Override
        public void execute() {
            if (files.length != 0) {
                activity.log("stracks_upload: format = trk");
                if (activity.checkSTracksLogin(true)) {
                    DownloadProgressListener listener = new DownloadProgressListener(activity, progress, 0);
                    activity.serverClient.setProgressListener(listener);
                    // A non-zero client status skips the upload and logs the client's error
                    // message.
                    if (activity.serverClient.getStatus() != 0) {
                        activity.log(activity.serverClient.getErrorMessage());
                    } else if (activity.batchUpload) {
                        activity.serverClient.uploadBatch(files);
                    } else {
                        activity.serverClient.uploadFiles(files);
                    }
                }
            }
            // These pauses run whether or not anything was uploaded, including for an empty array.
            try {
                Thread.sleep(2500);
            } catch (InterruptedException ex) {
            }
            activity.dismissProgress(progress);
            if (finishAfter) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                }
                activity.finish();
            } else {
                activity.loadList(1, false);
                // Only the first file is passed on, and only when the array is non-empty.
                if (openAfter && files.length != 0) {
                    activity.uploadFitFile(files[0]);
                }
            }
        }

    }
