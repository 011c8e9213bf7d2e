/*
 * Short UI actions posted to handlers, pagers or the map view, with the action picked by mode and
 * target cast to the type that mode expects. Several modes work on whoever posted them: modes 0, 1
 * and 12 take the ActionTask that posted them and read its target, and mode 9 takes the mode-10
 * DeferredAction that registered it and reads that action's MapGestureListener. The other modes
 * cover map zoom and rotation, spinner reselection, tile-count display, dialog closing, starting
 * the activity, confirming login, and resetting the track view.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Location;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;

final class DeferredAction implements Runnable {
    public final int mode;
    final Object target;

    public DeferredAction(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 11: {
                final DelayedPostTask delayedPostTask = (DelayedPostTask) this.target;
                // Turns the stored screen point into a map location and zooms in one level around
                // it, so at zoom 12 the map animates to zoom 13 centred on the tapped point.
                final Location location = delayedPostTask.owner.layout.mapView.getLocationAt(delayedPostTask.pointX, delayedPostTask.pointY);
                final int i = ((DelayedPostTask) this.target).owner.layout.mapView.getZoom();
                ((DelayedPostTask) this.target).owner.layout.mapView.animateToLocation(location, i + 1);
                return;
            }

            case 6: {
                // Selects the spinner's current position again.
                final int selectedItemPosition = ((Spinner) ((SpinnerTask) this.target).view).getSelectedItemPosition();
                ((Spinner) ((SpinnerTask) this.target).view).setSelection(selectedItemPosition);
                return;
            }

            case 10: {
                final sTracksRoot layout = ((MapGestureListener) this.target).layout;
                // Centres on the previous fix, or on the lap start if there is none; if both are
                // null nothing happens and no rotation reset is scheduled.
                Location previousLocation = layout.previousLocation;
                if (previousLocation == null) {
                    previousLocation = layout.lapStartLocation;
                }
                if (previousLocation != null) {
                    // Registers mode 9 with this action as its target, to run 250 ms later and set
                    // the map rotation back to 0.
                    layout.mapView.setPendingCallback(new DeferredAction(9, this), 250L);
                    ((MapGestureListener) this.target).layout.mapView.animateToLocation(previousLocation, -1);
                }
                return;
            }

            case 9: {
                // This action's target is the mode-10 DeferredAction that scheduled it, so one
                // more unwrap is needed to reach the MapGestureListener.
                final MapGestureListener mapGestureListener2 = (MapGestureListener) ((DeferredAction) this.target).target;
                mapGestureListener2.layout.mapView.animateRotation(0.0f);
                return;
            }

            case 1: {
                final DevMenuTouchListener owner = (DevMenuTouchListener) ((DialogCancelListener) ((ActionTask) this.target).target).owner;
                // Closes the menu and restores the page colors for the stored row and column; mode
                // 0 below does the same through a GridItemClickListener.
                owner.menuShown = false;
                owner.owner.setPageColors(owner.row, owner.col);
                return;
            }

            case 4: {
                ((ProgressDialogBuilder) ((BackgroundTask2) this.target).arg2).dismiss();
                return;
            }

            case 2: {
                DevMenuTouchListener devMenuTouchListener = (DevMenuTouchListener) this.target;
                if (devMenuTouchListener.clickCount == 1) {
                    boolean enabled = devMenuTouchListener.owner.singleClickEnabled;
                }
                // Clears the click count so the next touch counts from zero.
                devMenuTouchListener.clickCount = 0;
                return;
            }

            case 0: {
                final DevMenuTouchListener owner = ((GridItemClickListener) ((ActionTask) this.target).target).owner;
                owner.menuShown = false;
                owner.owner.setPageColors(owner.row, owner.col);
                return;
            }

            case 12: {
                ((sTracksTrack) ((ActionTask) this.target).target).exportWriter.resumeFollowing();
                return;
            }

            case 7: {
                // Adds up the tile counts of every checked zoom level as a long, e.g. levels 3 and
                // 5 checked with 12 and 40 tiles give "Selected Tiles:  52".
                long n = 0L;
                for (int i = 0; i <= 18; ++i) {
                    CheckBox box = ((CheckBoxAdderTask) ((CheckChangeListener) this.target).t).owner.checkBoxes[i];
                    if (box != null && box.isChecked()) {
                        n += ((CheckBoxAdderTask) ((CheckChangeListener) this.target).t).owner.values[i];
                    }
                }
                final ZoomStatusTask status = ((CheckBoxAdderTask) ((CheckChangeListener) this.target).t).owner;
                status.textView.setText((CharSequence) status.dialog.formatLocalized("Selected Tiles:  %d", new Object[] { n }));
                return;
            }

            case 8: {
                ((ZoomStatusTask) this.target).listener.dismiss();
                ((ZoomStatusTask) this.target).dialogRef.displayDialog(true);
                return;
            }

            case 5: {
                final sTracksActivity activity = (sTracksActivity) this.target;
                // Only sensorState 0 continues into activity and layout setup; any other state
                // shows the location disclosure instead.
                if (activity.sensorState == 0) {
                    activity.initActivity();
                    ((sTracksActivity) this.target).initLayout();
                    if (!((sTracksActivity) this.target).dataFile.exists()) {
                        ((sTracksActivity) this.target).exitButton.setVisibility(8);
                    }
                    return;
                }
                activity.showLocationDisclosure(false);
                return;
            }

            case 3: {
                final DialogTask task = (DialogTask) this.target;
                // The message wraps the account's user name in single quotes, then location
                // updates start and the login dialog is dismissed.
                final String loginMessage = androidx.core.widget.d_2.r(androidx.core.widget.d_2.s("'"),
                        ((sTracksAccount) ((DialogClickAction) task.owner).owner).userName, "'  logged in.");
                ((sTracksAccount) ((DialogClickAction) task.owner).owner).showMessage(loginMessage);
                ((sTracksAccount) ((DialogClickAction) task.owner).owner).startLocationUpdates();
                ((DialogInterface) task.dialog).dismiss();
                return;
            }

            default: {
                final DialogTask task = (DialogTask) this.target;
                ((sTracksTrack) task.owner).mapView.setRotation(0.0f);
                ((sTracksTrack) task.owner).exportWriter.clearPending();
                ((sTracksTrack) task.owner).exportWriter.resumeFollowing();
                ((sTracksTrack) task.owner).exportWriter.refresh();
                ((sTracksTrack) task.owner).mapView.postInvalidate();
                sTracksRoot track = (sTracksTrack) task.owner;
                // The search below stops only at a slot whose pageIndexForSlot is 3, so it relies
                // on pageShown[3] meaning such a slot exists.
                if (track.pageShown[3]) {
                    int page;
                    // advance to the pager slot that shows page 3
                    for (page = track.pagerLocked.getCurrentItem(); ((sTracksTrack) task.owner).pageIndexForSlot(page) != 3; page++) {}
                    ((sTracksTrack) task.owner).pagerLocked.setCurrentItem(page, false);
                    ((sTracksTrack) task.owner).startLocationUpdates();
                    ((sTracksTrack) task.owner).exportWriter.refresh();
                    ((sTracksTrack) task.owner).mapView.postInvalidate();
                }
                sTracksRoot track2 = (sTracksTrack) task.owner;
                // A negative pausedTime is set to 0 before location updates restart, so the
                // recorded pause time is never below zero.
                if (track2.pausedTime < 0L) {
                    track2.pausedTime = 0L;
                }
                track2.startLocationUpdates();
                // Waits one second before the dialog is dismissed.
                long delay = 1000;
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {}
                ((DialogFragmentBuilder) task.dialog).dismiss();
                return;
            }
        }
    }
}
