/*
 * Runs when the scan dialog is shown: it starts a scan only when the owner is ready and no device
 * name is stored yet, then calls onErrorMessage with the sensor filter in either case.
 */
package app.sensor.ble;

import android.content.DialogInterface;

///////////////////////////////////////////////
/// called when the dialog is shown
///////////////////////////////////////////////
final class DismissListener implements DialogInterface.OnShowListener {

    final BleScanActivityBase owner;

    @Override
    public final void onShow(DialogInterface dialog) {
        if(owner.ready && owner.primaryTextValue.equals("")) {
            owner.startScan();
        }
        owner.onErrorMessage(owner.sensorFilter);
    }

    DismissListener(BleScanActivityBase a) {
        this.owner = a;
    }
}
