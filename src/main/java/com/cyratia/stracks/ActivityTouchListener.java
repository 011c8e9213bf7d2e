/*
 * Touch handler shared by several views of the activity, with kind choosing what a touch does.
 * Kind 0 guards the screen: while the popup panel is visible a release hides the popup layer,
 * otherwise a press sets the activity's screenTouched flag. Kinds 1 and 2 and the default branch
 * are identical and recolor the Button's text on press and again on release.
 */
package com.cyratia.stracks;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

final class ActivityTouchListener
        implements View.OnTouchListener {
    final sTracksActivity activity;
    public final int kind;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                // Visibility 0 is View.VISIBLE and 8 is View.GONE; action 0 is ACTION_DOWN and 1
                // is ACTION_UP.
                if (this.activity.popupPanel.getVisibility() == 0) {
                    if (motionEvent.getAction() == 1) {
                        this.activity.popupLayer.setVisibility(8);
                    }
                } else if (motionEvent.getAction() == 0) {
                    this.activity.screenTouched = true;
                }
                // Returning true consumes every kind-0 touch, so the view's own touch handling,
                // including any click listener, never runs.
                return true;
            case 1:
                if (motionEvent.getAction() == 0) {
                    ((Button) view).setTextColor(-1);
                }
                if (motionEvent.getAction() == 1) {
                    ((Button) view).setTextColor(-9408400);
                    break;
                }
                break;
            case 2:
                if (motionEvent.getAction() == 0) {
                    ((Button) view).setTextColor(-1);
                }
                if (motionEvent.getAction() == 1) {
                    ((Button) view).setTextColor(-9408400);
                    break;
                }
                break;
            default:
                if (motionEvent.getAction() == 0) {
                    ((Button) view).setTextColor(-1);
                }
                if (motionEvent.getAction() == 1) {
                    ((Button) view).setTextColor(-9408400);
                    break;
                }
                break;
        }
        // Returning false lets the Button go on to process the touch, so its click still fires
        // after the color change.
        return false;
    }

    public ActivityTouchListener(sTracksActivity sTracksActivity, int i) {
        this.kind = i;
        this.activity = sTracksActivity;
    }
}
