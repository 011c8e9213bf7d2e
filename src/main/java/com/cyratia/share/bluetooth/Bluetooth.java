/*
 * Declares five empty BluetoothLeService subclasses, one per sensor kind, so each kind gets its
 * own distinct service class.
 */
package com.cyratia.share.bluetooth;

public class Bluetooth {

    public static class HrateLeService extends BluetoothLeService {
    }

    public static class PowerLeService extends BluetoothLeService {
    }

    public static class CadenceLeService extends BluetoothLeService {
    }

    public static class TemperatureLeService extends BluetoothLeService {
    }

    public static class FitnessLeService extends BluetoothLeService {
    }
}
