/*
 * Asks for confirmation before receiving waypoints. On confirm it shows a cancelable progress
 * dialog and starts a TrackTaskRunner in mode 1, passing it this object and that dialog.
 */
package com.cyratia.activity;

import app.dialog.BaseDialogBuilder;
import app.dialog.ProgressDialogBuilder;

final class WayPointDownloadTask extends BaseDialogBuilder
{
    final WayPointListActivity activity;

    @Override
    public final void onConfirm()
    {
        ProgressDialogBuilder progress = new ProgressDialogBuilder(this.activity);
        progress.setProgressStyle(1);
        progress.setCancelable(true);
        progress.setLabel("Receiving Waypoints ...");
        progress.displayDialogNormal();
        TrackTaskRunner task = new TrackTaskRunner(this, progress, 1);
        task.start();
    }

    WayPointDownloadTask(WayPointListActivity activity, WayPointListActivity owner, String title)
    {
        super(owner, title, "Download Waypoints");
        this.activity = activity;
    }
}
