/*
 * Mirrors a compound button's checked state onto one view. Kind 0 enables or disables it as a
 * TextView, and any other kind shows it or hides it as a LinearLayout.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ToggleCheckListener
        implements CompoundButton.OnCheckedChangeListener {
    final View view;
    public final int kind;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
        switch (this.kind) {
            case 0:
                ((TextView) this.view).setEnabled(z);
                return;
            default:
                // Hiding uses GONE rather than INVISIBLE, so the hidden layout gives up its space.
                if (z) {
                    ((LinearLayout) this.view).setVisibility(0);
                } else {
                    ((LinearLayout) this.view).setVisibility(8);
                }
        }
    }

    public ToggleCheckListener(View view, int i) {
        this.kind = i;
        this.view = view;
    }
}
