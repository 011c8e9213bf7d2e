/*
 * Closes a waypoint dialog on click. Mode 0 only dismisses it, while any other mode first reloads
 * the waypoint list and then dismisses.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

final class WayPointDialogListener implements DialogInterface.OnClickListener
{
    public final int mode;
    final WayPointListActivity activity;
    final DialogFragmentBuilder dialog;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which)
    {
        switch (this.mode)
        {
            case 0:
                this.dialog.dismiss();
                return;
            default:
                this.activity.reloadWaypointList();
                this.dialog.dismiss();
        }
    }

    /**
     * mode is fixed here and picks the branch in onClick.
     */
    public WayPointDialogListener(WayPointListActivity activity, DialogFragmentBuilder dialog, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
    }
}
