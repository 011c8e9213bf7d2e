/*
 * Updates a progress dialog on the UI thread, and both mode branches run the same steps. The
 * progress value is applied first. When a message is present, the format is cleared, the label
 * replaced and the value reset to 0, so a message always leaves the bar at zero.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialogBuilder;

final class ProgressMessageRunnable implements Runnable
{
    public final int mode;
    final ProgressDialogBuilder dialog;
    final int progress;
    final String message;

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                this.dialog.setProgressValue(this.progress);
                if (this.message != null)
                {
                    this.dialog.setProgressFormat("");
                    this.dialog.setLabel(this.message);
                    this.dialog.setProgressValue(0);
                }

                return;
            default:
                this.dialog.setProgressValue(this.progress);
                if (this.message != null)
                {
                    this.dialog.setProgressFormat("");
                    this.dialog.setLabel(this.message);
                    this.dialog.setProgressValue(0);
                }
        }
    }

    public ProgressMessageRunnable(ProgressDialogBuilder dialog, int progress, String message, int mode)
    {
        this.mode = mode;
        this.dialog = dialog;
        this.progress = progress;
        this.message = message;
    }
}
