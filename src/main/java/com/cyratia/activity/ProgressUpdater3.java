/*
 * Runnable posted to the UI thread that moves the import progress bar: mode 0 to the point count
 * at the time it runs, any other mode to the target value.
 */
package com.cyratia.activity;

    final class ProgressUpdater3 implements Runnable {

        public final int mode;
        final GpxImportHandler owner;

        public ProgressUpdater3(GpxImportHandler owner, int mode) {
            this.mode = mode;
            this.owner = owner;
        }

        @Override
        public void run() {
            switch (mode) {
                case 0:
                    owner.progressBar.setProgress(owner.pointCount2);
                    break;
                default:
                    owner.progressBar.setProgress(owner.target);
                    break;
            }
        }

    }
