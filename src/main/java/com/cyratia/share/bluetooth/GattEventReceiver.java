/*
 * Handles the broadcasts GattCallback sends for one BluetoothLeClient, dropping those for another
 * sensor type or an older connection id. It copies device details into the client on connect,
 * clears them on disconnect, and passes errors and space-separated data to the client's hooks. On
 * service discovery it scans every characteristic, logs its properties and stores those whose UUID
 * starts with one of the client's prefixes. If the main characteristic was found, it starts
 * notifications on it and hands the other reads and the zero-offset write to a delayed
 * BleDelayedTask.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.sensor.ble.SensorConstants;

import java.util.List;

final class GattEventReceiver extends BroadcastReceiver {
    final BluetoothLeClient owner;

    GattEventReceiver(BluetoothLeClient p1) { owner = p1; }

    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        int i = intent.getIntExtra("EXTRA_ID", 0);
        final String type = intent.getStringExtra("EXTRA_TYPE");
        String name = intent.getStringExtra("EXTRA_NAME");
        String addr = intent.getStringExtra("EXTRA_ADDR");
        String data = intent.getStringExtra("EXTRA_DATA");
        String bytes = intent.getStringExtra("EXTRA_BYTES");
        // Type is checked first, so broadcasts meant for other sensor clients listening on the
        // same actions are dropped without logging.
        if (!type.equals(owner.type)) return;
        // A mismatched id marks a broadcast from a connection replaced by a later connect(); it is
        // logged and dropped.
        if (i != owner.connectionId) {
            owner.logLine("WRONG ID: "+i+" != "+owner.connectionId);
            return;
        }
        // Data broadcasts are not logged, keeping measurement traffic out of the log.
        if (!action.equals("ACTION_DATA_AVAILABLE")) {
            owner.logLine("");
            owner.logLine("BT Receiver ("+type+")");
            owner.logLine(action);
            if (name != null) owner.logLine("name = "+name);
            if (addr != null) owner.logLine("addr = "+addr);
            if (data != null) owner.logLine("data = "+data);
        }
        if (action.equals("ACTION_ERROR")) {
            owner.onError("Error: "+data);
            return;
        }
        // No return follows, but no later branch matches ACTION_CONNECTED, so handling ends after
        // the callback.
        if (action.equals("ACTION_CONNECTED")) {
            owner.address = addr;
            owner.deviceName = name;
            owner.data = data;
            owner.onConnectionState(name, addr, "connected", data);
        }
        if (action.equals("ACTION_DISCONNECTED")) {
            // The callback runs before the fields are cleared so it still receives the old name
            // and address.
            owner.onConnectionState(owner.deviceName, owner.address, "disconnected", "");
            owner.address = "";
            owner.deviceName = "";
            return;
        }
        if (action.equals("ACTION_SERVICES_DISCOVERED")) {
            BluetoothLeService service = owner.service;
            owner.logLine("Scan GATT Characteristics");
            owner.logMessage("Scan GATT Characteristics");
            List<BluetoothGattService> services = service.getServices();
            if (services != null && services.size() != 0) {
                // Main, zero-offset and battery matches are reset before scanning so a device
                // lacking one does not keep a previous device's match.
                owner.mainCharacteristic = null;
                owner.zeroOffsetCharacteristic = null;
                owner.batteryCharacteristic = null;
                for (BluetoothGattService svc : services) {
                    String uuid = svc.getUuid().toString();
                    String scv = SensorConstants.lookup(uuid);
                    owner.logMessage("");
                    owner.logMessage(scv);
                    for (BluetoothGattCharacteristic sch : svc.getCharacteristics()) {
                        uuid = sch.getUuid().toString();
                        String scc = SensorConstants.lookup(uuid);
                        // Prefix match on the UUID string, e.g. prefix 00002a37 matches
                        // 00002a37-0000-1000-8000-00805f9b34fb; when several match, the last one
                        // scanned wins.
                        if (!owner.mainUuid.equals("") && uuid.startsWith(owner.mainUuid)) {
                            owner.mainCharacteristic = sch;
                        }
                        if (!owner.secondUuid.equals("") && uuid.startsWith(owner.secondUuid)) {
                            owner.secondCharacteristic = sch;
                        }
                        if (!owner.zeroOffsetUuid.equals("") && uuid.startsWith(owner.zeroOffsetUuid)) {
                            owner.zeroOffsetCharacteristic = sch;
                        }
                        if (!owner.batteryUuid.equals("") && uuid.startsWith(owner.batteryUuid)) {
                            owner.batteryCharacteristic = sch;
                        }
                        // i is reused for the property bits because the id check no longer needs
                        // it.
                        i = sch.getProperties();
                        String str = "";
                        // Builds a space-separated list, e.g. the notify and read bits give
                        // "notify read ".
                        if ((i & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                            str = str + "notify ";
                        }
                        if ((i & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                            str = str + "read ";
                        }
                        if ((i & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                            str = str + "write ";
                        }
                        if ((i & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                            str = str + "indicate ";
                        }
                        owner.logMessage("  " + scc);
                        owner.logMessage("    uuid  = " + uuid.substring(0, 8));
                        owner.logMessage("    props = " + str);
                    }
                }
                // Summaries are logged only for roles this sensor type configures; a configured
                // role with no match logs CHARACTERISTIC NOT FOUND.
                if (!owner.mainName.equals("")) {
                    owner.logCharacteristic(owner.mainName, owner.mainCharacteristic);
                }
                if (!owner.secondName.equals("")) {
                    owner.logCharacteristic(owner.secondName, owner.secondCharacteristic);
                }
                if (!owner.controlName.equals("")) {
                    owner.logCharacteristic(owner.controlName, owner.zeroOffsetCharacteristic);
                }
                if (!owner.batteryName.equals("")) {
                    owner.logCharacteristic(owner.batteryName, owner.batteryCharacteristic);
                }
            } else {
                owner.logLine("No GATT services found");
            }
            // Without the main characteristic the device is reported unavailable and nothing
            // further starts.
            if (owner.mainCharacteristic == null) {
                owner.onConnectionState(owner.deviceName, owner.address, "unavailable", "");
            } else {
                owner.onConnectionState(owner.deviceName, owner.address, "available", owner.data);
                // reconnectCount is raised before the delayed task runs, so that task sees 1 on
                // the first discovery after connect().
                owner.reconnectCount = owner.reconnectCount + 1;
                // Main notifications start now; the battery and second reads and the zero-offset
                // step follow in BleDelayedTask after its one-second wait.
                owner.service.startNotification(owner.mainCharacteristic);
                (new BleDelayedTask(0, this)).start();
            }
        }
        if (action.equals("ACTION_DATA_AVAILABLE")) {
            if (data == null) {
                return;
            }
            // Data arrives as one space-separated string, e.g. "72 1" becomes {"72", "1"}; a
            // string of only spaces splits to an empty array, which is not forwarded.
            String[] tokens = data.split(" ");
            if (tokens.length > 0) {
                owner.onData(tokens);
            }
        }
    }
}
