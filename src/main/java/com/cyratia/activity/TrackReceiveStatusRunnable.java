/*
 * Shows which track is being received and clears the progress bar on the UI thread.
 */
package com.cyratia.activity;

final class TrackReceiveStatusRunnable implements Runnable
{
    final TrackReceiveTask owner;
    final String text;
    final int count;
    final int index;

    @Override
    public final void run()
    {
        String label = this.text;
        // With several tracks the label gets a position prefix, for example "2/5   Morning Ride".
        // A single track shows just its name.
        if (this.count > 1)
        {
            Object[] args = new Object[]{this.index, this.count, this.text};
            label = TrackListActivity.format("%d/%d   %s", args);
        }

        this.owner.dialog.setLabel(label);
        this.owner.dialog.setProgressValue(0);
    }

    TrackReceiveStatusRunnable(TrackReceiveTask owner, String text, int count, int index)
    {
        this.owner = owner;
        this.text = text;
        this.count = count;
        this.index = index;
    }
}
