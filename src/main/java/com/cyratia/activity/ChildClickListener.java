/*
 * Turns a tap on a characteristic row of the services list into a notify toggle for that
 * characteristic.
 */
package com.cyratia.activity;

import android.bluetooth.BluetoothGattCharacteristic;
import android.view.View;
import android.widget.ExpandableListView;

import java.util.ArrayList;

final class ChildClickListener implements ExpandableListView.OnChildClickListener
{
    final BluetoothControlActivity activity;

    ChildClickListener(BluetoothControlActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id)
    {
        // Before any services are populated there are no groups, so the click is reported as not
        // handled.
        if (activity.characteristicGroups == null)
            return false;

        // One inner list per group, in the list view's group order, so the group and child
        // positions pick the tapped characteristic.
        ArrayList charas = (ArrayList) activity.characteristicGroups.get(groupPosition);

        final BluetoothGattCharacteristic characteristic = (BluetoothGattCharacteristic) charas.get(childPosition);
        activity.toggleCharacteristicNotify(characteristic);

        // True tells the list view the click was consumed.
        return true;
    }
}
