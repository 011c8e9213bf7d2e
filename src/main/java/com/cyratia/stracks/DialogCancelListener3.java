/*
 * On cancel, kind 0 hides the keyboard and then dismisses the builder's dialog. Any other kind
 * only hides the keyboard and leaves the dialog to close itself.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

final class DialogCancelListener3 implements DialogInterface.OnCancelListener {
    final DialogFragmentBuilder dialog;
    public final int kind;

    @Override
    public final void onCancel(DialogInterface dialogInterface) {
        // kind is fixed at construction, so a given instance always takes the same branch.
        switch (this.kind) {
            case 0:
                this.dialog.hideKeyboard();
                this.dialog.dismiss();
                return;
            default:
                this.dialog.hideKeyboard();
                return;
        }
    }

    public DialogCancelListener3(DialogFragmentBuilder dialogFragmentBuilder, int i) {
        this.kind = i;
        this.dialog = dialogFragmentBuilder;
    }
}
