/*
 * Wraps one of four track-screen actions as a Runnable, chosen by kind, with each action working
 * on the shared sTracksTrack.
 */
package com.cyratia.stracks;

final class TrackTask implements Runnable {
    public final int kind;
    final sTracksTrack track;

    @Override
    public final void run() {
        switch (this.kind) {
        case 0: {
            this.track.updateTrackingState();
            return;
        }
        case 1: {
            this.track.exportWriter.clearTrack();
            // Clearing the track also resets the compass rotation to 0.
            this.track.compassView.setRotation(0.0f);
            return;
        }
        case 2: {
            // move forward from the current index to the first slot whose page index is 3
            int index = this.track.pagerLocked.getCurrentItem();
            // The loop needs some slot at or after the current one that maps to page 3; passing
            // false to setCurrentItem jumps without animation.
            while (this.track.pageIndexForSlot(index) != 3) {
                ++index;
            }
            this.track.pagerLocked.setCurrentItem(index, false);
            return;
        }
        }
        // Any other kind refreshes the export writer and redraws the compass through
        // postInvalidate, which may be called off the UI thread.
        this.track.exportWriter.refresh();
        this.track.compassView.postInvalidate();
    }

    public TrackTask(sTracksTrack tracksTrack, int kind) {
        this.kind = kind;
        this.track = tracksTrack;
    }
}
