/*
 * Runnable that performs a dialog action on the thread it is posted to: mode 0 dismisses the
 * dialog if it is showing, and any other mode displays it.
 */
package com.cyratia.activity;

import app.dialog.DialogFragmentBuilder;

final class DismissRunnable implements Runnable
{
    public final int mode;
    final TrackListActivity activity;
    final DialogFragmentBuilder dialog;

    public DismissRunnable(TrackListActivity activity, DialogFragmentBuilder dialog, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run()
    {
        switch (mode)
        {
        case 0:
            if (dialog.isShowing2())
            {
                // A failed dismiss is logged through the activity and caught here, so the
                // exception never reaches the thread running this.
                try
                {
                    dialog.dismiss();
                }
                catch (Exception e)
                {
                    activity.log("dismiss: " + e.toString());
                }
            }
            break;
        default:
            dialog.displayDialogNormal();
            break;
        }
    }
}
