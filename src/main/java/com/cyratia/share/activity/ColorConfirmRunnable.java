/*
 * Runs after a delayed press on a color picker button and acts on the button's integer tag. A tag
 * of -1 closes the picker with no result. Any other negative tag, say -2, sends the color view's
 * color back as both color1 and color2, adds initialParam, then closes. A tag of 0 or more does
 * nothing.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

final class ColorConfirmRunnable implements Runnable {
    
    final View view;
    final TouchHighlightListener owner;

    ColorConfirmRunnable(TouchHighlightListener owner, View view) {
        this.owner = owner;
        this.view = view;
    }

    @Override
    public final void run() {
        Button button = (Button) view;
        int tag = (Integer) view.getTag();

        if (tag == -1) {
            ((ColorPickerActivity) owner.activity).finish();
            return;
        }

        int color = ((ColorPickerActivity) owner.activity).colorView.getColor();

        if (tag < 0) {
            button.setBackgroundColor(0xffa0a0a0);

            Intent intent = new Intent();
            intent.putExtra("color1", color);
            intent.putExtra("color2", color);
            intent.putExtra("param1", ((ColorPickerActivity) owner.activity).initialParam);

            ((ColorPickerActivity) owner.activity).setResult(
                Activity.RESULT_OK, 
                intent
            );

            ((ColorPickerActivity) owner.activity).finish();
        }
    }

}
