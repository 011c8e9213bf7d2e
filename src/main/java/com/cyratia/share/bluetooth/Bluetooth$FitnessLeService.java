package com.cyratia.share.bluetooth;

public class Bluetooth$FitnessLeService extends BluetoothLeService {
}
