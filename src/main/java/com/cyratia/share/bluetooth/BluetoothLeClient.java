/*
 * Holds the per-sensor state of one Bluetooth LE connection and reports logs, errors, data and
 * connection state through abstract hooks a subclass supplies. The constructor chooses, from the
 * type code, which characteristic UUID prefixes to look for, and creates a GattEventReceiver that
 * fills in the matching characteristics after discovery. A caller registers that receiver with
 * start() or registerReceiver(), then calls connect(), which binds a type-specific service;
 * LeServiceConnection later stores it in the service field, and the read and write methods do
 * nothing until then. The one-line methods at the end only forward to others.
 */
package com.cyratia.share.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;

public abstract class BluetoothLeClient {
    Context context;
    BroadcastReceiver receiver = null;
    ServiceConnection serviceConnection;
    BluetoothLeService service = null;
    String type;

    /**
     * UUIDs are kept as their first eight hex digits and matched against the start of each
     * discovered UUID string; an empty string disables that match.
     */
    String mainUuid = "";
    String mainName = "";
    BluetoothGattCharacteristic mainCharacteristic = null;

    String secondUuid = "";
    String secondName = "";
    BluetoothGattCharacteristic secondCharacteristic = null;

    String batteryUuid = "";
    String batteryName = "";
    BluetoothGattCharacteristic batteryCharacteristic = null;

    String zeroOffsetUuid = "";
    String controlName = "";
    String zeroOffsetName = "";
    byte[] zeroOffsetValue = null;
    BluetoothGattCharacteristic zeroOffsetCharacteristic = null;

    String address = "";
    String deviceName = "";
    String data = "";

    /**
     * connectionId is raised on every connect(), so the receiver drops broadcasts tagged with an
     * older id; reconnectCount counts discoveries that found the main characteristic since the
     * last connect().
     */
    int connectionId = 0;
    int reconnectCount = 0;
    boolean enabled = false;
    /**
     * ready gates the zero-offset notification and write in BleDelayedTask; nothing in this class
     * sets it false.
     */
    boolean ready = true;

    public abstract void logLine(String text);
    public abstract void logMessage(String text);
    public abstract void onError(String text);
    public abstract void onData(String[] data);
    public abstract void onConnectionState(String name, String address, String state, String values);

    public BluetoothLeClient(Context context, String type) {

        this.context = context;
        this.type = type;
        // Milliseconds modulo 1000 give a starting id from 0 to 999, e.g. a clock ending in 123 ms
        // gives 123.
        connectionId = (int)(System.currentTimeMillis() % 1000);
        batteryName = "Battery Level";
        batteryUuid = "00002a19";

        // A type without a branch here leaves mainUuid empty, so discovery never matches a main
        // characteristic and the device is reported unavailable.
        if (type.equals("hrt")) {
            mainName = "Heart Rate Measurement";
            mainUuid = "00002a37";
        }

        if (type.equals("pwr")) {
            mainName = "Cycling Power Measurement";
            mainUuid = "00002a63";

            controlName = "Cycling Power Control Point";
            zeroOffsetUuid = "00002a66";
            zeroOffsetName = "Zero Offset";
            // Only the pwr type sets a zero-offset value, so only it triggers the automatic write
            // in BleDelayedTask.
            zeroOffsetValue = new byte[] {0x0c};
        }

        if (type.equals("cad")) {
            mainName = "CSC Measurement";
            mainUuid = "00002a5b";
        }

        if (type.equals("tmp")) {
            mainName = "Temperature Measurement";
            mainUuid = "0000fff6";

            secondName = "Real Time Data";
            secondUuid = "0000fff2";
        }

        if (type.equals("fit")) {
            mainName = "Indoor Bike Data";
            mainUuid = "00002ad2";
        }

        receiver = new GattEventReceiver(this);
    }

    public final void close() {
        logLine("BLUETOOTH: CLOSE");
        // Clearing service turns every later read or write into a no-op until a new bind sets it
        // again.
        if (service != null) service.close();
        service = null;
    }

