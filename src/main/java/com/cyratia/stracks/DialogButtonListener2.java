/*
 * Handles a dialog button press by mode. Modes 0 and 1 dismiss the wrapped dialog, mode 2 hides
 * the keyboard and then dismisses, and any other mode only hides the keyboard and leaves the
 * dialog open. The builder passed to the constructor is used rather than the DialogInterface
 * argument.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

final class DialogButtonListener2 implements android.content.DialogInterface.OnClickListener {

    public final int mode;
    final DialogFragmentBuilder dialog;

    public DialogButtonListener2(DialogFragmentBuilder dialog, int mode) {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {
        case 0:
            this.dialog.dismiss();
            break;

        case 1:
            this.dialog.dismiss();
            break;

        case 2:
            this.dialog.hideKeyboard();
            this.dialog.dismiss();
            break;
            
        default:
            this.dialog.hideKeyboard();
            break;
        }
    }
}
