/*
 * Prepares and finishes the Strava status bar on the UI thread. Mode 0 sets a 0 to 100 scale shown
 * as "%3d %%" and starts it at 10, which matches the first poll step. Other modes fill the bar to
 * 100.
 */
package com.cyratia.activity;

final class StravaStatusRunnable implements Runnable
{
    public final int mode;
    final StravaUploadTask owner;

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                this.owner.listener.setLabel("Strava Upload Status ...");
                this.owner.listener.setMaxProgress(100);
                this.owner.listener.setProgressFormat("%3d %%");
                this.owner.listener.setProgressValue(10);
                return;
            default:
                this.owner.listener.setProgressValue(100);
        }
    }

    public StravaStatusRunnable(StravaUploadTask owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }
}
