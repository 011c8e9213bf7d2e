/*
 * Runs one dialog step for a TrackDownloadTask: mode 0 shows the owner's log dialog normally; any
 * other mode dismisses the progress for that log, then the owner's dialog.
 */
package com.cyratia.activity;

// -----------------------------------------------------------------------

final class DialogRunnable implements Runnable
{
  public final int mode;
  
  final TrackDownloadTask owner;

  @Override
  public final void run() {
    switch ( mode ) {
    case 0: owner.log.displayDialogNormal(); break;
    default: owner.activity.dismissProgress(owner.log); owner.dialog.dismiss(); break;
    }
  }
  
  public DialogRunnable(TrackDownloadTask progressListener, int mode) {
    this.mode = mode;
    owner = progressListener;
  }
}
