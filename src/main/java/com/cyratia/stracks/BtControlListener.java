/*
 * Links the BLE scan screen to the settings dialog, turning scan and sensor events into service
 * commands and updates to the dialog's stored connections. Sensors are told apart by the short
 * names hrt, pwr, cad, tmp and fit, and each name has its own name, address, state and
 * auto-connect fields. Field changes are persisted with saveConfig(true) right after they are
 * made.
 */
package com.cyratia.stracks;

import android.bluetooth.BluetoothGatt;
import android.content.Intent;

import app.sensor.ble.BleScanActivityBase;

import com.cyratia.activity.BluetoothControlActivity;

final class BtControlListener extends BleScanActivityBase
{
	final sTracksDialog dialog;

	BtControlListener(sTracksInit activity, sTracksInit root)
	{
		super(root);
		dialog = activity;
	}

	@Override
	public void showError(String message) { dialog.showMessage(message); }

	@Override
	public void onDeviceName(String deviceName)
	{
		// The disconnect is sent for any name, but only the five known names also clear their
		// stored name and address and reset their state to 0; saving runs in every case.
		dialog.sendServiceCommand("bt_disconnect", deviceName, "");

		if (deviceName.equals("hrt"))
		{
			dialog.btHrateConnectName = dialog.btHrateConnectAddress = "";
			dialog.hrBattery = "";
			dialog.hrState = 0;
		}
		if (deviceName.equals("pwr"))
		{
			dialog.btPowerConnectName = dialog.btPowerConnectAddress = "";
			dialog.pwrBattery = "";
			dialog.pwrState = 0;
		}
		if (deviceName.equals("cad"))
		{
			dialog.btCadenceConnectName = dialog.btCadenceConnectAddress = "";
			dialog.cadState = 0;
		}
		if (deviceName.equals("tmp"))
		{
			dialog.btTempConnectName = dialog.btTempConnectAddress = "";
			dialog.tempState = 0;
		}
		if (deviceName.equals("fit"))
		{
			dialog.btFitnessConnectName = dialog.btFitnessConnectAddress = "";
			dialog.fitState = 0;
		}
		dialog.saveConfig(true);
	}

	@Override
	public void onSensorValue(String deviceName, String value)
	{
		// A null value sends no connect command.
		if (value == null) return;

		dialog.sendServiceCommand("bt_connect", deviceName, value);
	}

	@Override
	public void onErrorMessage(String errorMessage)
	{
		// The message goes out as a status request only while the GATT link reports connected;
		// otherwise it is dropped.
		if (getConnectionState() == BluetoothGatt.STATE_CONNECTED)
			dialog.sendServiceCommand("bt_status", errorMessage, "battery");
	}

	@Override
	public void onSensorConnected(String deviceName, String address, boolean connected)
	{
		// Only events whose address is the auto_connect marker change the auto-connect flags.
		if (!address.equals("auto_connect")) return;

		if (deviceName.equals("hrt")) dialog.btHrateAutoConnect = connected;
		if (deviceName.equals("pwr")) dialog.btPowerAutoConnect = connected;
		if (deviceName.equals("cad")) dialog.btCadenceAutoConnect = connected;
		if (deviceName.equals("tmp")) dialog.btTempAutoConnect = connected;
		if (deviceName.equals("fit")) dialog.btFitnessAutoConnect = connected;

		dialog.saveConfig(true);
	}

	@Override
	public void onSensorError(String deviceName, String address)
	{
		// A null address opens nothing.
		if (address != null)
		{
			dialog.logMessage("Start Bluetooth Control");
			Intent intent = new Intent(dialog, BluetoothControlActivity.class);
			intent.putExtra("DEVICE_NAME", deviceName);
			intent.putExtra("DEVICE_ADDRESS", address);
			dialog.startActivity(intent);
		}
	}

	@Override
	public void onSensorRemoved(String deviceName)
	{
		dialog.logMessage(deviceName);
	}

	@Override
	public void onSensorSelected(String deviceName)
	{
		// Only the power sensor reacts, and the pending message is shown and refreshed before the
		// control command is sent.
		if (deviceName.equals("pwr"))
		{
			setPendingMessage("Zero Offset  ...", 0xff333333);
			refresh();
			dialog.sendServiceCommand("bt_control", deviceName, "0x0c");
		}
	}
}
