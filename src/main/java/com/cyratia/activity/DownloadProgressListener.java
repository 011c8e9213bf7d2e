/*
 * Turns byte counts from a length-prefixed socket transfer into kilobyte values and posts them to
 * the UI handler for a progress dialog. onStart posts the total as the maximum, and onProgress
 * posts running values. The mode chosen at construction picks both the rounding and where
 * duplicate values are filtered. Both paths share lastValue with the posted runnables.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialogBuilder;

import app.net2.LengthPrefixedSocket;

final class DownloadProgressListener extends LengthPrefixedSocket {

    @Override
    public final void onProgress(int total, int count) {
        int percent;
        switch (mode) {
            default:
                // Truncates to whole kilobytes, and duplicates are filtered here on the calling
                // thread before anything is posted. Example: 1536 bytes gives 1, and a later 2000
                // bytes also gives 1, so nothing is posted.
                percent = total / 1024;
                if (percent != lastValue) {
                    DeferredCallRunnable runnable = new DeferredCallRunnable(this, percent, 1);
                    activity.uiHandler.post(runnable);
                    lastValue = percent;
                }
                return;
            case 0:
                // Rounds to the nearest kilobyte: 1536 bytes gives 1.5 + 0.5, truncated to 2.
                // Every call is posted, and ProgressPostRunnable drops unchanged values on the UI
                // thread.
                percent = (int) (total / 1024.0f + 0.5f);
                // The final argument 1 makes the runnable set the current value rather than the
                // maximum.
                ProgressPostRunnable runnable_2 = new ProgressPostRunnable(this, percent, 1);
                activity.uiHandler.post(runnable_2);
                return;
        }
    }

    @Override
    public final void onStart(int total) {
        int kb;
        switch (mode) {
            default:
                kb = total / 1024;
                // The raw byte total is logged before conversion.
                activity.log("total bytes: " + total);
                DeferredCallRunnable runnable = new DeferredCallRunnable(this, kb, 0);
                activity.uiHandler.post(runnable);
                return;
            case 0:
                kb = (int) (total / 1024.0f + 0.5f);
                activity.log("total bytes: " + total);
                // Argument 0 makes ProgressPostRunnable set the dialog maximum and reset the value
                // to 0.
                ProgressPostRunnable runnable_2 = new ProgressPostRunnable(this, kb, 0);
                activity.uiHandler.post(runnable_2);
                return;
        }
    }

    public DownloadProgressListener(TrackListActivity activity, ProgressDialogBuilder request, int mode) {
        this.mode = mode;
        this.lastValue = 0;
        this.activity = activity;
        this.request = request;
    }

    /**
     * Mode 0 selects rounding with ProgressPostRunnable. Any other value selects truncation with
     * DeferredCallRunnable.
     */
    public final int mode;

    /**
     * Last kilobyte value shown. In mode 0 it is written only by ProgressPostRunnable on the UI
     * thread; otherwise it is written by onProgress.
     */
    int lastValue;

    final TrackListActivity activity;

    final ProgressDialogBuilder request;
}
