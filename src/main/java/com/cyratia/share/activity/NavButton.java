/*
 * Base for the explorer's navigation buttons. Each takes its colors from the activity when it is
 * built, gets a 19 sp label, and uses a NavButtonTouchListener to handle presses.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.widget.Button;

abstract class NavButton extends Button {

    final FileExplorerActivity activity;

    NavButton(FileExplorerActivity actv, Context cntxt, String s) {
        super(cntxt);

        activity = actv;
        super.setBackgroundColor(actv.bgColor);

        super.setTextColor(actv.textColor);
        super.setText(s);
        super.setTextSize(19.0f);

        super.setOnTouchListener(new NavButtonTouchListener(this));
    }

}
