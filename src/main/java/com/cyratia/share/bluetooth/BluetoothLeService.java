/*
 * Bound Android service that holds one GATT connection to a Bluetooth LE sensor. Clients get the
 * instance through fromBinder, call connect with an address and an id, then read, write or
 * subscribe to characteristics. Values passed to broadcastCharacteristic are parsed by UUID from
 * battery, temperature, heart rate, cycling power, speed and cadence, and indoor bike layouts.
 * Each one goes out as an ACTION_DATA_AVAILABLE broadcast carrying the raw hex, device id, data
 * type and a short text such as "hrt 72". broadcastDevice sends device-level intents, and closing
 * on unbind or destroy releases the GATT object.
 */
package com.cyratia.share.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import app.sensor.ble.SensorConstants;
import logging.Logger;
import task.BackgroundTask;

import java.util.List;
import java.util.UUID;

public class BluetoothLeService extends Service {

    /**
     * These are compared with equals against UUID.toString(), which is lowercase and 36 characters
     * long, so they must be full lowercase UUID strings to match.
     */
    public static final String batteryUuid = SensorConstants.battery;
    public static final String temperatureUuid = SensorConstants.temperature;
    public static final String heartRateUuid = SensorConstants.heartRate;
    public static final String powerUuid = SensorConstants.power;
    public static final String controlUuid = SensorConstants.control;
    public static final String cadenceUuid = SensorConstants.cadence;
    public static final String fitnessUuid = SensorConstants.fitness;
    /**
     * This is the Client Characteristic Configuration descriptor, whose value turns notifications
     * or indications on for a characteristic. The two arrays below are the platform's values for
     * it.
     */
    public static final String descriptorUuid = "00002902-0000-1000-8000-00805f9b34fb";
    static final byte[] enableIndicationValue = BluetoothGattDescriptor.ENABLE_INDICATION_VALUE;
    static final byte[] enableNotificationValue = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;

    BluetoothAdapter bluetoothAdapter;
    BluetoothDevice bluetoothDevice = null;
    BluetoothGatt bluetoothGatt;
    BluetoothGattCallback gattCallback;
    LocalBinder binder;

    /**
     * address holds the last requested address and is cleared by disconnect. connect reuses the
     * open GATT only when the new address equals lastAddress.
     */
    String address = "";
    String lastAddress = "";
    boolean autoConnect = false;

    /**
     * This tag is sent as EXTRA_TYPE in every broadcast and used as the log prefix.
     */
    String dataType = "any";

    /**
     * writeDescriptor clears both of these, then waits until descriptorWritten turns true or
     * writeAttempts reaches 10. Nothing in this class sets descriptorWritten true.
     */
    boolean descriptorWritten = false;
    int writeAttempts = 0;

    boolean reconnecting = false;
    int retryCount = 0;
    int connectAttempts = 0;
    int deviceId = 0;

    Logger logger = null;

    /**
     * Bytes are prepended, so the output reads the array from last to first, like a little-endian
     * number: {0x01, 0x02} gives "0x0201". Null or empty input gives "0x".
     */
    static String toHexString(byte[] bytes) {

        String s = "";

        if (bytes != null) {

            for (byte b : bytes) {
                s = String.format("%02X", b) + s;
            }
        }

        return "0x" + s;
    }

    /**
     * Throws ClassCastException if the binder did not come from this service's LocalBinder.
     */
    public static BluetoothLeService fromBinder(IBinder binder) {

        LocalBinder b = (LocalBinder) binder;

        return b.service;
    }

