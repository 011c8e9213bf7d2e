package com.cyratia.share.bluetooth;

public class Bluetooth$HrateLeService extends BluetoothLeService {
}
