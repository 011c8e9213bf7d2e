package com.cyratia.stracks;

import android.content.DialogInterface;

/**
 * Closes a dialog that is cancelled (the login dialog, the password mail question).
 */
final class DialogCancelListener2 implements DialogInterface.OnCancelListener {
    public final int kind;

    DialogCancelListener2(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        dialog.dismiss();
    }
}
