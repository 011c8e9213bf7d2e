/*
 * Downloads each listed track in turn from a background task, from the sTracks server or from
 * Strava depending on type, into a .trk file in the track folder. Before each download it logs the
 * name and posts a status label to the UI. After the last one it dismisses the progress dialog and
 * reloads list 0.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialogBuilder;
import task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;

final class TrackReceiveTask extends BackgroundTask
{
    final TrackListActivity activity;
    final ArrayList tracks;
    final ProgressDialogBuilder dialog;
    final String type;

    @Override
    public final void execute()
    {
        int total = this.tracks.size();
        int number = 0;

        for (int i = 0; i < this.tracks.size(); ++i)
        {
            // number is the 1-based position shown as "number/total" in the status label.
            ++number;
            File track = (File)this.tracks.get(i);
            String displayName = this.activity.trackDisplayName(track);
            String fileName = track.getName() + ".trk";
            File target = new File(this.activity.trackFolder, fileName);
            TrackListActivity trackList = this.activity;
            String logLine = androidx.core.widget.d_2.o("track_receive: file = ", displayName);
            trackList.log(logLine);
            TrackReceiveStatusRunnable status = new TrackReceiveStatusRunnable(this, displayName, total, number);
            this.activity.uiHandler.post(status);
            // A type other than "sTracks" or "Strava" skips the download but still logs, posts the
            // status and waits.
            if (this.type.equals("sTracks"))
            {
                this.activity.downloadServerTrack(target, displayName, this.dialog);
            }
            else if (this.type.equals("Strava"))
            {
                this.activity.downloadStravaTrack(target, displayName);
            }

            try
            {
                // Pauses two seconds after every track, including the last.
                Thread.sleep(2000L);
            }
            catch (InterruptedException e)
            {
            }

        }

        this.activity.dismissProgress(this.dialog);
        this.activity.loadList(0, false);
    }

    TrackReceiveTask(TrackListActivity activity, ArrayList tracks, ProgressDialogBuilder dialog, String type)
    {
        this.activity = activity;
        this.tracks = tracks;
        this.dialog = dialog;
        this.type = type;
    }
}
