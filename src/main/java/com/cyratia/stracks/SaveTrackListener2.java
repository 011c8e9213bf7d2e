package com.cyratia.stracks;

import android.view.View;
import android.widget.EditText;

/**
 * Debug mode: a click on the login dialog's title fills in the stored account.
 */
final class SaveTrackListener2 implements View.OnClickListener {
    public final int kind;
    final sTracksAccount account;
    final EditText userEdit;
    final EditText passwordEdit;

    SaveTrackListener2(sTracksAccount account, EditText userEdit, EditText passwordEdit, int kind) {
        this.account = account;
        this.userEdit = userEdit;
        this.passwordEdit = passwordEdit;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        userEdit.setText(account.userName);
        passwordEdit.setText(account.password);
    }
}
