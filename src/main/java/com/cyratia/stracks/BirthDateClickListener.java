/*
 * Copies the user data fields into the config when OK is pressed. Then it saves the config and
 * hides the keyboard.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.DialogFragmentBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;

/** OK of the user data dialog: birth date, height, weight, maximum heart rate and heart rate limit. */
final class BirthDateClickListener implements DialogInterface.OnClickListener {
	final sTracksConfig config;
	final SimpleDateFormat dateFormat;
	final EditText birthDate;
	final EditText height;
	final EditText weight;
	final EditText maxHeartrate;
	final EditText heartrateLimit;
	final DialogFragmentBuilder dialog;

	BirthDateClickListener(sTracksConfig config, SimpleDateFormat dateFormat, EditText birthDate, EditText height,
			EditText weight, EditText maxHeartrate, EditText heartrateLimit, DialogFragmentBuilder dialog) {
		this.config = config;
		this.dateFormat = dateFormat;
		this.birthDate = birthDate;
		this.height = height;
		this.weight = weight;
		this.maxHeartrate = maxHeartrate;
		this.heartrateLimit = heartrateLimit;
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		try {
			// The trimmed text must match dateFormat, and the parsed Date is stored as epoch
			// milliseconds. On a ParseException the previous birth date stays, the entered text is
			// shown after the birth date label, and the remaining fields are still read.
			config.userBirthDate = dateFormat.parse(birthDate.getText().toString().trim()).getTime();
		}
		catch (ParseException e) {
			config.showMessage(config.birthDateLabel + ": " + birthDate.getText());
		}
		// Each helper gets the field's text and the setting's current value.
		config.userBodyHeight = config.parseFloatOrDefault(height.getText(), config.userBodyHeight);
		config.userBodyWeight = config.parseFloatOrDefault(weight.getText(), config.userBodyWeight);
		config.userHrateMax = config.parseIntOrDefault(maxHeartrate.getText(), config.userHrateMax);
		config.userHrateLimit = config.parseIntOrDefault(heartrateLimit.getText(), config.userHrateLimit);
		// The config is saved once, after all five settings are assigned, even when the date did
		// not parse.
		config.saveConfig(true);
		dialog.hideKeyboard();
	}
}
