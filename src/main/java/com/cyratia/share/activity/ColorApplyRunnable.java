/*
 * Pushes the activity's current color into its color view, then marks the matching swatch through
 * highlightSelected, in that order.
 */
package com.cyratia.share.activity;

final class ColorApplyRunnable implements Runnable {
    
    final ColorPickerActivity activity;

    ColorApplyRunnable(ColorPickerActivity actv) {
        activity = actv;
    }

    @Override
    public final void run() {
        activity.colorView.setColor(activity.color);
        ColorPickerActivity.highlightSelected(activity, activity.color);
    }

}
