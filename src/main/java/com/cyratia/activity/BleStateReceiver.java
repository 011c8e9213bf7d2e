/*
 * Reacts to BLE state broadcasts by copying each change onto the owning BluetoothControlActivity's
 * fields and views. The intent's action string picks one of four branches. Connect and disconnect
 * set the connected flag and relabel the status text and button. Service discovery passes the
 * services to populateServices and shows a dialog if that returns false. Data arrival writes the
 * string extra into the address view. Any other action is only logged.
 */
package com.cyratia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.ExpandableListAdapter;

import java.util.List;

import app.dialog.DialogFragmentBuilder;

final class BleStateReceiver extends BroadcastReceiver
{
    final BluetoothControlActivity activity;

    BleStateReceiver(BluetoothControlActivity holder)
    {
    	activity = holder;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        Log.i("BLE Sample", "onReceive: action = " + action);

        if (action.equals("ACTION_CONNECTED"))
        {
            activity.connected = true;
            activity.statusView.setText("connected");
            
            activity.connectButton.setText("disconnect");
        }
        else if (action.equals("ACTION_DISCONNECTED"))
        {
            activity.connected = false;
            activity.statusView.setText("disconnected");
            
            activity.connectButton.setText("connect");
            // Clearing the adapter empties the service list of the lost device, and the address
            // view goes back to its placeholder text.
            activity.servicesList.setAdapter((ExpandableListAdapter) null);
            activity.addressView.setText("No Data");
        }
        else if ("ACTION_SERVICES_DISCOVERED".equals(action))
        {
            List gattServices = activity.leService.getServices();

            // On a false result a dialog appears: Continue uses ActionDialogClickListener mode 0,
            // and cancelling uses CancelListener mode 0, which finishes the activity.
            boolean success = BluetoothControlActivity.populateServices(activity, gattServices);
             
            if (success == false)
            {
                DialogFragmentBuilder dialogBuilder = new DialogFragmentBuilder(activity);
                dialogBuilder.setTitle(activity.deviceName);
                dialogBuilder.setMessage("No Heartrate Monitor");
                dialogBuilder.setPositiveButton("Continue", new ActionDialogClickListener(0, this));
                dialogBuilder.setCancelListener(new CancelListener(0, this));
                dialogBuilder.displayDialog(false);               
            }
        }
        else if ("ACTION_DATA_AVAILABLE".equals(action))
        {
            // Incoming data replaces the address text until the next disconnect resets it.
            String data = intent.getStringExtra("EXTRA_DATA");
            activity.addressView.setText(data);
        }
    }
}
