/*
 * Parses the hex text from the color dialog and, when it is valid, sets it on the picker's color
 * view as an opaque color.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

final class HexColorInputListener implements DialogInterface.OnClickListener {
    
    final ColorPickerActivity activity;
    final EditText input;

    HexColorInputListener(ColorPickerActivity actv, EditText input) {
        activity = actv;
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        int color;
        try {
            color = Integer.parseInt(input.getText().toString(), 16);
        } catch (NumberFormatException e) {
            // input is not a valid hex number
            return;
        }
        // Masking keeps 24 bits, and subtracting 0x1000000 sets the alpha byte to ff: "ff0000"
        // gives 16711680, and minus 16777216 that is -65536, which is 0xffff0000.
        color = (color & 0x00ffffff) - 16777216;
        
        activity.colorView.setColor(color);
    }

}
