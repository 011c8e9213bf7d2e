/*
 * Sets the Strava tab caption on the UI thread. Mode 0 shows the holder's progress count, for
 * example "7", and other modes restore the plain "Strava" label.
 */
package com.cyratia.activity;

final class StravaLabelRunnable implements Runnable
{
    public final int mode;
    final ExportTask holder;

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                // Both branches require the holder's target to be a TrackListActivity.
                TrackListActivity trackList = (TrackListActivity)this.holder.target;
                String label = TrackListActivity.format("%d", Integer.valueOf(this.holder.progress));
                trackList.tabStrava.setText(label);
                return;
            default:
                ((TrackListActivity)this.holder.target).tabStrava.setText("Strava");
        }
    }

    public StravaLabelRunnable(ExportTask holder, int mode)
    {
        this.mode = mode;
        this.holder = holder;
    }
}
