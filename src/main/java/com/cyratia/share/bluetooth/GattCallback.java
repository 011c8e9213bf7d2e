/*
 * Takes the Android GATT callbacks for one BLE connection, logs each event through the owning
 * BluetoothLeService and passes the results back to that service. Every characteristic change is
 * rebroadcast, and successful reads are rebroadcast too. Successful characteristic and descriptor
 * writes only set flags on the service. Connection changes start service discovery after a
 * connect, or schedule a delayed reconnect after an unexpected disconnect. Its state is shared
 * through the service's fields (address, lastAddress, connectAttempts, bluetoothGatt,
 * reconnecting, descriptorWritten), so the service must set these before the callbacks fire.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothProfile;

final class GattCallback extends BluetoothGattCallback {
    final BluetoothLeService service;
    GattCallback(BluetoothLeService service) {
        this.service = service;
    }

    /**
     * Only changes on the control characteristic are logged, but every change is broadcast,
     * whatever its UUID.
     */
    public final void onCharacteristicChanged(BluetoothGatt paramBluetoothGatt, BluetoothGattCharacteristic characteristic) {
        String uuid = characteristic.getUuid().toString();
        if (uuid.equals(BluetoothLeService.controlUuid)) {
            service.log("onCharacteristicChanged "+BluetoothLeService.getShortUuid(characteristic));
        }
        service.broadcastCharacteristic(characteristic);
    }

    public final void onCharacteristicRead(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        String uuid = BluetoothLeService.getShortUuid(characteristic);
        service.log("onCharacteristicRead");
        service.log("uuid = "+uuid);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.broadcastCharacteristic(characteristic);
        } else {
            service.log("ERROR: read status = "+status);
        }
    }

    public final void onCharacteristicWrite(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, int status) {
        service.log("onCharacteristicWrite "+service.retryCount);
        service.log("uuid = "+BluetoothLeService.getShortUuid(characteristic));
        if (status == BluetoothGatt.GATT_SUCCESS) {
            service.log("value = "+BluetoothLeService.toHexString(characteristic.getValue()));
            // A failed write leaves the service's reconnecting flag unchanged.
            service.reconnecting = true;
        } else {
            service.log("ERROR: status = "+status);
        }
    }

    public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BluetoothDevice device = gatt.getDevice();
        service.log("onConnectionStateChange");
        service.log("status = "+status);
        service.log("newState = "+newState);
        // A failed status is sent as ACTION_ERROR and returns before newState is checked, so this
        // path neither closes the gatt nor reconnects.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            String e = "Connect Failed ("+status+")";
            service.log(e);
            service.broadcastDevice("ACTION_ERROR", device, e);
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            service.log("STATE_CONNECTED");
            service.lastAddress = device.getAddress();
            String data = "";
            // The attempt count is sent only after a retry: connecting on the third attempt sends
            // "3", while a first connect sends an empty string. The counter is then reset.
            if (service.connectAttempts > 0) data = ""+service.connectAttempts;
            service.broadcastDevice("ACTION_CONNECTED", device, data);
            service.connectAttempts = 0;
            // Discovery runs on the service's stored bluetoothGatt, but a failure closes the gatt
            // handed to this callback.
            boolean ok = service.bluetoothGatt.discoverServices();
            if (!ok) {
                service.log("discoverServices FAILED");
                gatt.close();
            }
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            service.log("STATE_DISCONNECTED");
            service.log("addr = "+service.address);
            // A non-empty address counts as an unexpected disconnect. The counter goes up before
            // the test, so attempts 1 to 4 schedule a reconnect and the fifth falls through to the
            // disconnect broadcast.
            if (!service.address.equals("")) {
                service.log("UNEXPECTED DISCONNECT");
                service.connectAttempts = service.connectAttempts + 1;
                if (service.connectAttempts < 5) {
                    service.log("RECONNECT ("+service.connectAttempts+")  " + service.address);
                    service.bluetoothGatt.disconnect();
                    service.bluetoothGatt.close();
                    // Reconnecting is left to the delayed task, and the return means listeners get
                    // no ACTION_DISCONNECTED for this drop.
                    BleDelayedTask taskReconnect = new BleDelayedTask(2, service);
                    taskReconnect.start();
                    return;
                }
            }
            service.log("broadcast");
            // lastAddress is cleared only on a final disconnect, since a retry returns before this
            // line.
            service.lastAddress = "";
            service.broadcastDevice("ACTION_DISCONNECTED", device, null);
            gatt.close();
        }
    }

    public final void onDescriptorRead(BluetoothGatt paramBluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
        service.log("onDescriptorRead");
        if (status != BluetoothGatt.GATT_SUCCESS) {
            service.log("ERROR: status = "+status);
        }
    }

    public final void onDescriptorWrite(BluetoothGatt paramBluetoothGatt, BluetoothGattDescriptor descriptor, int status) {
        service.log("onDescriptorWrite " + service.writeAttempts);
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // descriptorWritten is only ever set to true here, and only when the write succeeds.
            service.descriptorWritten = true;
        } else {
            service.log("ERROR: status = "+status);
        }
    }

    public final void onServiceChanged(BluetoothGatt gatt) {
        service.log("onServiceChanged");
    }

    public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
        service.log("onServicesDiscovered");
        if (status == BluetoothGatt.GATT_SUCCESS) {
            // The broadcast carries no device or data, only the action name.
            service.broadcastDevice("ACTION_SERVICES_DISCOVERED", null, null);
        } else {
            service.log("ERROR: status = "+status);
        }
    }
}
