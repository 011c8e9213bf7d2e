/*
 * Maps Bluetooth GATT service and characteristic UUID strings to display names. Seven public
 * constants hold the characteristic UUIDs that callers compare against. A static table, filled
 * once when the class loads, pairs those seven, one more characteristic and eight service UUIDs
 * with names. lookup reads that table.
 */
package app.sensor.ble;

import java.util.HashMap;

///////////////////////////////////////////////
/// GATT UUIDs of the sensors sTracks reads, and the names of
/// the services and characteristics it may find on them
///////////////////////////////////////////////
public final class SensorConstants {
    public static final String battery = "00002a19-0000-1000-8000-00805f9b34fb";
    public static final String temperature = "0000fff6-0000-1000-8000-00805f9b34fb";
    public static final String heartRate = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String power = "00002a63-0000-1000-8000-00805f9b34fb";
    public static final String control = "00002a66-0000-1000-8000-00805f9b34fb";
    public static final String cadence = "00002a5b-0000-1000-8000-00805f9b34fb";
    public static final String fitness = "00002ad2-0000-1000-8000-00805f9b34fb";

    /**
     * Every key is lower case, and lookup lowers its argument to match.
     */
    static final HashMap<String, String> names = new HashMap<String, String>();

    static {
        names.put("00001800-0000-1000-8000-00805f9b34fb", "Generic Access");
        names.put("00001801-0000-1000-8000-00805f9b34fb", "Generic Attribute");
        names.put("0000180a-0000-1000-8000-00805f9b34fb", "Device Information");
        names.put("0000180d-0000-1000-8000-00805f9b34fb", "Heart Rate");
        names.put("0000180f-0000-1000-8000-00805f9b34fb", "Battery Service");
        names.put("00001816-0000-1000-8000-00805f9b34fb", "Cycling Speed and Cadence");
        names.put("00001818-0000-1000-8000-00805f9b34fb", "Cycling Power");
        names.put("00001826-0000-1000-8000-00805f9b34fb", "Fitness Machine");
        // The public constants are reused as keys so the names stay in step with them. A repeated
        // key would replace the earlier name.
        names.put(battery, "Battery Level");
        names.put(temperature, "Temperature Measurement");
        names.put("0000fff2-0000-1000-8000-00805f9b34fb", "Real Time Data");
        names.put(heartRate, "Heart Rate Measurement");
        names.put(power, "Cycling Power Measurement");
        names.put(control, "Cycling Power Control Point");
        names.put(cadence, "CSC Measurement");
        names.put(fitness, "Indoor Bike Data");
    }

    /// the name of a service or characteristic uuid, "Unknown" if it has none here
    public static String lookup(String uuid) {
        // Lowering the argument lets "0000180D-0000-1000-8000-00805F9B34FB" find "Heart Rate". A
        // null uuid throws NullPointerException here.
        String name = names.get(uuid.toLowerCase());
        return name != null ? name : "Unknown";
    }
}
