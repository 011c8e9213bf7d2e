/*
 * Turns on updates for one characteristic from a background task by writing the matching
 * descriptor value through the service, passing itself to writeDescriptor. Notification takes
 * precedence when both property bits are set; with neither bit set nothing is written.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import task.BackgroundTask;

final class NotificationEnabler extends BackgroundTask {
    final BluetoothLeService service;
    final int properties;
    final BluetoothGattCharacteristic characteristic;

    NotificationEnabler(BluetoothLeService bluetoothLeService, int properties, BluetoothGattCharacteristic characteristic) {
        this.service = bluetoothLeService;
        this.properties = properties;
        this.characteristic = characteristic;
    }

    @Override
    public final void execute() {
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            service.log("ENABLE NOTIFICATION");
            service.writeDescriptor(this, characteristic, BluetoothLeService.enableNotificationValue);
        } else if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
            service.log("ENABLE INDICATION");
            service.writeDescriptor(this, characteristic, BluetoothLeService.enableIndicationValue);
        }
    }
}
