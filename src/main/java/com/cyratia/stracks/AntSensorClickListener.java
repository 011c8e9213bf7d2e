package com.cyratia.stracks;

import android.view.View;
import android.widget.TextView;

import java.util.Timer;

final class AntSensorClickListener implements View.OnClickListener
{
	final sTracksConfig config;
	public final int sensorKind;
	final TextView statusView;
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
			switch (config.hrState)
			{
			case 0:
				config.sendServiceCommand("ant_start", "hrate", null);
				break;
			case 1:
				if (config.hrDevices.size() == 0)
					config.sendServiceCommand("ant_stop", "hrate", null);
				else
					config.showDevicePicker("hrate", statusView, config.hrDevices);
                break;
			case 2:
				String hrKey = config.hrKey;
				config.hrKey = "";
				config.saveConfig(true);
				config.sendServiceCommand("ant_disconnect", "hrate", hrKey);
                break;
			}
			break;

		case 1:
			// cycling power
			button.setEnabled(false);
			button.setClickable(false);
			switch (config.powerState)
			{
			case 0:
				config.sendServiceCommand("ant_start", "power", null);
				break;
			case 1:
				if (config.powerDevices.size() == 0)
					config.sendServiceCommand("ant_stop", "power", null);
				else
					config.showDevicePicker("power", statusView, config.powerDevices);
                break;
			case 2:
				String powerKey = config.powerKey;
				config.powerKey = "";
				config.saveConfig(true);
				config.sendServiceCommand("ant_disconnect", "power", powerKey);
                break;
			}
			break;

		case 2:
			// cycle speed and cadence
			button.setEnabled(false);
			button.setClickable(false);
			switch (config.cadenceState)
			{
			case 0:
				config.sendServiceCommand("ant_start", "cadence", null);
				break;
			case 1:
				if (config.cadenceDevices.size() == 0)
					config.sendServiceCommand("ant_stop", "cadence", null);
				else
					config.showDevicePicker("cadence", statusView, config.cadenceDevices);
                break;
			case 2:
				String cadenceKey = config.cadenceKey;
				config.cadenceKey = "";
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
			switch (config.tempState)
			{
			case 0:
				config.sendServiceCommand("ant_start", "temp", null);
				break;
			case 1:
				if (config.tempDevices.size() == 0)
					config.sendServiceCommand("ant_stop", "temp", null);
				else
					config.showDevicePicker("temp", statusView, config.tempDevices);
                break;
			case 2:
				String tempKey = config.tempKey;
				config.tempKey = "";
				config.saveConfig(true);
				config.sendServiceCommand("ant_disconnect", "temp", tempKey);
                break;
			}
			break;
		}
	}
}