    public final void connect(String deviceAddress) {
        // Raising the id first makes broadcasts still arriving from the previous connection fail
        // the id check in GattEventReceiver.
        connectionId++;
        logLine("");
        logLine("connect "+type);
        logLine("connect id = " + connectionId);
        logLine("address = " + deviceAddress);
        logLine("");
        // A non-empty deviceName means a device was reported connected, so that link is torn down
        // before rebinding.
        if (!deviceName.equals("")) disconnect();
        address = "";
        reconnectCount = 0;
        // onData receives null here and in disconnect(), so implementations must accept a null
        // array.
        onData(null);
        serviceConnection = new LeServiceConnection(this, deviceAddress);
        logLine("bind LE Services");
        Intent intent = null;
        if (type.equals("hrt")) intent = new Intent(context, Bluetooth.HrateLeService.class);
        else
        if (type.equals("pwr")) intent = new Intent(context, Bluetooth.PowerLeService.class);
        else
        if (type.equals("cad")) intent = new Intent(context, Bluetooth.CadenceLeService.class);
        else
        if (type.equals("tmp")) intent = new Intent(context, Bluetooth.TemperatureLeService.class);
        else
        if (type.equals("fit")) intent = new Intent(context, Bluetooth.FitnessLeService.class);
        else
        if (type.equals("any")) intent = new Intent(context, BluetoothLeService.class);
        // The connection callback, not this method, stores the bound service and starts the
        // delayed connect.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public final void disconnect() {
        logLine("btLeService.disconnect "+type);
        if (service == null) {
            logLine("btLeService == null");
            return;
        }
        // Each step is wrapped so a failing disconnect still lets the unbind and the onData(null)
        // reset run.
        try { service.disconnect(); } catch (Exception e) { logLine(e.toString()); }
        logLine("unbind btServiceConnection");
        try { context.unbindService(serviceConnection); } catch (Exception e) { logLine(e.toString()); }
        serviceConnection = null;
        onData(null);
    }

    final void logCharacteristic(String name, BluetoothGattCharacteristic ch) {
        logLine("");
        logLine(name);
        if (ch == null) {
            logLine("CHARACTERISTIC NOT FOUND");
            return;
        }
        int properties = ch.getProperties();
        String uuid = ch.getUuid().toString();
        logLine(uuid.substring(0, 8));
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) logLine("PROPERTY_NOTIFY");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) logLine("PROPERTY_READ");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) logLine("PROPERTY_WRITE");
        if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) logLine("PROPERTY_INDICATE");
    }

    public final void readSecondary() {
        if (service == null) return;
        if (secondCharacteristic != null)
            service.readCharacteristic(secondCharacteristic);
    }

    public final void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_ERROR");
        filter.addAction("ACTION_CONNECTED");
        filter.addAction("ACTION_DISCONNECTED");
        filter.addAction("ACTION_SERVICES_DISCOVERED");
        filter.addAction("ACTION_DATA_AVAILABLE");
        // API 33 and later take an export flag; RECEIVER_NOT_EXPORTED limits delivery to this
        // app's own broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public final void readCharacteristic(String name) {
        if (service == null) return;
        // Only the name "battery" is recognized; any other name does nothing.
        if (name.equals("battery")) {
            if (batteryCharacteristic != null)
                service.readCharacteristic(batteryCharacteristic);
        }
    }

    public final int getReconnectCount() {
        return reconnectCount;
    }

    public final String getAddress() {
        return address;
    }

    public final String getDeviceName() {
        return deviceName;
    }

    public final void setEnabled(boolean enable) {
        enabled = enable;
    }

    public final void markReady() {
        ready = true;
    }

    public final void unregisterReceiver() {
        context.unregisterReceiver(receiver);
    }

    public final void writeZeroOffset(int value, int length) {
        if (zeroOffsetCharacteristic == null) {
            onError("Error: Zero Offset failed.");
            return;
        }
        // Packs value little-endian into length bytes, e.g. value 0x1234 with length 2 gives
        // {0x34, 0x12}.
        byte[] data = new byte[length];
        for(int i=0; i<length; i++)
            data[i] = (byte)(value >>( 8*i ) & 255);
        // A missing service drops the write without the onError report given for a missing
        // characteristic.
        if (service != null)
            service.writeCharacteristic(zeroOffsetCharacteristic, data);
    }

    /**
     * The flag reaches the service only at the next bind, when LeServiceConnection copies enabled
     * into its autoConnect.
     */
    public final void setAutoConnect(boolean enable) { setEnabled(enable); }

    public final void start() { registerReceiver(); }

    public final void unregister() { unregisterReceiver(); }

    public final void release() { close(); }

    public final void enableControlPoint() { markReady(); }

    public final void requestStatus(String name) { readCharacteristic(name); }

    public final void writeControl(int value, int length) { writeZeroOffset(value, length); }

    public final String getDevice() { return getDeviceName(); }

    public final void update() { readSecondary(); }
}
