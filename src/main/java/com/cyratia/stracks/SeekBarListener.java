/*
 * Copies a seek bar's value into a label and a config field as it moves. For brightness it also
 * changes the brightness of the dialog's own window, so the user sees the level before leaving.
 */
package com.cyratia.stracks;

import android.app.Dialog;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

/** The display dialog's brightness seek bar (mode 1), the signals dialog's volume seek bar (mode 0). */
final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
	public final int mode;
	final sTracksConfig config;
	final TextView valueView;
	final DialogFragmentBuilder dialog;

	SeekBarListener(sTracksConfig config, TextView valueView, DialogFragmentBuilder dialog) {
		this.mode = 1;
		this.config = config;
		this.valueView = valueView;
		this.dialog = dialog;
	}

	/**
	 * The sound spinner is not kept and dialog stays null, so this constructor is meant for mode
	 * 0; the brightness branch reads dialog.
	 */
	SeekBarListener(sTracksConfig config, Spinner sound, TextView valueView, int mode) {
		this.mode = mode;
		this.config = config;
		this.valueView = valueView;
		this.dialog = null;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		switch (mode) {
			case 0:
				// Progress 75 shows as "75 %".
				valueView.setText(config.formatLocalized("%d %%", progress));
				config.acousticSignalsVolume = progress;
				return;
			default:
				if (progress == 0)
					valueView.setText(" " + config.brightnessLabel + ":  system");
				else
					valueView.setText(" " + config.brightnessLabel + config.formatLocalized(": %d %% ", progress));
				config.displayBrightness = progress;
				// the dialog shows the brightness while it is open
				Dialog shown = dialog.getDialog();
				// getDialog is null before the dialog is shown, so the window is only changed
				// while it exists.
				if (shown != null) {
					WindowManager.LayoutParams params = shown.getWindow().getAttributes();
					// 0 becomes -1, which Android takes as following the system brightness. Other
					// values are percentages, so 40 gives 0.4.
					params.screenBrightness = (progress == 0) ? -1.0f : progress / 100.0f;
					shown.getWindow().setAttributes(params);
				}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {}
}
