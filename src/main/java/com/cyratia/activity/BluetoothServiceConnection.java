/*
 * Links a BluetoothControlActivity to the BLE service. When the service binds, it stores the
 * service in the activity's leService field and asks it to connect to the activity's
 * deviceAddress, showing a toast for both outcomes. When the service disconnects, it sets
 * leService back to null, so the activity's code sees no service.
 */
package com.cyratia.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.cyratia.share.bluetooth.BluetoothLeService;

final class BluetoothServiceConnection implements ServiceConnection {

	final BluetoothControlActivity controlActivity;

	@Override
	public final void onServiceConnected(ComponentName componentName, IBinder service) {
		Log.i("BLE Sample", "onServiceConnected");
		controlActivity.leService = BluetoothLeService.fromBinder(service);
		if (controlActivity.leService == null) {
			Toast.makeText(controlActivity, "onServiceConnected: service == null", Toast.LENGTH_LONG).show();
			Log.d("BLE Sample", "Could not initialize BT Service");
		} else {
			// deviceAddress is read only at this point, so the activity has to set it before the
			// bind completes. The result is only logged and is not acted on.
			boolean result = controlActivity.leService.connect(controlActivity.deviceAddress, 0);
			Toast.makeText(controlActivity, "onServiceConnected: service != null", Toast.LENGTH_LONG).show();
			Log.i("BLE Sample", "Connect request result=" + result);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName componentName) {
		Log.i("BLE Sample", "onServiceDisConnected");
		controlActivity.leService = null;
	}

	BluetoothServiceConnection(BluetoothControlActivity self) {
		this.controlActivity = self;
	}
}
