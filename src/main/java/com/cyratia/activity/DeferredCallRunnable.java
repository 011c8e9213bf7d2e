/*
 * Applies one progress change to owner.request when run: mode 0 sets value as the maximum and
 * resets progress to 0, any other mode sets value as the current progress.
 */
package com.cyratia.activity;

final class DeferredCallRunnable implements Runnable
{
  public final int mode; 

  final DownloadProgressListener    owner;
  final int                         value;

  @Override
  public final void run() {
    switch ( mode ) {
    case 0: owner.request.setMaxProgress(value); owner.request.setProgressValue(0); break;
    default: owner.request.setProgressValue(value); break;
    }
  }

  public DeferredCallRunnable(DownloadProgressListener owner, int value, int mode) {
    this.mode  = mode;
    this.owner = owner;
    this.value = value;
  }
}
