package app.sensor.ble;

import android.content.DialogInterface;

///////////////////////////////////////////////
/// called on dialog cancel
///////////////////////////////////////////////
final class CheckListener implements DialogInterface.OnCancelListener {

    final BleScanActivityBase owner;

    @Override
    public final void onCancel(DialogInterface dialog) {
        owner.autoConnect = owner.autoConnectBox.isChecked();
        owner.onSensorConnected(owner.sensorFilter, "auto_connect", owner.autoConnect);

        owner.filterChecked = owner.filterBox.isChecked();
        owner.onSensorConnected(owner.sensorFilter, "filter", owner.filterChecked);

        owner.handler.removeCallbacksAndMessages(null);
        dialog.dismiss();
    }

    CheckListener(BleScanActivityBase a) {
        this.owner = a;
    }
}
