/*
 * Hands the bound BluetoothLeService to clients binding in the same process.
 */
package com.cyratia.share.bluetooth;

import android.os.Binder;

public final class LocalBinder extends Binder {
    final BluetoothLeService service;

    public LocalBinder(BluetoothLeService bluetoothLeService) {
        this.service = bluetoothLeService;
    }
}
