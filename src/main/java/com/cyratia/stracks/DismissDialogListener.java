/*
 * Handles a dialog button by dismissing the builder's dialog. The mode is kept, but every value, 0
 * or any other, leads to the same dismissal.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

import app.dialog.DialogFragmentBuilder;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
    public final int mode;
    final DialogFragmentBuilder dialog;

    public DismissDialogListener(DialogFragmentBuilder dialog, int mode)
    {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        switch(mode)
        {
            case 0:
                dialog.dismiss();
                break;

            default:
                dialog.dismiss();
                break;
        }
    }
}
