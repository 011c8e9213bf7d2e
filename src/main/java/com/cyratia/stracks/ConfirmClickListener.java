package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.dialog.DialogFragmentBuilder;

final class ConfirmClickListener implements DialogInterface.OnClickListener {
	public final int actionCode;
	final sTracksDialog owner;
	final CheckBox box1;
	final CheckBox box2;
	final CheckBox box3;
	// a fourth check box for action 0, the dialog to close otherwise
	final Object dialogRef;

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
				if (((sTracksConfig) this.owner).customFolderEnabled != this.box1.isChecked()) {
					((sTracksConfig) this.owner).customFolderEnabled = this.box1.isChecked();
					if (((sTracksConfig) this.owner).customFolderEnabled) {
						if (((sTracksConfig) this.owner).customMapsFolder != null) {
							((sTracksConfig) this.owner).mapView.setMapsFolder(((sTracksConfig) this.owner).customMapsFolder);
						} else {
							((sTracksConfig) this.owner).mapView.setMapsFolder(((sTracksConfig) this.owner).defaultMapsFolder);
						}
					} else {
						((sTracksConfig) this.owner).mapView.setMapsFolder(((sTracksConfig) this.owner).defaultMapsFolder);
					}
				}
				((sTracksConfig) this.owner).exportOptionA = this.box2.isChecked();
				((sTracksConfig) this.owner).exportOptionB = this.box3.isChecked();
				((sTracksConfig) this.owner).exportOptionC = ((CheckBox) this.dialogRef).isChecked();

				((sTracksConfig) this.owner).exportWriter.setOptionA(((sTracksConfig) this.owner).exportOptionA);
				((sTracksConfig) this.owner).exportWriter.setOptionB(((sTracksConfig) this.owner).exportOptionB);
				((sTracksConfig) this.owner).exportWriter.setOptionC(((sTracksConfig) this.owner).exportOptionC);
				((sTracksConfig) this.owner).exportWriter.setZoomSetting1(((sTracksConfig) this.owner).zoomSetting1);
				((sTracksConfig) this.owner).exportWriter.setZoomSetting0(((sTracksConfig) this.owner).zoomSetting0);
				((sTracksConfig) this.owner).exportWriter.setZoomSetting2(((sTracksConfig) this.owner).zoomSetting2);
				((sTracksConfig) this.owner).exportWriter.setZoomSetting3(((sTracksConfig) this.owner).zoomSetting3);

				((sTracksConfig) this.owner).onHostChosen(((sTracksConfig) this.owner).selectedOption);
				((sTracksConfig) this.owner).mapView.invalidate();
				((sTracksConfig) this.owner).startLocationUpdates();

				((sTracksConfig) this.owner).loadSettings();
				((sTracksConfig) this.owner).saveConfig(true);

				dialogInterface.dismiss();
				return;
			default:
		}

		if (this.box1.isChecked()) {
			this.owner.trackFile.delete();
		}

		// forget all paired sensors
		if (this.box2.isChecked()) {
			this.owner.sendServiceCommand("bt_disconnect", "all", "");

			this.owner.sensorAddress0 = "";
			this.owner.sensorName0 = "";
			this.owner.sensorDetail0 = "";
			this.owner.sensorLevel0 = 0;
			this.owner.sensorType0 = "";

			this.owner.sensorAddress1 = "";
			this.owner.sensorName1 = "";
			this.owner.sensorDetail1 = "";
			this.owner.sensorLevel1 = 0;
			this.owner.sensorType1 = "";

			this.owner.sensorAddress2 = "";
			this.owner.sensorName2 = "";
			this.owner.sensorLevel2 = 0;
			this.owner.sensorType2 = "";

			this.owner.sensorAddress3 = "";
			this.owner.sensorName3 = "";
			this.owner.sensorLevel3 = 0;
			this.owner.sensorType3 = "";

			this.owner.sensorAddress4 = "";
			this.owner.sensorName4 = "";
			this.owner.sensorLevel4 = 0;
			this.owner.sensorType4 = "";

			this.owner.saveConfig(true);
		}

		if (!this.box3.isChecked()) {
			((DialogFragmentBuilder) this.dialogRef).dismiss();
		} else {
			new ActionTask(8, this).start();
		}
	}
}
