/*
 * Exports a track to a temporary FIT or GPX file, uploads it to Strava and then polls the upload
 * status, updating a progress dialog, all from a background task. The upload id is cut out of the
 * response text with plain substring searches. The string "0" stands for any failure, which
 * dismisses the dialog and shows a toast. On success the status is polled up to ten times about a
 * second apart. After polling, the list is reloaded and the dialog dismissed, and the activity is
 * finished when finishWhenDone is set.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialogBuilder;
import task.BackgroundTask;

import java.io.File;

final class StravaUploadTask extends BackgroundTask
{
    final TrackListActivity activity;
    final String format;
    final File file;
    final ProgressDialogBuilder listener;
    final String name;
    final String description;
    /**
     * When true, the activity is closed about a second after polling ends.
     */
    final boolean finishWhenDone;

    @Override
    public final void execute()
    {
        File exportFile;
        // Every format other than "fit" is exported as GPX first. The check below then still
        // rejects anything but "gpx" and "fit".
        if (this.format.equals("fit"))
        {
            exportFile = new File(this.activity.tmpFolder, "strava.fit");
            this.activity.exportFit(this.file, exportFile, this.listener, "Strava Upload Status ...");
        }
        else
        {
            exportFile = new File(this.activity.tmpFolder, "strava.gpx");
            this.activity.exportGpx(this.file, exportFile, this.listener, "Strava Upload Status ...");
        }

        String uploadId;
        if (!this.format.equals("gpx") && !this.format.equals("fit"))
        {
            this.activity.showMessage("Strava Upload", androidx.core.widget.d_2.o("Unsupported Format: ", this.format));
            uploadId = "0";
        }
        else if (this.activity.checkStravaLogin(true))
        {
            this.activity.stravaClient.uploadActivity(this.name, exportFile, this.format, this.description);
            String response = this.activity.stravaClient.getResponse();
            if (response == null)
            {
                this.activity.showMessage("Strava Error", this.activity.stravaClient.getErrorMessage());
                uploadId = "0";
            }
            else
            {
                // Skipping the 5 characters of "id": and reading up to the next comma turns
                // {"id":12345,"error":null,...} into "12345", with quotes stripped and blanks
                // trimmed.
                int idIndex = response.indexOf("\"id\":");
                if (idIndex != -1)
                {
                    idIndex += 5;
                    uploadId = response.substring(idIndex, response.indexOf(",", idIndex)).replace("\"", "").trim();
                }
                else
                {
                    uploadId = "0";
                }

                // The 8 skipped characters are "error":. Only the literal value null counts as
                // success, so a missing error field gives "" and is also reported as a failure
                // with the raw response shown.
                int errorIndex = response.indexOf("\"error\":");
                String error;
                if (errorIndex != -1)
                {
                    errorIndex += 8;
                    error = response.substring(errorIndex, response.indexOf(",", errorIndex)).replace("\"", "").trim();
                }
                else
                {
                    error = "";
                }

                // the status field is extracted but not evaluated after the upload request
                int statusIndex = response.indexOf("\"status\":");
                if (statusIndex != -1)
                {
                    statusIndex += 9;
                    response.substring(statusIndex, response.indexOf(",", statusIndex)).replace("\"", "");
                }

                if (!error.equals("null"))
                {
                    this.activity.showMessage(this.name, response);
                    uploadId = "0";
                }
            }
        }
        else
        {
            uploadId = "0";
        }

        // The dialog is dismissed here only on failure. The success path dismisses it after
        // polling.
        if (uploadId.equals("0"))
        {
            this.activity.dismissProgress(this.listener);
            this.activity.showToast("Strava: Upload failed.");
        }
        else
        {
            this.activity.uiHandler.post(new StravaStatusRunnable(this, 0));

            // progress goes 10, 20 and so on up to 100, so at most ten polls run. It also becomes
            // the bar value posted for each poll.
            for (int progress = 10; progress <= 100; progress += 10)
            {
                this.activity.stravaClient.requestUploadStatus(uploadId);
                String response = this.activity.stravaClient.getResponse();
                String message;
                String status;
                // A missing response shows the client's error text. Otherwise the message is the
                // error field, or "null" when that field is absent.
                if (response == null)
                {
                    message = this.activity.stravaClient.getErrorMessage();
                    status = "";
                }
                else
                {
                    int idIndex = response.indexOf("\"id\":");
                    if (idIndex != -1)
                    {
                        idIndex += 5;
                        response.substring(idIndex, response.indexOf(",", idIndex)).replace("\"", "");
                    }

                    int errorIndex = response.indexOf("\"error\":");
                    if (errorIndex != -1)
                    {
                        errorIndex += 8;
                        message = response.substring(errorIndex, response.indexOf(",", errorIndex)).replace("\"", "").trim();
                    }
                    else
                    {
                        message = "null";
                    }

                    int statusIndex = response.indexOf("\"status\":");
                    if (statusIndex != -1)
                    {
                        statusIndex += 9;
                        status = response.substring(statusIndex, response.indexOf(",", statusIndex)).replace("\"", "").trim();
                    }
                    else
                    {
                        status = "";
                    }
                }

                // without an error the status text is shown
                if (message.equals("null"))
                {
                    message = status;
                }

                StatusPostRunnable statusPost = new StatusPostRunnable(this, message, progress, 2);
                this.activity.uiHandler.post(statusPost);
                // A ready message fills the bar, waits 1.5 s and sets progress to 101. The loop
                // then ends after the usual one-second pause, because the increment takes it to
                // 111.
                if (message.startsWith("Your activity is ready"))
                {
                    this.activity.uiHandler.post(new StravaStatusRunnable(this, 1));

                    try
                    {
                        Thread.sleep(1500L);
                    }
                    catch (InterruptedException e)
                    {
                    }

                    progress = 101;
                }

                // An interrupt only shortens the pause, and the loop carries on.
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                }
            }

            // Reloads the list with mode 2 after polling, whether or not the ready message
            // arrived.
            this.activity.loadList(2, false);
            this.activity.dismissProgress(this.listener);
            if (this.finishWhenDone)
            {
                try
                {
                    Thread.sleep(1000L);
                }
                catch (InterruptedException e)
                {
                }

                this.activity.finish();
            }
        }
    }

    StravaUploadTask(TrackListActivity activity, String format, File file, ProgressDialogBuilder listener, String name, String description, boolean finishWhenDone)
    {
        this.activity = activity;
        this.format = format;
        this.file = file;
        this.listener = listener;
        this.name = name;
        this.description = description;
        this.finishWhenDone = finishWhenDone;
    }
}
