/*
 * Handles dialog button clicks for several dialogs, chosen by kind, acting on the shared
 * sTracksDialog. data carries whatever the chosen branch needs and is cast to that type, so the
 * kind and data passed to the constructor must match. Kinds 2, 3 and 4 cast the dialog to
 * sTracksConfig and kind 7 to sTracksRoot. Any kind not listed opens help for the String in data.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Location;
import android.os.CountDownTimer;
import android.widget.CheckBox;
import android.widget.EditText;

final class ConfigDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    final sTracksDialog dialog;
    final Object data;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.kind) {
        case 0: {
            // Kinds 0 and 1 pass this listener to ActionTask kinds 2 and 3 and start it.
            new ActionTask(2, this).start();
            return;
        }
        case 1: {
            new ActionTask(3, this).start();
            return;
        }
        case 2: {
            ((sTracksConfig)this.dialog).applyLanguage((String)this.data);
            return;
        }
        case 3: {
            int first;
            int checkedCount = first = 0;
            // data must be a CheckBox array at least as long as pageViews; if no box is checked,
            // the error is shown and nothing is stored.
            for (int i = 0; i < ((sTracksConfig)this.dialog).pageViews.length; ++i) {
                if (!((CheckBox[])this.data)[i].isChecked()) continue;
                ++checkedCount;
            }
            if (checkedCount < 1) {
                ((sTracksConfig)this.dialog).showError("At least one View must be checked");
                return;
            }
            // first is always 0, so the shown flag of every page is copied from its box.
            for (int i = first; i < ((sTracksConfig)this.dialog).pageViews.length; ++i) {
                ((sTracksConfig)this.dialog).pageShown[i] = ((CheckBox[])this.data)[i].isChecked();
            }
            ((sTracksConfig)this.dialog).saveSettings();
            ((sTracksConfig)this.dialog).startLocationUpdates();
            ((sTracksConfig)this.dialog).loadSettings();
            ((sTracksConfig)this.dialog).saveConfig(true);
            // The dialog is dismissed only after a valid selection has been saved, applied and
            // reloaded.
            dialogInterface.dismiss();
            return;
        }
        // Kind 4 stores the edited status text with surrounding whitespace trimmed, then saves the
        // config.
        case 4: {
            ((sTracksConfig)this.dialog).statusText = ((EditText)this.data).getText().toString().trim();
            ((sTracksConfig)this.dialog).saveConfig(true);
            return;
        }
        case 5: {
            // With the box checked, all four ANT+ connection names and device ids are emptied and
            // the restart is sent with "disconnect"; otherwise the restart is sent with an empty
            // argument.
            if (((CheckBox)this.data).isChecked()) {
                this.dialog.antHrateConnectName = "";
                this.dialog.antPowerConnectName = "";
                this.dialog.antCadenceConnectName = "";
                this.dialog.antTempConnectName = "";
                this.dialog.antHrDevice = "";
                this.dialog.antPwrDevice = "";
                this.dialog.antCadDevice = "";
                this.dialog.antTempDevice = "";
                this.dialog.sendServiceCommand("ant_restart", "disconnect", null);
                return;
            }
            this.dialog.sendServiceCommand("ant_restart", "", null);
            return;
        }
        case 6: {
            this.dialog.courseLocation = (Location)this.data;
            return;
        }
        // Kind 7 cancels the pending countdown and records the current time as
        // lastInteractionTime.
        case 7: {
            ((CountDownTimer)this.data).cancel();
            ((sTracksRoot)this.dialog).lastInteractionTime = System.currentTimeMillis();
            return;
        }
        }
        // Any other kind treats data as the help topic.
        this.dialog.openHelp((String)this.data);
    }

    public ConfigDialogListener(sTracksDialog dialog, Object data, int kind) {
        this.kind = kind;
        this.dialog = dialog;
        this.data = data;
    }
}
