/*
 * Handles a dialog button by finishing the activity only when finishAfter is set. The constructor
 * sets it false, so a click leaves the activity running.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

final class FinishOnClickListener implements DialogInterface.OnClickListener
{
    final TrackListActivity activity;
    final boolean finishAfter;

    FinishOnClickListener(TrackListActivity activity)
    {
        this.activity = activity;
        this.finishAfter = false;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        if (FinishOnClickListener.this.finishAfter)
        {
            FinishOnClickListener.this.activity.finish();
        }
    }
}
