/*
 * Applies one waypoint transfer progress change on the UI thread. Mode 0 sets the maximum to value
 * and zeroes the bar, while other modes set the current value through the owner's dialog.
 */
package com.cyratia.activity;

final class WayPointProgressRunnable implements Runnable
{
    public final int mode;
    final WayPointProgressListener owner;
    final int value;

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                this.owner.listener.setMaxProgress(this.value);
                this.owner.listener.setProgressValue(0);
                return;
            default:
                this.owner.listener.setProgressValue(this.value);
        }
    }

    public WayPointProgressRunnable(WayPointProgressListener owner, int value, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.value = value;
    }
}
