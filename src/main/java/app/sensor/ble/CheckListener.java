/*
 * Runs when the scan dialog is cancelled. It stores the auto-connect and filter checkbox states
 * through onSensorConnected, as the action button does, then cancels all pending handler callbacks
 * and closes the dialog.
 */
package app.sensor.ble;

import android.content.DialogInterface;

///////////////////////////////////////////////
/// called on dialog cancel
///////////////////////////////////////////////
final class CheckListener implements DialogInterface.OnCancelListener {

    final BleScanActivityBase owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.requestAutoConnect = owner.autoConnect.isChecked();
        owner.onSensorConnected(owner.sensorFilter, "auto_connect", owner.requestAutoConnect);

        owner.filter = owner.filterService.isChecked();
        owner.onSensorConnected(owner.sensorFilter, "filter", owner.filter);

        // Removing the callbacks stops the countdown and the delayed scan stop from running after
        // the dialog is closed.
        owner.handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    CheckListener(BleScanActivityBase a) {
        this.owner = a;
    }
}
