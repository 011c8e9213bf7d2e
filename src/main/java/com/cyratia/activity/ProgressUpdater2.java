package com.cyratia.activity;

/**
 * Sets the importer's progress bar to the given float progress, truncated to an int.
 */
final class ProgressUpdater2 implements Runnable {

    ProgressUpdater2(FitTrackImporter outerInstance, float progress) {
        this.outerInstance = outerInstance;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // The cast truncates toward zero, so 42.9 shows as 42.
        final int intProgress = (int) progress;
        outerInstance.progressBar.setProgress(intProgress);
    }

    final FitTrackImporter outerInstance;

    final float progress;
}
