/*
 * Shows a popup list of saved connections built by ActionClickListener. Picking an entry copies
 * its name and address into the owner's primary and secondary text values and starts a connection
 * to that address through onSensorValue.
 */
package app.sensor.ble;

import android.app.Activity;
import android.view.View;

import app.dialog.ListPopupMenu;

final class DeviceListDialog extends ListPopupMenu {

    final app.sensor.ble.ActionClickListener owner;

    final String[] names;
    final String[] addresses;

    @Override
    public final void onItemSelected(View parent, int item, int position) {
        // A position of -1 means no entry was picked, so nothing changes.
        if(position == -1)
            return;
        // The position indexes the parallel names and addresses arrays filled by
        // ActionClickListener.
        owner.owner.primaryTextValue = names[position];
        owner.owner.secondaryTextValue = addresses[position];
        owner.owner.showMessage("Connecting  ...", 0xff555555, "Connection Timeout", 0xffff0000, 12000);
        owner.owner.onSensorValue(owner.owner.sensorFilter, owner.owner.secondaryTextValue);
    }

    DeviceListDialog(app.sensor.ble.ActionClickListener a, Activity act, String[] n, String[] p) {
        super(act);
        owner = a;
        names = n;
        addresses = p;
    }


}
