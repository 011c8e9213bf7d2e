/*
 * Gives views a pressed look during a touch. On press the background changes and, for every kind
 * except 1, the text color changes too; on release the background is set to 0, which is fully
 * transparent, and the text takes another color. Kind 1 touches only the background, so it can
 * serve any View, while the other kinds cast to TextView.
 */
package com.cyratia.stracks;

import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

final class TextTouchListener implements View.OnTouchListener {
    final public int kind;

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        switch (this.kind) {
            case 0:
                // Kind 0 and the default branch are identical.
                if (motionEvent.getAction() == 0) {
                    ((TextView) view).setBackgroundColor(-5592406);
                    ((TextView) view).setTextColor(-1);
                }
                if (motionEvent.getAction() == 1) {
                    ((TextView) view).setBackgroundColor(0);
                    ((TextView) view).setTextColor(-13619152);
                }
                break;
            case 1:
                if (motionEvent.getAction() == 0) {
                    view.setBackgroundColor(-5592406);
                }
                if (motionEvent.getAction() == 1) {
                    view.setBackgroundColor(0);
                    break;
                }
                break;
            default:
                if (motionEvent.getAction() == 0) {
                    ((TextView) view).setBackgroundColor(-5592406);
                    ((TextView) view).setTextColor(-1);
                }
                if (motionEvent.getAction() == 1) {
                    ((TextView) view).setBackgroundColor(0);
                    ((TextView) view).setTextColor(-13619152);
                    break;
                }
                break;
        }
        // Returning false leaves the touch to the view's own handling, so its click listener still
        // fires.
        return false;
    }

    public TextTouchListener(int i) {
        this.kind = i;
    }
}
