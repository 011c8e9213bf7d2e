/*
 * Click handler that opens sTracksDialog's label chooser for one EditText, passing 1 when kind is
 * 0 and 2 for any other kind.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.EditText;

final class DialogOptionClickListener implements View.OnClickListener {
    final sTracksDialog dialog;
    final EditText text;
    public final int kind;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // The chooser is static, so the dialog is passed in explicitly along with the
                // field.
                sTracksDialog.showLabelChooser(this.dialog, this.text, 1);
                break;
            default:
                sTracksDialog.showLabelChooser(this.dialog, this.text, 2);
                break;
        }
    }

    public DialogOptionClickListener(sTracksDialog dialog, EditText text, int i) {
        this.kind = i;
        this.dialog = dialog;
        this.text = text;
    }
}
