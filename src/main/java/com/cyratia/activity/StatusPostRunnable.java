/*
 * Runs one of two UI updates chosen by mode. Modes 0 and 1 treat text as a progress dialog and set
 * its maximum to value. Other modes treat owner as a StravaUploadTask and text as a status string.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialogBuilder;

final class StatusPostRunnable implements Runnable
{
    public final int mode;
    final Object owner;
    final Object text;
    final int value;

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                ((ProgressDialogBuilder)this.text).setMaxProgress(this.value);
                return;
            case 1:
                ((ProgressDialogBuilder)this.text).setMaxProgress(this.value);
                return;
            default:
                // The label combines a fixed heading with the status text. The value, 10 to 100 in
                // the upload loop, moves the bar.
                String label = androidx.core.widget.d_2.s("Strava Upload Status\n").append((String) this.text).toString();
                ((StravaUploadTask)this.owner).listener.setLabel(label);
                ((StravaUploadTask)this.owner).listener.setProgressValue(this.value);
        }
    }

    public StatusPostRunnable(Object owner, Object text, int value, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.text = text;
        this.value = value;
    }
}
