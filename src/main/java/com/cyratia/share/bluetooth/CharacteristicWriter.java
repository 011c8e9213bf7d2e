/*
 * Writes one characteristic on a background task, then waits for GattCallback to confirm it. The
 * reconnecting flag serves as the confirmation signal: it is cleared here and set by
 * onCharacteristicWrite on success.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;

import task.BackgroundTask;

final class CharacteristicWriter extends BackgroundTask {
    final BluetoothLeService service;
    final BluetoothGattCharacteristic characteristic;

    CharacteristicWriter(BluetoothLeService bluetoothLeService, BluetoothGattCharacteristic characteristic) {
        this.service = bluetoothLeService;
        this.characteristic = characteristic;
    }

    @Override
    public final void execute() {
        int i = 0;
        service.reconnecting = false;
        // The write call runs before the i < 10 check, so it is tried at most 11 times, 250 ms
        // apart.
        for(service.retryCount = 0; !service.bluetoothGatt.writeCharacteristic(characteristic) && i < 10; i++) {
            service.log("write failed "+(i+1));
            try { Thread.sleep(250); } catch (InterruptedException e) {}
        }

        // Polls every 500 ms for at most 100 steps, about 50 seconds, before logging failure.
        while (!service.reconnecting && service.retryCount < 100) {
            BluetoothLeService service = this.service;
            service.retryCount = service.retryCount + 1;
            try { Thread.sleep(500); } catch (InterruptedException e) {}
        }
        if (!service.reconnecting) service.log("WRITE_CHARACTERISTIC FAILED");
    }

}
