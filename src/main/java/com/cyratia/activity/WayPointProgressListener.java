/*
 * Turns socket transfer callbacks into progress bar updates for the waypoint list, scaled down by
 * ten. onStart posts a status line with the byte total and sets the bar maximum. onProgress posts
 * a new value only when the scaled count changes. Mode 0 posts ProgressRunnable and other modes
 * post WayPointProgressRunnable, and both run the same steps.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialogBuilder;
import app.net2.LengthPrefixedSocket;

final class WayPointProgressListener extends LengthPrefixedSocket
{
    public final int mode;
    final WayPointListActivity activity;
    final ProgressDialogBuilder listener;
    /**
     * Holds the last scaled value posted. Because it starts at 0, an initial value of 0 is never
     * posted.
     */
    int lastPercent = 0;

    @Override
    public final void onProgress(int bytes, int total)
    {
        switch (this.mode)
        {
            case 0:
                // Dividing by ten means bytes 1,230 to 1,239 all give 123, so only the first of
                // them posts an update.
                bytes = bytes / 10;
                if (bytes != this.lastPercent)
                {
                    this.activity.uiHandler.post(new ProgressRunnable(this, bytes, 1));
                    this.lastPercent = bytes;
                }
                break;
            default:
                bytes = bytes / 10;
                if (bytes != this.lastPercent)
                {
                    this.activity.uiHandler.post(new WayPointProgressRunnable(this, bytes, 1));
                    this.lastPercent = bytes;
                }
        }

    }

    @Override
    public final void onStart(int total)
    {
        switch (this.mode)
        {
            case 0:
            {
                // A total of 25,000 bytes gives a maximum of 2,500, on the same scale as the
                // progress values.
                int steps = total / 10;
                WayPointListActivity.postStatus(this.activity, androidx.core.widget.d_2.n("total bytes: ", total));
                this.activity.uiHandler.post(new ProgressRunnable(this, steps, 0));
                break;
            }
            default:
            {
                int steps = total / 10;
                WayPointListActivity.postStatus(this.activity, androidx.core.widget.d_2.n("total bytes: ", total));
                this.activity.uiHandler.post(new WayPointProgressRunnable(this, steps, 0));
            }
        }

    }

    public WayPointProgressListener(WayPointListActivity activity, ProgressDialogBuilder listener, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.listener = listener;
    }
}
