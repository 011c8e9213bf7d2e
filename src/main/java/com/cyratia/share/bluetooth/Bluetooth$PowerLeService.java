package com.cyratia.share.bluetooth;

public class Bluetooth$PowerLeService extends BluetoothLeService {
}
