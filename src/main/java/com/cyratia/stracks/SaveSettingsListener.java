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
        config.statsThreshold = config.parseFloatOrDefault(editThreshold.getText(), config.statsThreshold);
        config.trackStats.setThreshold(config.statsThreshold);

        config.statsTolerance = config.parseFloatOrDefault(editTolerance.getText(), config.statsTolerance);
        config.trackStats.setTolerance(config.statsTolerance);

        config.accuracyLimit = config.parseFloatOrDefault(editAccuracy.getText(), config.accuracyLimit);
        // edited in seconds, stored in milliseconds
        config.locationInterval = (long)(1000 * config.parseFloatOrDefault(editInterval.getText(), config.locationInterval/1000f));
        config.minSpeed = config.parseFloatOrDefault(editMinSpeed.getText(), config.minSpeed);
        config.exportDistance = config.parseFloatOrDefault(editDistance.getText(), config.exportDistance);
        config.exportCount = config.parseIntOrDefault(editCount.getText(), config.exportCount);

        config.exportWriter.setDistance(config.exportDistance);
        if (config.osVersion >= 32.0f)
            config.exportWriter.setCount(config.exportCount);

        config.startLocationUpdates();
        config.saveConfig(true);
        dialog.hideKeyboard();
        return;
    }
    
}
