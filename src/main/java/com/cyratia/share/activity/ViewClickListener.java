/*
 * Handles two kinds of taps by mode. Mode 0 opens a hex entry dialog for the color picker, and any
 * other mode, used by TextLineAdapter rows, updates the file viewer.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.EditText;

import app.dialog.DialogFragmentBuilder;

final class ViewClickListener implements View.OnClickListener {
    
    final Object target;
    public final int mode;

    public ViewClickListener(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {

            case 0: {
                ColorPickerActivity actv1 = (ColorPickerActivity) target;

                DialogFragmentBuilder dlg = new DialogFragmentBuilder(actv1, "Color");

                EditText input = dlg.createEditText();
                // The field starts from the current color without its alpha byte: 0xff336699 is
                // shown as "336699".
                input.setText(String.format("%06x", 16777215 & actv1.colorView.getColor()));
                input.setTextSize(20.0f);
                dlg.addContentView(input);

                dlg.setPositiveButton("OK", new HexColorInputListener(actv1, input));
                // DialogActionListener mode 2 matches no case there, so Cancel adds no action of
                // its own.
                dlg.setNegativeButton("Cancel", new DialogActionListener(actv1, 2));
                dlg.displayDialog(false);
                break;
            }

            default: {
                // With no search text, the filter is reapplied and the view moves to the last
                // line; otherwise the search runs again.
                if ((((FileViewerActivity) ((TextLineAdapter) target).activity).searchText.equals(""))) {
                    ((TextLineAdapter) target).activity.applyFilter();
                    ((TextLineAdapter) target).activity.scrollToLine(((TextLineAdapter) target).activity.lineCount - 1);
                    
                } else ((TextLineAdapter) target).activity.search();
            }

        }
    }

}
