/*
 * Counts down 15 seconds and shows the time left each second, then closes the app; when the time
 * runs out it may stop the data service, sets the result and removes the task.
 */
package com.cyratia.stracks;

import android.os.CountDownTimer;
import android.widget.TextView;

final class InteractionTimeoutTimer extends CountDownTimer {
    final TextView label;
    final sTracksDialog dialog;

    InteractionTimeoutTimer(sTracksDialog dialog, TextView label) {
        // 15000 ms in total with a tick every 1000 ms.
        super(15000L, 1000L);
        this.dialog = dialog;
        this.label = label;
    }

    @Override
    public final void onFinish() {
        this.dialog.logMessage("FINISH (Interaction Timeout)");
        // The service gets "exit" only if stop-on-exit is set, keep-running is not set, and the
        // service is actually running.
        if (this.dialog.stopServiceOnExit && !this.dialog.keepServiceRunning && this.dialog.isDataServiceRunning()) {
            this.dialog.sendServiceCommand("exit", "", null);
        }
        // -1 equals Activity.RESULT_OK.
        this.dialog.setResult(-1);
        this.dialog.finishAndRemoveTask();
    }

    @Override
    public final void onTick(final long n) {
        // The German text says the app closes in the given number of seconds; integer division
        // rounds down, so 14600 ms left shows 14.
        String s = "Die App schlie\u00dft in " + n / 1000L + " sec.\n";
        // keepServiceRunning is checked first, so its hint wins when both flags are set.
        if (this.dialog.keepServiceRunning) {
            s = androidx.core.widget.d_2.t(s, "\n").append(this.dialog.keepServiceHint).toString();
        }
        else if (this.dialog.stopServiceOnExit) {
            s = androidx.core.widget.d_2.t(s, "\n").append(this.dialog.stopServiceHint).toString();
        }
        this.label.setText((CharSequence) s);
    }
}
