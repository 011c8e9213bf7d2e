/*
 * Builds and shows the account login dialog, with a prefilled name field, a masked password field
 * and two buttons. A client aimed at the configured server host is made first and handed to the OK
 * handler along with both fields. The dialog opens only at the final display call, after every
 * field and listener is set.
 */
package com.cyratia.stracks;

import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.net.TracksClient;

public abstract class sTracksAccount extends sTracksConfig
{
    @Override
    public final void showLoginDialog(String title)
    {
        // A null title falls back to the stored user name, which then fills the name field.
        if (title == null)
            title = userName;

        TracksClient client = new AccountLogger(this, this, appVersion, 1);
        client.setHost(serverHost);
        client.setPort(9667);
        client.setTimeout(10000);

        DialogFragmentBuilder dialog = new DialogFragmentBuilder(this, "sTracks");
        dialog.setWindowAnimation();
        dialog.disableTouch();

        View view = dialog.inflateCustomView(R.layout.login_dialog);

        ((TextView) view.findViewById(R.id.account_text)).setText(userNameLabel);

        EditText trackTitleEdit = (EditText)view.findViewById(R.id.track_title_edit);
        // This first field holds the account name despite its id, so it takes email-style input.
        trackTitleEdit.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        trackTitleEdit.setText(title);
        trackTitleEdit.requestFocus();
        // The caret goes after the last character so typing appends. For example, a 5-character
        // name gives selection 5.
        trackTitleEdit.setSelection(title.length());

        ((TextView) view.findViewById(R.id.account_password_text)).setText(passwordLabel);
        EditText passwordEdit = (EditText)view.findViewById(R.id.account_password_edit);
        // The password always starts blank. Only the name is prefilled.
        passwordEdit.setText("");
        passwordEdit.setTransformationMethod(new PasswordTransformationMethod());

        ImageView passwordShow = (ImageView) view.findViewById(R.id.password_show);
        passwordShow.setClickable(true);
        passwordShow.setOnClickListener(new CalibrationClickListener(this, passwordEdit, 2));

        if (sTracksRoot.debugMode)
        {
            // The title-click handler is added only in debug mode, and it gets both fields.
            dialog.setTitleClickListener(new SaveTrackListener2(this, trackTitleEdit, passwordEdit, 0));
        }

        dialog.setCancelListener(new DialogCancelListener2(1));

        dialog.setPositiveButton(okLabel, new DialogClickAction(this, trackTitleEdit, passwordEdit, client, 0));
        // The negative button is labeled with the password label plus a question mark, and it gets
        // only the name field.
        dialog.setNegativeButton(passwordLabel + " ?", new ConfigDialogListener(this, trackTitleEdit, 1));
        dialog.displayDialog(false);
    }
}
