/*
 * Applies the checkbox choices from one of two dialogs to sTracksConfig: mode 0 runs the selected
 * reset steps and always reloads and saves the settings, and any other mode stores five Bluetooth
 * auto-connect flags. The same five boxes mean different things in each mode, e.g. homeBox means
 * the home reset in mode 0 and the temperature sensor flag otherwise.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

import java.io.File;

final class ResetOptionsListener implements DialogInterface.OnClickListener {
    final CheckBox firstBox;
    final CheckBox secondBox;
    final CheckBox thirdBox;
    final CheckBox homeBox;
    final CheckBox fourthBox;
    final sTracksConfig config;
    public final int mode;

    public ResetOptionsListener(sTracksConfig config, CheckBox box1, CheckBox box2, CheckBox box3, CheckBox box4, CheckBox box5, int mode) {
        this.mode = mode;
        this.config = config;
        this.firstBox = box1;
        this.secondBox = box2;
        this.thirdBox = box3;
        this.homeBox = box4;
        this.fourthBox = box5;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        switch (this.mode) {
            case 0: {
                if (firstBox.isChecked()) {
                    // Release runs before init, so with both boxes checked the sensors are first
                    // released and then set up again.
                    this.config.releaseSensors();
                }
                if (secondBox.isChecked()) {
                    this.config.initSensors();
                }
                if (thirdBox.isChecked()) {
                    this.config.resetAcousticSignals();
                }
                if (homeBox.isChecked()) {
                    sTracksConfig cc = this.config;
                    // The home reset clears targetLocation, sets homeChanged and deletes Home.wpt
                    // if it exists.
                    final File file = new File(cc.waypointDir, "Home.wpt");
                    cc.logMessage("");
                    cc.logMessage("reset home position");
                    cc.targetLocation = null;
                    cc.homeChanged = true;
                    if (file.exists())
                        file.delete();
                }
                if (fourthBox.isChecked()) {
                    // The config reset runs after the other steps and before the settings are
                    // loaded again.
                    this.config.resetConfig(0);
                }
                // The load and both saves run even if no box is checked.
                this.config.loadSettings();
                this.config.saveConfig(true);
                this.config.saveSettings();
                return;
            }
            default: {
                this.config.btHrateAutoConnect = firstBox.isChecked();
                this.config.btPowerAutoConnect = secondBox.isChecked();
                this.config.btCadenceAutoConnect = thirdBox.isChecked();
                this.config.btTempAutoConnect = homeBox.isChecked();
                this.config.btFitnessAutoConnect = fourthBox.isChecked();
                this.config.saveConfig(true);
            }
        }
    }
}
