/*
 * Runs one of three delayed Bluetooth LE follow-up jobs on a background task, picked by kind, with
 * target holding the object that job works on. Kind 0 follows service discovery for a
 * GattEventReceiver: it reads the battery and secondary characteristics and, when allowed, starts
 * control-point notifications and writes the zero-offset value. Kind 1 follows service binding for
 * a LeServiceConnection and asks the bound service to connect. Any other kind reopens the GATT
 * link of a BluetoothLeService.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import task.BackgroundTask;

final class BleDelayedTask extends BackgroundTask {
    public BleDelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void execute() {
        // The cast applied to target depends on kind, so callers must pair kind 0 with a
        // GattEventReceiver, kind 1 with a LeServiceConnection and any other value with a
        // BluetoothLeService, or a ClassCastException follows.
        switch (kind) {
            case 0: // GattEventReceiver.onReceive -> ACTION_SERVICES_DISCOVERED
                long delay = 1000;
                // An interrupt only cuts the one-second wait short; the steps below still run.
                try { Thread.sleep(delay); } catch (InterruptedException e) {}
                BluetoothLeService service = ((GattEventReceiver)target).owner.service;
                if (service == null) {
                    ((GattEventReceiver)target).owner.logLine("ACTION_SERVICES_DISCOVERED: btLeService = null");
                    return;
                }
                if (((GattEventReceiver)target).owner.batteryCharacteristic != null) {
                    service.readCharacteristic(((GattEventReceiver)target).owner.batteryCharacteristic);
                }
                if (((GattEventReceiver)target).owner.secondCharacteristic != null) {
                    ((GattEventReceiver)target).owner.service.readCharacteristic(((GattEventReceiver)target).owner.secondCharacteristic);
                }
                // Notifications start only when the client is ready and discovery found the
                // characteristic; the write then runs only on the first discovery after connect(),
                // because connect() resets reconnectCount to 0 and the receiver raises it to 1
                // before starting this task.
                if (((GattEventReceiver)target).owner.ready && ((GattEventReceiver)target).owner.zeroOffsetCharacteristic != null) {
                    ((GattEventReceiver)target).owner.service.startNotification(((GattEventReceiver)target).owner.zeroOffsetCharacteristic);
                    byte[] value = ((GattEventReceiver)target).owner.zeroOffsetValue;
                    if (value != null && ((GattEventReceiver)target).owner.reconnectCount <= 1) {
                        String hex = "0x";
                        // Builds an upper-case hex string, e.g. bytes {0x01, 0xAB} give "0x01AB".
                        for (int i=0; i<value.length; i++)
                            hex += String.format("%02X", value[i]);
                        ((GattEventReceiver)target).owner.logLine(((GattEventReceiver)target).owner.zeroOffsetName + "  " +
                            ((GattEventReceiver)target).owner.controlName);
                        ((GattEventReceiver)target).owner.logLine(hex);
                        ((GattEventReceiver)target).owner.onError(((GattEventReceiver)target).owner.zeroOffsetName + "  " + hex);
                        try { Thread.sleep(delay); } catch (InterruptedException e) {}
                        BluetoothLeClient c = ((GattEventReceiver)target).owner;
                        c.service.writeCharacteristic(c.zeroOffsetCharacteristic, c.zeroOffsetValue);
                    }
                }
                return;

            case 1: // onServiceConnected
                try { Thread.sleep(500); } catch (InterruptedException e) {}
                boolean ok = false;
                LeServiceConnection c = (LeServiceConnection)target;
                if (c.owner.service != null) {
                    // ok stays false if the service reference was cleared during the pause, which
                    // is logged as FAILED.
                    ok = c.owner.service.connect(c.address, c.owner.connectionId);
                }
                if (ok) {
                    ((LeServiceConnection)target).owner.logLine("btLeService.connect("+((LeServiceConnection)target).owner.type+"): OK ");
                } else {
                    ((LeServiceConnection)target).owner.logLine("btLeService.connect("+((LeServiceConnection)target).owner.type+"): FAILED ");
                }
                return;

            default: // reconnect
                // Opens a new LE link to the stored device with the service's autoConnect flag and
                // callback, replacing the handle that GattCallback disconnected and closed before
                // starting this task.
                try { Thread.sleep(1000); } catch (InterruptedException e) {}
                ((BluetoothLeService)target).bluetoothGatt = ((BluetoothLeService)target).bluetoothDevice.connectGatt(
                    ((BluetoothLeService)target).getApplicationContext(),
                    ((BluetoothLeService)target).autoConnect,
                    ((BluetoothLeService)target).gattCallback,
                    BluetoothDevice.TRANSPORT_LE );
        }
    }

    public final int kind;
    final Object target;
}
