/*
 * Hides the layout with GONE when the checked id is 1 and shows it for any other id, including the
 * -1 that RadioGroup reports when its selection is cleared.
 */
package com.cyratia.stracks;

import android.widget.LinearLayout;
import android.widget.RadioGroup;

final class LayoutRadioListener implements RadioGroup.OnCheckedChangeListener {
    final LinearLayout layout;

    @Override
    public final void onCheckedChanged(RadioGroup radioGroup, int n) {
        if (n == 1) {
            this.layout.setVisibility(8);
        } else {
            this.layout.setVisibility(0);
        }
    }

    LayoutRadioListener(LinearLayout linearLayout) {
        this.layout = linearLayout;
    }
}
