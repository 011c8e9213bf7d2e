/*
 * Applies the settings dialog on a button press. Each of the seven fields is parsed with the
 * current config value as the default, stored in config, and pushed right away into trackStats or
 * exportWriter where they use it. Afterwards location updates are restarted, the config is saved
 * and the keyboard is hidden.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.EditText;

import app.dialog.DialogFragmentBuilder;

final class SaveSettingsListener implements DialogInterface.OnClickListener {

    final EditText editThreshold;
    final EditText editTolerance;
    final EditText editAccuracy;
    final EditText editInterval;
    final EditText editMinSpeed;
    final EditText editDistance;
    final EditText editCount;
    final DialogFragmentBuilder dialog;
    final sTracksConfig config;

    SaveSettingsListener(sTracksConfig config, EditText editThreshold, EditText editTolerance, EditText editAccuracy, EditText editInterval
                            ,EditText editMinSpeed, EditText editDistance, EditText editCount, DialogFragmentBuilder dialog)    {
        this.config = config;
        this.editThreshold = editThreshold;
        this.editTolerance = editTolerance;
        this.editAccuracy = editAccuracy;
        this.editInterval = editInterval;
        this.editMinSpeed = editMinSpeed;
        this.editDistance = editDistance;
        this.editCount = editCount;
        this.dialog = dialog;
    }

    @Override public final void onClick(DialogInterface iface, int action) {
        config.ascentEps = config.parseFloatOrDefault(editThreshold.getText(), config.ascentEps);
        // The new value reaches trackStats immediately after parsing, before the config is saved.
        config.trackStats.setScale(config.ascentEps);

        config.pointMindist = config.parseFloatOrDefault(editTolerance.getText(), config.pointMindist);
        config.trackStats.setWindow(config.pointMindist);

        config.accuracyFilter = config.parseFloatOrDefault(editAccuracy.getText(), config.accuracyFilter);
        // edited in seconds, stored in milliseconds
        config.breakLimit = (long)(1000 * config.parseFloatOrDefault(editInterval.getText(), config.breakLimit/1000f));
        // editMinSpeed sets srtm3CalibrationDist and editDistance sets trackSimplifyEps, so the
        // field names do not match the settings they change.
        config.srtm3CalibrationDist = config.parseFloatOrDefault(editMinSpeed.getText(), config.srtm3CalibrationDist);
        config.trackSimplifyEps = config.parseFloatOrDefault(editDistance.getText(), config.trackSimplifyEps);
        config.trackSimplifyBound = config.parseIntOrDefault(editCount.getText(), config.trackSimplifyBound);

        config.exportWriter.setScaleFactor(config.trackSimplifyEps);
        // The batch size is applied only when appVersion is 32.0 or higher, but trackSimplifyBound
        // is stored and saved in every case.
        if (config.appVersion >= 32.0f)
            config.exportWriter.setBatchSize(config.trackSimplifyBound);

        // Restarted only after every value is stored, and before the config is saved.
        config.startLocationUpdates();
        config.saveConfig(true);
        dialog.hideKeyboard();
        return;
    }
    
}
