/*
 * Runs on the Timer's thread when it fires. It dismisses the dialog and cancels the timer so no
 * further runs occur. Mode 0 also clears timedDialog after casting the owner to sTracksConfig, so
 * in that mode the owner must be one.
 */
package com.cyratia.stracks;

import app.dialog.DialogFragmentBuilder;

import java.util.Timer;
import java.util.TimerTask;

final class DismissTimerTask extends java.util.TimerTask {

    public final int mode;
    final sTracksDialog owner;
    final DialogFragmentBuilder dialog;
    final Timer timer;

    public DismissTimerTask(sTracksDialog owner, DialogFragmentBuilder dialog, Timer timer, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
        this.timer = timer;
    }

    @Override public final void run() {
        switch (mode) {
        case 0:
            dialog.dismiss();
            ((sTracksConfig)owner).timedDialog = null;
            timer.cancel();
            break;
            
        default:
            dialog.dismiss();
            timer.cancel();
            break;
        }
    }
}
