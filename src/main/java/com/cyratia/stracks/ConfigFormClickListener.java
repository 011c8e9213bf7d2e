package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

/**
 * The OK button of two forms: finishing a track (name, description, two labels, upload to the
 * sTracks server and/or Strava), and the acoustic signals' limits (heart rate limit, distance and
 * ascent intervals, three ascent limits).
 */
final class ConfigFormClickListener implements DialogInterface.OnClickListener {
    final sTracksConfig config;
    final CheckBox uploadBox;
    final CheckBox stravaBox;
    final EditText[] fields;

    // finish the track (sTracksLayout, action 1): label 1, label 2, name, description
    ConfigFormClickListener(sTracksLayout layout, CheckBox uploadBox, CheckBox stravaBox,
                            EditText label1, EditText label2, EditText name, EditText description) {
        this.config = layout;
        this.uploadBox = uploadBox;
        this.stravaBox = stravaBox;
        this.fields = new EditText[] { label1, label2, name, description };
    }

    // the signal limits (settings, acoustic signals)
    ConfigFormClickListener(sTracksConfig config, EditText hrLimit, EditText distanceInterval, EditText ascentInterval,
                            EditText ascentLimit1, EditText ascentLimit2, EditText ascentLimit3) {
        this.config = config;
        this.uploadBox = null;
        this.stravaBox = null;
        this.fields = new EditText[] { hrLimit, distanceInterval, ascentInterval, ascentLimit1, ascentLimit2, ascentLimit3 };
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (uploadBox != null) {
            String name = fields[2].getText().toString().trim();
            if (!name.equals(""))
                config.trackName = name;
            int mask = (uploadBox.isChecked() ? 1 : 0) + (stravaBox.isChecked() ? 2 : 0);
            // the track file's tag line holds the labels ("label1@label2", as the track list writes them), its name line the description
            String labels = fields[0].getText().toString().trim(), label2 = fields[1].getText().toString().trim();
            if (!label2.equals(""))
                labels += "@" + label2;
            config.finishTrack(mask, labels, fields[3].getText().toString().trim());
            return;
        }
        config.userHrateLimit = config.parseIntOrDefault(fields[0].getText(), config.userHrateLimit);
        config.distanceNotifyInterval = config.parseIntOrDefault(fields[1].getText(), config.distanceNotifyInterval);
        config.ascentNotifyInterval = config.parseIntOrDefault(fields[2].getText(), config.ascentNotifyInterval);
        for (int i = 0; i < 3; i++)
            config.ascentLimits[i] = config.parseIntOrDefault(fields[3 + i].getText(), config.ascentLimits[i]);
        config.saveConfig(true);
    }
}
