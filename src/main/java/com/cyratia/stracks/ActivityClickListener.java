/*
 * Routes a click to one of three actions chosen by the integer given at construction: open the
 * vendor page, open the help index, or view the activity's data file.
 */
package com.cyratia.stracks;

import android.view.View;

final class ActivityClickListener implements View.OnClickListener
{
    public final int action;
    final sTracksActivity activity;

    public ActivityClickListener(sTracksActivity sec, int action)
    {
        this.action = action;
        this.activity = sec;
    }

    @Override
    public final void onClick(View button)
    {
        switch(action)
        {
            case 0: activity.openUrl("http://www.vendor.example/sTracks"); break;
            case 1: activity.openHelp("index.html"); break;
            // Any action other than 0 or 1 lands here, so no code is rejected.
            default: activity.openFileViewer(activity.dataFile); break;
        }
    }
}
