/*
 * Handles one button click in one of two ways chosen by mode. Mode 0 clears the stored login,
 * saves the config, sends a logout command to the service and sets the button and both fields to
 * their logged-out text. Any other mode checks two check boxes and refills two text fields with
 * the default ascent and SRTM3 distance values. Because t, button and the two fields are cast
 * differently per mode, callers must pass widgets of the matching types.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

final class ButtonActionListener implements View.OnClickListener {
    
    public final int mode;
    final Object t;
    final sTracksConfig config;
    final Button button;
    final TextView firstField;
    final TextView secondField;

    public ButtonActionListener(sTracksConfig config, Object t, Button button, TextView firstField, TextView secondField, int mode) {
        this.mode = mode;
        this.config = config;
        this.t = t;
        this.button = button;
        this.firstField = firstField;
        this.secondField = secondField;
    }
    
    @Override
    public final void onClick(View v) {
        switch (mode) {
        case 0:
            // With an empty user name, the login dialog opens and the dialog in t is dismissed,
            // and the logout steps below still run.
            if (config.userName.equals(""))    {
                config.showLoginDialog(config.userName);
                ((DialogFragmentBuilder)t).dismiss();
            }
            config.userName = "";
            config.password = "";
            config.saveConfig(true);
            config.sendServiceCommand("logout", "", null);
            button.setText(config.loginLabel);
            button.setTextColor(0xff008020);
            firstField.setText(config.notLoggedInLabel);
            secondField.setText("");
            break;
            
        default:
            ((CheckBox)t).setChecked(true);
            ((CheckBox)button).setChecked(true);
            ((EditText)firstField).setText(config.formatLocalized("%.2f", config.defaultAscentEps));
            ((EditText)secondField).setText(config.formatLocalized("%.2f", config.defaultSrtm3Dist));
            break;
        }
    }
}
