package com.cyratia.share.bluetooth;

public class Bluetooth$TemperatureLeService extends BluetoothLeService {
}
