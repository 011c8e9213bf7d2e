/*
 * Long-click handler for the main screen with two behaviors chosen by kind.
 */
package com.cyratia.stracks;

import android.view.View;

final class InitLongClickListener implements View.OnLongClickListener {
    final sTracksInit activity;
    public final int kind;

    @Override
    public final boolean onLongClick(View view) {
        switch (this.kind) {
            case 0:
                {
                    // Kind 0 stops location updates, clears locationRequested and refreshes the
                    // status icons. It switches to page 7 only when the display is neither locked
                    // nor in reset mode.
                    this.activity.stopLocationUpdates();
                    this.activity.locationRequested = false;
                    this.activity.updateStatusIcons();
                    if (!(this.activity.displayLocked || this.activity.resetMode)) {
                        this.activity.setPageIndex(7);
                    }
                }
                break;
            default:
            {
                // Any other kind does something only in the developer edition, where it stops
                // location updates before showing the developer menu.
                if (sTracksRoot.develEdition) {
                    this.activity.stopLocationUpdates();
                    this.activity.showDeveloperMenu();
                }
            }
            break;
        }
        // Returning true consumes the long press, so a normal click does not also fire when the
        // finger lifts.
        return true;
    }

    public InitLongClickListener(sTracksActivity sTracksActivity, int i) {
        this.kind = i;
        this.activity = sTracksActivity;
    }
}
