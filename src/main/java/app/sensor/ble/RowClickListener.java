/*
 * Handles clicks on scan result rows (kind 0) and on a view that shows the stored device name (any
 * other kind). A row tap ends scanning, resets the connection state and the result list, saves the
 * checkbox settings, and starts connecting to the address in the row's tag.
 */
package app.sensor.ble;

import android.view.View;

final class RowClickListener implements View.OnClickListener {
    public final int kind;
    final BleScanActivityBase owner;

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                owner.stopScan();
                owner.secondaryTextValue = "";
                owner.primaryTextValue = "";
                // connectionState and both text values are reset before refresh, so the panel
                // shows no connected device while the new connection starts.
                owner.connectionState = 0;
                owner.refresh();
                owner.requestAutoConnect = owner.autoConnect.isChecked();
                owner.onSensorConnected(owner.sensorFilter, "auto_connect", owner.requestAutoConnect);
                owner.filter = owner.filterService.isChecked();
                owner.onSensorConnected(owner.sensorFilter, "filter", owner.filter);

                // Removes every result row, including the tapped one; v keeps its tag after
                // removal, so the tag can still be read below.
                owner.deviceListLayout.removeAllViews();
                owner.batteryText = "";
                owner.defaultStatusText = "";
                owner.updateStatus();
                owner.showMessage("Connecting  ...", 0xff555555, "Connection Timeout", 0xffff0000, 12000);
                // tag is "name|address"
                String tags[] = ((String)v.getTag()).split("\\|");
                // tags[1] is the address half of the tag that ScanResultCallback set on the row.
                owner.onSensorValue(owner.sensorFilter, tags[1]);
                return;
            }

            default: {
                // Any kind other than 0 only shows the stored primary text through showError.
                owner.showError(owner.primaryTextValue);
                return;
            }
        }
    }

    public RowClickListener(BleScanActivityBase a, int d) {
        kind = d;
        owner = a;
    }
}
