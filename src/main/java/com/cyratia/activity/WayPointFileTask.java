/*
 * Holds a set of waypoint files and a progress dialog behind a confirmation dialog. Confirming
 * starts an ActivityBackgroundTask in mode 1 and passes it this object, through which the files
 * and dialog are reachable.
 */
package com.cyratia.activity;

import android.app.Activity;

import app.dialog.BaseDialogBuilder;
import app.dialog.ProgressDialogBuilder;

import java.io.File;

final class WayPointFileTask extends BaseDialogBuilder
{
    final WayPointListActivity activity;
    final File[] files;
    final ProgressDialogBuilder listener;

    @Override
    public final void onConfirm()
    {
        ActivityBackgroundTask task = new ActivityBackgroundTask(1, this);
        task.start();
    }

    WayPointFileTask(WayPointListActivity activity, Activity owner, String title, String message, File[] files, ProgressDialogBuilder listener)
    {
        super(owner, title, message);
        this.activity = activity;
        this.files = files;
        this.listener = listener;
    }
}
