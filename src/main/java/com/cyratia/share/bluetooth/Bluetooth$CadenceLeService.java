package com.cyratia.share.bluetooth;

public class Bluetooth$CadenceLeService extends BluetoothLeService {
}
