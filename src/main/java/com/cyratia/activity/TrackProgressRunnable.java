/*
 * Sets the import progress dialog on the UI thread. Mode 0 shows the owner's point count as read
 * when the runnable runs, which may be higher than at posting time. Other modes show progressStep.
 */
package com.cyratia.activity;

final class TrackProgressRunnable implements Runnable
{
    public final int mode;
    final GpxImportListener owner;

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
                this.owner.listener.setProgressValue(this.owner.pointCount);
                return;
            default:
                this.owner.listener.setProgressValue(this.owner.progressStep);
        }
    }

    public TrackProgressRunnable(GpxImportListener owner, int mode)
    {
        this.mode = mode;
        this.owner = owner;
    }
}
