/*
 * Selects a predefined color when its swatch is tapped: the color is looked up by the view's tag,
 * highlighted in the swatch row and set on the color view.
 */
package com.cyratia.share.activity;

import android.view.View;

final class SwatchClickListener implements View.OnClickListener {

    final ColorPickerActivity activity;

    SwatchClickListener(ColorPickerActivity actv) {
        activity = actv;
    }

    @Override
    public final void onClick(View view) {
        // the tag holds the index of the swatch
        int pos = (Integer) view.getTag();
        int col = (Integer) activity.predefinedColors.get(pos);

        ColorPickerActivity.highlightSelected(activity, col);
        activity.colorView.setColor(col);
    }

}