    /**
     * Every branch sends exactly one broadcast. Absent optional fields are sent as -1 in the
     * fitness and power branches.
     */
    final void broadcastCharacteristic(BluetoothGattCharacteristic characteristic) {

        Intent intent = new Intent("ACTION_DATA_AVAILABLE");
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(getPackageName());
        intent.putExtra("EXTRA_TYPE", dataType);
        intent.putExtra("EXTRA_ID", deviceId);

        // getIntValue reads little-endian and returns null for an offset past the end, which
        // throws when unboxed into an int. Each branch therefore assumes the value is as long as
        // the fields its flags announce.
        byte[] raw = characteristic.getValue();
        final String bytes = toHexString(raw);
        String uuid = characteristic.getUuid().toString();

        intent.putExtra("EXTRA_BYTES", bytes);

        // This branch is matched by prefix, before the full-UUID checks. A signed 16-bit value at
        // offset 0 is sent unscaled under the "tmp" tag.
        if (uuid.startsWith("0000fff2")) {

            int heading = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_SINT16, 0);

            String data = "tmp " + heading;

            log(data);

            intent.putExtra("EXTRA_DATA", data);

            sendBroadcast(intent);

        } else if (uuid.equals(batteryUuid)) {

            // A single unsigned byte, so 0x55 becomes "bat 85".
            int battery = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            String data = "bat " + battery;

            log(data);

            intent.putExtra("EXTRA_DATA", data);

            sendBroadcast(intent);

        } else if (uuid.equals(controlUuid)) {

            int byte0 = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 0);
            int byte1 = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 1);
            int byte2 = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 2);

            // Three bytes in received order, so 01 02 03 gives "ctrl 010203".
            String data = String.format("ctrl %02X%02X%02X", byte0, byte1, byte2);

            log(data);

            intent.putExtra("EXTRA_DATA", data);

            sendBroadcast(intent);

        } else if (uuid.equals(fitnessUuid)) {

            // INDOOR BIKE DATA

            int index = 0;

            // FIELD: Flags [16 bits]
            //
            // Bit        Field
            // -------------------------------------------------------
            //   0        More Data               : 0 = False, 1 = True
            //   1        Average Speed Present   : 0 = False, 1 = True
            //   2        Instantaneous Cadence   : present
            //   3        Average Cadence         : present
            //   4        Total Distance          : present
            //   5        Resistance Level        : present
            //   6        Instantaneous Power     : present
            //   7        Average Power           : present
            //   8        Expended Energy         : present
            //   9        Heart Rate              : present
            //  10        Metabolic Equivalent    : present
            //  11        ELapsed Time            : present
            //  12        Remaining Time          : present
            //

            int flags = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, index);
            // index is the offset of the next unread field. It moves only past fields whose flag
            // marks them present, so every later offset depends on all earlier flags.
            index += 2;

            // FIELD: Instantaneous seed [16 bits]
            //
            // NOTE: only read if bit 0 is clear
            //
            int speed = -1;

            // Speed is the one field read when its bit is clear. Example: flags 0x0044 put speed
            // at 2-3, cadence at 4-5 and power at 6-7.
            if ((flags & 0x0001) == 0) {
                speed = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                index += 2;
            }

            // FIELD: Average speed [16 bits]
            //
            // NOTE: only present if bit 1 is set
            //
            if ((flags & 0x0002) != 0) {
                // Only distance, speed, power and cadence reach the broadcast. This and the other
                // present fields still advance index so that the fields after them are read at the
                // right offsets.
                float aver_speed = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                index += 2;
            }

            // FIELD: Instantaneous cadence [16 bits]
            //
            // NOTE: only present if bit 2 is set
            //
            int cadence = -1;

            if ((flags & 0x0004) != 0) {
                cadence = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                index += 2;
            }

            // FIELD: Average cadence [16 bits]
            //
            // NOTE: only present if bit 3 is set
            //
            if ((flags & 0x0008) != 0) {
                int aver_cadence = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                index += 2;
            }

            // FIELD: Total distance [24 bits]
            //
            // NOTE: only present if bit 4 is set
            //
            int distance = -1;

            if ((flags & 0x0010) != 0) {
                int value = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index);
                int value2 = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 1);
                int value3 = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 2);
                // Three bytes, least significant first: 10 27 00 gives 0x002710 = 10000.
                distance = (value3 << 16) + (value2 << 8) + value;
                index += 3;
            }

            // FIELD: Resistance level [16 bits]
            //
            // NOTE: only present if bit 5 is set
            //
            if ((flags & 0x0020) != 0) {
                int level = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_SINT16, index);
                index += 2;
            }

            // FIELD: Instantaneous power [16 bits]
            //
            // NOTE: only present if bit 6 is set
            //
            int power = -1;

            if ((flags & 0x0040) != 0) {
                power = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_SINT16, index);
                index += 2;
            }

            // FIELD: Average power [16 bits]
            //
            // NOTE: only present if bit 7 is set
            //
            if ((flags & 0x0080) != 0) {
                int aver_power = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_SINT16, index);
                index += 2;
            }

            // FIELD: Expended energy [16+16+8 bits]
            //
            // NOTE: only present if bit 8 is set
            //
            if ((flags & 0x0100) != 0) {
                int total = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                int persec = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 2);
                int perhour = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 4);
                // Five bytes in all: two 16-bit values and one byte.
                index += 5;
            }

            // FIELD: Heart rate [8 bits]
            //
            // NOTE: only present if bit 9 is set
            //
            if ((flags & 0x0200) != 0) {
                int heartRate = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index);
                index += 1;
            }

            // FIELD: Metabolic equivalent [8 bits]
            //
            // NOTE: only present if bit 10 is set
            //
            if ((flags & 0x0400) != 0) {
                int mEq = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index);
                index += 1;
            }

            // FIELD: Elapsed time [16 bits]
            //
            // NOTE: only present if bit 11 is set
            //
            if ((flags & 0x0800) != 0) {
                int elapsed = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                index += 2;
            }

            // FIELD: Remaining time [16 bits]
            //
            // NOTE: only present if bit 12 is set
            //
            if ((flags & 0x1000) != 0) {
                int remaining = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                index += 2;
            }

            // The order is distance, speed, power, cadence, as raw unscaled values. With flags
            // 0x0044 this is "fit -1 <speed> <power> <cadence>".
            String data = "fit " + distance + " " + speed + " " + power + " " + cadence + "";

            intent.putExtra("EXTRA_DATA", data);

            sendBroadcast(intent);

        } else if (uuid.equals(temperatureUuid)) {

            int index = 0;

            // FLAGS [8 bit]
            //
            // Bit        Field
            // -------------------------------------------
            //   0        Units   -   0 = Celsius
            //                        1 = Fahrenheit
            //   1        ...

            int flags = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, index);

            // TEMPERATURE MEASUREMENT [float]

            float value = characteristic.getFloatValue(
                    BluetoothGattCharacteristic.FORMAT_FLOAT, 1);

            // Fahrenheit readings are converted so the broadcast is in Celsius: 98.6 gives 37.0.
            if ((flags & 0x01) != 0) {

                // CONVERT FAHRENHEIT TO CELSIUS

                value = (value - 32f) * 5f / 9f;
            }

            // With bit 1 set the reads reach offset 11, so the value must then hold at least 12
            // bytes. None of these fields reach the broadcast.
            if ((flags & 0x02) != 0) {

                // TIME STAMP [16 bit]

                long time_stamp = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 5);

                // TYPE [8 bit]

                int type = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 7);

                // LOCATION [8 bit] OPTIONAL

                int loc = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 8);

                // CONNECTION HANDLE [8 bit] OPTIONAL

                int handle = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 9);

                // COMPLETE LOCAL NAME [8 bit] OPTIONAL

                int local_name = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 10);

                characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 11);

                index += 7;
            }
            // The reading is sent in hundredths of a degree: 37.0 becomes 3700.5 and truncates to
            // 3700. The added 0.5 rounds half up for non-negative readings.
            value = value * 100f + 0.5f;

            String data = String.format("tmp %d", (int) value);

            log("broadcast: tmp");
            log("uuid = " + uuid);
            log("bytes = " + bytes);
            log(data);

            intent.putExtra("EXTRA_DATA", data);

            sendBroadcast(intent);

        } else if (uuid.equals(heartRateUuid)) {

            // HEART RATE MEASUREMENT

            int index = 0;

            // FLAGS

            int flags = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, index);

            // HEART RATE MEASUREMENT

            int hr;

            // Bit 0 selects a 16-bit or an 8-bit rate at offset 1. Here index is one less than the
            // next unread offset, which is why every read uses index + 1.
            if ((flags & 0x01) != 0) {

                // UINT 16

                hr = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 1);
                index += 2;
            } else {

                //  UINT 8

                hr = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 1);
                index += 1;
            }

            // ENERGY EXPENDED [16 bit]

            // OPTIONAL

            int expended = 0;

            // When bit 3 is set, energy expended follows the rate and only advances index.
            if ((flags & 0x08) != 0) {

                expended = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 1);
                index += 2;

            }

            // The loop below reads 16-bit RR intervals while at least two bytes remain after
            // index. It tests the remaining length only, not a flag.
            String data = String.format("hrt %d", (int) hr);

            // RR INTERVALS

            while (index + 1 < raw.length - 1) {

                // RR INTERVAL [16 bit]

                int rr = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 1);

                // RR arrives in 1/1024 s units and is rounded to milliseconds: 1024 gives 1000 and
                // 800 gives 781. Example: flags 0x10, rate 72 and RR bytes 00 04 yield "hrt 72
                // 1000".
                int rr_interval = (int) (rr / 1.024f + 0.5f);

                data += " " + rr_interval;

                index += 2;
            }

            intent.putExtra("EXTRA_DATA", data);

            sendBroadcast(intent);

        } else if (uuid.equals(powerUuid)) {

            // CYCLING POWER

            int index = 0;

            // FLAGS [16 bit]

            int flags = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT16, index);
            // index is now 2, the offset of instantaneous power, which is read last at fixed
            // offset 2. The optional fields are read at index + 2 to step over it.
            index += 2;

            // PEDAL POWER BALANCE PRESENT

            int balance = -1;

            if ((flags & 0x0001) != 0) {

                balance = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT8, index + 2);
                index += 1;

            }

            // ACCUMULATED TORQUE PRESENT

            int torqueDeg = -1;

            if ((flags & 0x0004) != 0) {

                // UINT 16

                int sinceEpoch = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 2);
                index += 2;

                // Accumulated torque is divided by 32 and rounded, so 320 gives 10.
                torqueDeg = (int) (sinceEpoch / 32f + 0.5f);
            }

            // WHEEL REVOLUTION DATA PRESENT

            long wheelRevs = -1;
            int wheelEpoch = -1;

            if ((flags & 0x0010) != 0) {

                long revs = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT32, index + 2);
                long epoch = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 6);
                index += 6;

                wheelRevs = revs;
                // Wheel event time is divided by 2.048 and rounded, so 2048 gives 1000.
                wheelEpoch = (int) (epoch / 2.048f + 0.5f);
            }

            // CRANK REVOLUTION DATA PRESENT

            int crankRevs = -1;
            int crankEpoch = -1;

            // Crank data is the last optional field read, so index is not advanced after it.
            // Example: flags 0x0020, power 150 and crank time 1024 give "pwr 150 -1 -1 -1 -1
            // <revs> 1000".
            if ((flags & 0x0020) != 0) {

                crankRevs = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 2);
                int epoch = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index + 4);

                crankEpoch = (int) (epoch / 1.024f + 0.5f);
            }

            // ACCUMULATED TORQUE SOURCE

            // 0 "Wheel Based"
            // 1 "Crank Based"

            // .. ignored ..

            // INSTANTANEOUS POWER [16 bit]

            int power = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_SINT16, 2);

            String data = "pwr " + power + " " + balance + " " + torqueDeg + " " + wheelRevs + " " + wheelEpoch + " "
                    + crankRevs + " " + crankEpoch;

            intent.putExtra("EXTRA_DATA", data);

            sendBroadcast(intent);

        } else if (uuid.equals(cadenceUuid)) {

            // Here absent fields stay 0 rather than -1, and wheel time is divided by 1.024. With
            // bit 0 set, wheel data fills offsets 1-6 and crank data 7-10; otherwise crank data
            // starts at 1.
            int flags = characteristic.getIntValue(
                    BluetoothGattCharacteristic.FORMAT_UINT8, 0);

            int wheelRevs = 0;
            int wheelEpoch = 0;
            int cadence = 0;
            int cadenceEpoch = 0;
            int index = 1;

            if ((flags & 0x01) != 0) {

                long revs = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT32, index);
                index += 4;
                long epoch = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                index += 2;
                // A revolution count above Integer.MAX_VALUE wraps negative in this cast.
                wheelRevs = (int) revs;
                wheelEpoch = (int) (epoch / 1.024f + 0.5f);
            }

            if ((flags & 0x02) != 0) {

                cadence = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                index += 2;
                cadenceEpoch = characteristic.getIntValue(
                        BluetoothGattCharacteristic.FORMAT_UINT16, index);
                cadenceEpoch = (int) (cadenceEpoch / 1.024f + 0.5f);
            }

            String data = "cad " + wheelRevs + " " + wheelEpoch + " " + cadence + " " + cadenceEpoch;

            intent.putExtra("EXTRA_DATA", data);

            sendBroadcast(intent);


        } else {

            // Unknown UUIDs are logged with their hex bytes and broadcast without EXTRA_DATA.
            log("");
            log("broadcast");
            log("uuid = " + uuid);
            log("bytes = " + bytes);

            sendBroadcast(intent);
        }
    }

    /**
     * Sends an intent under the given action. Name and address are added only for a non-null
     * device, with a null name sent as "EMPTY NAME", and EXTRA_DATA is added only for non-null
     * data.
     */
    final void broadcastDevice(String intentAction, BluetoothDevice device, String data) {

        String name;
        String addr;

        Intent intent = new Intent(intentAction);
        intent.putExtra("EXTRA_TYPE", dataType);
        intent.putExtra("EXTRA_ID", deviceId);

        if (device != null) {

            name = device.getName();
            if (name == null) name = "EMPTY NAME";

            addr = device.getAddress();

            intent.putExtra("EXTRA_NAME", name);
            intent.putExtra("EXTRA_ADDR", addr);
        }

        if (data != null) {
            intent.putExtra("EXTRA_DATA", data);
        }

        sendBroadcast(intent);
    }

    /**
     * Disconnects and releases the GATT object. Nulling it makes the next connect open a fresh
     * connection instead of reusing this one.
     */
    public final void close() {

        log("close");

        if (bluetoothGatt == null) {
            log("Gatt = null");
            return;
        }

        bluetoothGatt.disconnect();
        bluetoothGatt.close();
        bluetoothGatt = null;
    }

    public final boolean connect(String addr, int id) {

        log("");
        log("connect");
        log("addr = " + addr);
        log("id   = " + id);

        // address, connectAttempts and deviceId are updated before the null check, so even a
        // failed call changes them.
        address = addr;
        connectAttempts = 0;
        deviceId = id;

        if (addr == null) {
            log("address = null");
            return false;
        }

        // If the address matches the last connection and a GATT object is still held, this asks
        // that object to reconnect rather than building a new one.
        if (bluetoothGatt != null && addr.equals(lastAddress)) {
            log("existing connection");
            return bluetoothGatt.connect();
        }

        bluetoothDevice = null;

        try {

            // The catch also covers an invalid address and a null adapter left by onCreate. In
            // either case bluetoothDevice stays null and false is returned.
            bluetoothDevice = bluetoothAdapter.getRemoteDevice(addr);

        } catch (Exception e) {

            log(e.toString());
        }

        if (bluetoothDevice == null) {
            log("Device not found.");
            return false;
        }

        log("new connection");

        // autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE. A true
        // result means only that the request started; connection state arrives through
        // gattCallback.
        bluetoothGatt = bluetoothDevice.connectGatt(this, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);

        if (bluetoothGatt == null) {
            log("ERROR: bluetoothGatt == null");
            return false;
        }

        return true;
    }

    /**
     * This only disconnects and keeps the GATT object, so connect with lastAddress can reconnect
     * it. close is what releases the object.
     */
    public final void disconnect() {

        log("");
        log("disconnect");

        address = "";

        if (bluetoothGatt == null) {
            log("ERROR: bluetoothGatt == null");
            return;
        }

        bluetoothGatt.disconnect();
    }

    public final List<BluetoothGattService> getServices() {

        if (bluetoothGatt == null) return null;

        return bluetoothGatt.getServices();
    }

    /**
     * Returns the first eight characters of the UUID string, such as "0000180f" from a UUID
     * beginning 0000180f-, to keep log lines short.
     */
    public static String getShortUuid(BluetoothGattCharacteristic characteristic) {

        return characteristic.getUuid().toString().substring(0, 8);
    }

    /**
     * Always writes to logcat. Output also goes to the file logger when one is set: an empty
     * string is written as a bare blank line, and anything else is prefixed with the data type.
     */
    final void log(String text) {

        Log.d("BLE Service", text);

        if (logger == null) return;

        if (text.equals("")) {
            logger.write("");
        } else {
            logger.write("BLE (" + dataType + ") " + text);
        }
    }

    @Override
    public final void onCreate() {

        super.onCreate();

        log("onCreate");

        // The binder is created before the Bluetooth checks, so onBind returns it even when no
        // adapter exists. gattCallback is created only once both the manager and the adapter
        // exist.
        binder = new LocalBinder(this);

        BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager == null) {
            log("bluetoothManager = null");
            return;
        }

        bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            log("bluetoothAdapter = null");
            return;
        }

        gattCallback = new GattCallback(this);
    }

    @Override
    public final void onDestroy() {

        close();

        super.onDestroy();
    }

    @Override
    public final IBinder onBind(Intent intent) {

        log("onBind");

        return binder;
    }

    /**
     * Closing here drops the GATT connection once all clients have unbound.
     */
    @Override
    public final boolean onUnbind(Intent intent) {

        close();

        return super.onUnbind(intent);
    }

    public final void readCharacteristic(BluetoothGattCharacteristic characteristic) {

        String uuid = getShortUuid(characteristic);

        log("");
        log("readCharacteristic");
        log("uuid = " + uuid);

        if (bluetoothGatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }

        // Returns without reading when the characteristic lacks the read property. Otherwise the
        // value arrives later through the GATT callback.
        int properties = characteristic.getProperties();

        if ((properties & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            log("NO READ PROPERTY");
            return;
        }

        bluetoothGatt.readCharacteristic(characteristic);
    }

    public final void startNotification(BluetoothGattCharacteristic characteristic) {

        boolean notificationEnabled;

        log("");
        log("startNotification");
        log("uuid = " + getShortUuid(characteristic));

        if (bluetoothGatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }

        int properties = characteristic.getProperties();

        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0 &&
                (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0) {
            log("NO NOTIFY/INDICATE PROPERTY");
            return;
        }

        // setCharacteristicNotification only enables delivery on this side. The rest of the setup
        // is handed to NotificationEnabler along with the properties, which tell notify apart from
        // indicate.
        notificationEnabled = bluetoothGatt.setCharacteristicNotification(characteristic, true);
        if (!notificationEnabled) {
            log("SET NOTIFICATION FAILED");
            return;
        }

        NotificationEnabler notificationEnabler =

                new NotificationEnabler(this, properties, characteristic);
        notificationEnabler.start();
    }

    public final void stopNotification(BluetoothGattCharacteristic characteristic) {

        boolean notificationEnabled;

        log("");
        log("stopNotification " + getShortUuid(characteristic));

        if (bluetoothGatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }

        log("set Notification = false");

        // Only the local setting changes here; this method issues no descriptor write.
        notificationEnabled = bluetoothGatt.setCharacteristicNotification(characteristic, false);

        log(notificationEnabled ? "OK" : "FAILED");
    }

    public final void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value) {

        log("WRITE CHARACTERISTIC");
        log("uuid  = " + getShortUuid(characteristic));
        log("value = " + toHexString(value));

        if (bluetoothGatt == null) {
            log("ERROR: bluetoothGatt = null");
            return;
        }

        characteristic.setValue(value);
        // WRITE_TYPE_DEFAULT requests a write with response. The value is set here, and
        // CharacteristicWriter is started with the characteristic.
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

        CharacteristicWriter characteristicWriter =

                new CharacteristicWriter(this, characteristic);
        characteristicWriter.start();
    }

    /**
     * Blocks its caller through sleeps: up to 11 write calls with 10 pauses of 250 ms, then up to
     * 10 more pauses waiting for descriptorWritten, about five seconds at worst. writeDescriptor
     * returns false when the request cannot start, for example while another GATT operation is
     * pending, which is why the call is retried.
     */
    final void writeDescriptor(BackgroundTask task, BluetoothGattCharacteristic characteristic, byte[] value) {

        log("WRITE DESCRIPTOR");

        BluetoothGattDescriptor descriptor =
                characteristic.getDescriptor(UUID.fromString(descriptorUuid));

        if (descriptor == null) {
            log("ERROR: DESCRIPTOR == null");
            return;
        }

        descriptor.setValue(value);

        int count = 0;

        // These are reset before the write so that a confirmation from an earlier write cannot end
        // the wait below.
        descriptorWritten = false;
        writeAttempts = 0;

        // retry a failed write up to 10 times
        while (!bluetoothGatt.writeDescriptor(descriptor)) {

            // count reaches 10 after ten failed retries, and the eleventh failure breaks out. The
            // wait loop still runs after that.
            if (count >= 10) break;

            count++;

            log("write failed " + count);

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }

        // wait for the write confirmation
        while (!descriptorWritten && writeAttempts < 10) {

            writeAttempts++;

            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
            }
        }

        // A failure is only logged; callers get no result either way.
        if (!descriptorWritten) {

            log("WRITE_DESCRIPTOR FAILED");
        }
    }
}
