/*
 * Handles taps on one of four ANT sensor buttons and turns each tap into a service command or a
 * device picker, based on that sensor's state in the shared config. Every tap first cancels the
 * timer, then shows a notice and stops if ANT is unavailable. Otherwise the button is disabled and
 * the state picks the step: 0 sends ant_start; 1 sends ant_stop when the device list is empty and
 * otherwise opens a picker over that list; 2 clears and saves the stored connection name, then
 * sends ant_disconnect.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;

import java.util.Timer;

final class AntSensorClickListener implements View.OnClickListener
{
	final sTracksConfig config;
	/**
	 * Values 0, 1 and 2 pick the sensors named in onClick, while 3 and any other value are handled
	 * as temperature.
	 */
	public final int sensorKind;
	final TextView statusView;
	/**
	 * Cancelled on every tap before the ANT check, so it stops even when only the notice is shown.
	 */
	final Timer timer;

	public AntSensorClickListener(sTracksInit configView, Timer finishTimer, TextView textView, int kind)
	{
		config = configView;
		sensorKind = kind;
		timer = finishTimer;
		statusView = textView;
	}

	@Override
	public void onClick(View button)
	{
		timer.cancel();

		if (!config.antAvailable)
		{
			config.showAntNotice();
			return;
		}

		switch (sensorKind)
		{
		case 0:
			// heart rate
			button.setEnabled(false);
			button.setClickable(false);
			switch (config.antHrState)
			{
			case 0:
				config.sendServiceCommand("ant_start", "hrate", null);
				break;
			case 1:
				if (config.antHrDevices.size() == 0)
					config.sendServiceCommand("ant_stop", "hrate", null);
				else
					config.showDevicePicker("hrate", statusView, config.antHrDevices);
                break;
			case 2:
				// The key is read before the name is cleared and saved, so the disconnect command
				// still names the previously connected device.
				String hrKey = config.antHrateConnectName;
				config.antHrateConnectName = "";
				config.saveConfig(true);
				config.sendServiceCommand("ant_disconnect", "hrate", hrKey);
                break;
			}
			break;

		case 1:
			// cycling power
			button.setEnabled(false);
			button.setClickable(false);
			switch (config.antPwrState)
			{
			case 0:
				config.sendServiceCommand("ant_start", "power", null);
				break;
			case 1:
				if (config.antPwrDevices.size() == 0)
					config.sendServiceCommand("ant_stop", "power", null);
				else
					config.showDevicePicker("power", statusView, config.antPwrDevices);
                break;
			case 2:
				String powerKey = config.antPowerConnectName;
				config.antPowerConnectName = "";
				config.saveConfig(true);
				config.sendServiceCommand("ant_disconnect", "power", powerKey);
                break;
			}
			break;

		case 2:
			// cycle speed and cadence
			button.setEnabled(false);
			button.setClickable(false);
			switch (config.antCadState)
			{
			case 0:
				config.sendServiceCommand("ant_start", "cadence", null);
				break;
			case 1:
				if (config.antCadDevices.size() == 0)
					config.sendServiceCommand("ant_stop", "cadence", null);
				else
					config.showDevicePicker("cadence", statusView, config.antCadDevices);
                break;
			case 2:
				String cadenceKey = config.antCadenceConnectName;
				config.antCadenceConnectName = "";
				config.saveConfig(true);
				config.sendServiceCommand("ant_disconnect", "cadence", cadenceKey);
                break;
			}
			break;

		case 3:
		default:
			// temperature
			button.setEnabled(false);
			button.setClickable(false);
			switch (config.antTempState)
			{
			case 0:
				config.sendServiceCommand("ant_start", "temp", null);
				break;
			case 1:
				if (config.antTempDevices.size() == 0)
					config.sendServiceCommand("ant_stop", "temp", null);
				else
					config.showDevicePicker("temp", statusView, config.antTempDevices);
                break;
			case 2:
				String tempKey = config.antTempConnectName;
				config.antTempConnectName = "";
				config.saveConfig(true);
				config.sendServiceCommand("ant_disconnect", "temp", tempKey);
                break;
			}
			break;
		}
	}
}
