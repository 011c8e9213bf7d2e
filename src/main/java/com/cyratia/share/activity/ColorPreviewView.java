/*
 * Mirrors every color change onto the picker's label and buttons. The label shows the title and
 * the color's RGB in hex. Each control that is present takes the color as its background and the
 * value from contrastColor as its text color.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.graphics.Color;

final class ColorPreviewView extends ColorPickerActivity.ColorPickerView {

    final ColorPickerActivity activity;

    ColorPreviewView(ColorPickerActivity actv, Context context) {
        super(context);
        this.activity = actv;
    }

    @Override
    public final void onColorChanged(int color) {
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);

        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);

        String format = "%s   0x%02x%02x%02x";
        // With the title "Text" and the color 0xff336699, the label reads "Text   0x336699"; the
        // alpha byte is left out.
        String text = String.format(format, activity.title, r, g, b);
        
        int textColor = contrastColor(color);
        activity.labelView.setBackgroundColor(color);
        activity.labelView.setTextColor(textColor);
        activity.labelView.setText(text);

        // These buttons may be null, so each one is updated only when it exists.
        if (activity.cancelButton != null) {
            activity.cancelButton.setBackgroundColor(color);
            activity.cancelButton.setTextColor(textColor);
        }

        if (activity.okButton != null) {
            activity.okButton.setBackgroundColor(color);
            activity.okButton.setTextColor(textColor);
        }

        if (activity.gradientButton != null) {
            activity.gradientButton.setBackgroundColor(color);
            activity.gradientButton.setTextColor(textColor);
        }
    }

}
