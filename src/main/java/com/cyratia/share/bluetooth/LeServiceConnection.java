/*
 * Receives the bound service for a client, stores it on the client and gives it the client's type,
 * auto-connect flag and a logger, then schedules the delayed connect to the remembered address.
 * When the service disconnects it is closed and the client's reference cleared.
 */
package com.cyratia.share.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class LeServiceConnection implements ServiceConnection {
    final BluetoothLeClient owner;
    final String address;

    LeServiceConnection(BluetoothLeClient client, String a) {
        owner = client;
        address = a;
    }

    public final void onServiceConnected(ComponentName paramComponentName, IBinder b) {
        owner.logLine("onServiceConnected: "+owner.type);
        // The binder must be this package's LocalBinder, since the service is read from its field.
        owner.service = ((LocalBinder)b).service;
        if (owner.service == null) {
            owner.logLine("btLeService = null");
            return;
        }
        owner.service.dataType = owner.type;
        owner.service.autoConnect = owner.enabled;
        owner.service.logger = new LeLogCallback(this);
        (new BleDelayedTask(1, this)).start();
    }

    public final void onServiceDisconnected(ComponentName paramComponentName) {
        owner.logLine("onServiceDisconnected");
        if (owner.service != null) {
            BluetoothLeService localBluetoothLeService = owner.service;
            localBluetoothLeService.close();
        }
        owner.service = null;
    }
}
