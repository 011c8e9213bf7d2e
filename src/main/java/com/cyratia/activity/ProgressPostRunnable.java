package com.cyratia.activity;

/**
 * Applies one kilobyte value from DownloadProgressListener to its progress dialog on the UI
 * thread. Mode 0 sets the maximum, and any other mode sets the current value.
 */
final class ProgressPostRunnable implements Runnable {

    @Override
    public final void run() {
        if (mode != 0) {
            // Skips values equal to the last one shown and records each new one in the owner's
            // shared lastValue.
            if (value != owner.lastValue) {
                owner.request.setProgressValue(value);
                owner.lastValue = value;
            }
        }
        else {
            // A new maximum restarts the bar at 0, but lastValue is left unchanged.
            owner.request.setMaxProgress(value);
            owner.request.setProgressValue(0);
        }
    }

    public ProgressPostRunnable(DownloadProgressListener outerInstance, int total, int mode) {
        this.mode = mode;
        this.owner = outerInstance;
        this.value = total;
    }

    public final int mode;

    final DownloadProgressListener owner;

    final int value;
}
