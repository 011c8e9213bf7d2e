/*
 * Handles three kinds of tap chosen by action. Actions 0 and 1 cancel a timer and send a power
 * calibrate or auto-zero command, and any other value toggles password masking on a text field.
 */
package com.cyratia.stracks;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

import java.util.Timer;

final class CalibrationClickListener implements View.OnClickListener
{
	public final int action;
	final sTracksConfig config;
	/**
	 * Holds a Timer for actions 0 and 1 and an EditText otherwise; a mismatched type throws
	 * ClassCastException in onClick.
	 */
	final Object target;

	public CalibrationClickListener(sTracksConfig calibrateView, Object finishTimer, int view)
	{
		action = view;
		config = calibrateView;
		target = finishTimer;
	}

	@Override
	public void onClick(View button)
	{
		switch (action)
		{
			case 0:
				((Timer) target).cancel();
				config.sendServiceCommand("ant_power_calibrate", "", null);
				break;
			case 1:
				((Timer) target).cancel();
				config.sendServiceCommand("ant_power_auto_zero", "", null);
				break;
			default:
				if (((EditText) target).getTransformationMethod() == null)
				{
					((EditText) target).setTransformationMethod(
							new PasswordTransformationMethod());
				}
				else
				{
					((EditText) target).setTransformationMethod(null);
				}
		}
	}
}
