/*
 * Confirm handler shared by two dialogs, chosen by actionCode. Code 0 copies four map check boxes
 * into sTracksConfig, switches the maps folder when the external-storage choice changes, and
 * pushes the flags and the stored widths and colour to exportWriter. It then reselects the tile
 * source, redraws the map, restarts location updates, and reloads and saves the settings. Any
 * other code treats the boxes as reset options: delete the sensor file, forget all sensor
 * pairings, then either close the dialog or start ActionTask 8.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.dialog.DialogFragmentBuilder;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	/**
	 * Code 0 selects the map-settings path and any other value selects the sensor-reset path; what
	 * box1 to box3 and dialogRef mean depends on this choice.
	 */
	public final int actionCode;
	final sTracksDialog owner;
	final CheckBox box1;
	final CheckBox box2;
	final CheckBox box3;
	// a fourth check box for action 0, the dialog to close otherwise
	final Object dialogRef;

	/**
	 * The owner is stored as an sTracksDialog, and the code-0 path casts it back to sTracksConfig
	 * to reach the map fields.
	 */
	public ConfirmClickListener(sTracksConfig config, CheckBox box1, CheckBox box2, CheckBox box3, Object dialogRef, int actionCode) {
		this.actionCode = actionCode;
		this.owner = config;
		this.box1 = box1;
		this.box2 = box2;
		this.box3 = box3;
		this.dialogRef = dialogRef;
	}

	public final void onClick(DialogInterface dialogInterface, int which) {
		switch (this.actionCode) {
			case 0:
				// Only a changed external-storage choice touches the maps folder, so leaving that
				// box unchanged keeps the current folder.
				if (((sTracksConfig) this.owner).mapExternalSd != this.box1.isChecked()) {
					((sTracksConfig) this.owner).mapExternalSd = this.box1.isChecked();
					// When external storage is chosen but sdMapsFolder is null, the default folder
					// is used, so the map view always receives a folder.
					if (((sTracksConfig) this.owner).mapExternalSd) {
						if (((sTracksConfig) this.owner).sdMapsFolder != null) {
							((sTracksConfig) this.owner).mapView.setMapsFolder(((sTracksConfig) this.owner).sdMapsFolder);
						} else {
							((sTracksConfig) this.owner).mapView.setMapsFolder(((sTracksConfig) this.owner).defaultMapsFolder);
						}
					} else {
						((sTracksConfig) this.owner).mapView.setMapsFolder(((sTracksConfig) this.owner).defaultMapsFolder);
					}
				}
				((sTracksConfig) this.owner).mapShowWaypoints = this.box2.isChecked();
				((sTracksConfig) this.owner).mapSrtm3Points = this.box3.isChecked();
				((sTracksConfig) this.owner).mapCalibrationPoints = ((CheckBox) this.dialogRef).isChecked();

				((sTracksConfig) this.owner).exportWriter.setShowWaypoints(((sTracksConfig) this.owner).mapShowWaypoints);
				((sTracksConfig) this.owner).exportWriter.setGridEnabled(((sTracksConfig) this.owner).mapSrtm3Points);
				((sTracksConfig) this.owner).exportWriter.setShowSecondary(((sTracksConfig) this.owner).mapCalibrationPoints);
				((sTracksConfig) this.owner).exportWriter.setDotSize(((sTracksConfig) this.owner).mapPointWidth);
				((sTracksConfig) this.owner).exportWriter.setLineWidth(((sTracksConfig) this.owner).mapTrackWidth);
				((sTracksConfig) this.owner).exportWriter.setSecondaryColor(((sTracksConfig) this.owner).mapCourseColor);
				((sTracksConfig) this.owner).exportWriter.setPointWidth(((sTracksConfig) this.owner).mapCourseWidth);

				((sTracksConfig) this.owner).onHostChosen(((sTracksConfig) this.owner).mapTileSource);
				((sTracksConfig) this.owner).mapView.invalidate();
				((sTracksConfig) this.owner).startLocationUpdates();

				((sTracksConfig) this.owner).loadSettings();
				((sTracksConfig) this.owner).saveConfig(true);

				// Code 0 dismisses the dialog and returns here, so none of the reset steps below
				// run for it.
				dialogInterface.dismiss();
				return;
			default:
		}

		// On the reset path, box1 means delete the stored sensor file.
		if (this.box1.isChecked()) {
			this.owner.sensorFile.delete();
		}

		// forget all paired sensors
		if (this.box2.isChecked()) {
			// The service is told to disconnect every sensor before the stored address, name,
			// state and sensor type are cleared for all five sensor kinds.
			this.owner.sendServiceCommand("bt_disconnect", "all", "");

			// Only heart rate and power also hold a battery text to clear.
			this.owner.btHrateConnectAddress = "";
			this.owner.btHrateConnectName = "";
			this.owner.hrBattery = "";
			this.owner.hrState = 0;
			this.owner.sensorType0 = "";

			this.owner.btPowerConnectAddress = "";
			this.owner.btPowerConnectName = "";
			this.owner.pwrBattery = "";
			this.owner.pwrState = 0;
			this.owner.sensorType1 = "";

			this.owner.btCadenceConnectAddress = "";
			this.owner.btCadenceConnectName = "";
			this.owner.cadState = 0;
			this.owner.sensorType2 = "";

			this.owner.btTempConnectAddress = "";
			this.owner.btTempConnectName = "";
			this.owner.tempState = 0;
			this.owner.sensorType3 = "";

			this.owner.btFitnessConnectAddress = "";
			this.owner.btFitnessConnectName = "";
			this.owner.fitState = 0;
			this.owner.sensorType4 = "";

			// Saving right away makes the cleared pairings persist.
			this.owner.saveConfig(true);
		}

		// Without box3 the dialog is closed here; with box3 checked, ActionTask 8 starts and this
		// method does not dismiss the dialog.
		if (!this.box3.isChecked()) {
			((DialogFragmentBuilder) this.dialogRef).dismiss();
		} else {
			new ActionTask(8, this).start();
		}
	}
}
