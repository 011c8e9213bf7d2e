package com.cyratia.stracks;

final class TrackTask implements Runnable {
    public final int kind;
    final sTracksTrack track;

    @Override
    public final void run() {
        switch (this.kind) {
        case 0: {
            this.track.refreshTrack();
            return;
        }
        case 1: {
            this.track.exportWriter.reset();
            this.track.compassView.setRotation(0.0f);
            return;
        }
        case 2: {
            // move forward from the current index to the first slot whose page index is 3
            int index = this.track.pagerLocked.getSelectedIndex();
            while (this.track.pageIndexForSlot(index) != 3) {
                ++index;
            }
            this.track.pagerLocked.setSelectedIndex(index, false);
            return;
        }
        }
        this.track.exportWriter.update();
        this.track.compassView.postInvalidate();
    }

    public TrackTask(sTracksTrack tracksTrack, int kind) {
        this.kind = kind;
        this.track = tracksTrack;
    }
}
