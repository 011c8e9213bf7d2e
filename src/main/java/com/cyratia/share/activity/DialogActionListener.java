/*
 * Answers a dialog button. Mode 0 starts the shareIntent and mode 1 makes buttonLayout visible;
 * both cast the stored activity to CrashReportActivity, so they need that activity. Any other
 * mode, such as the 2 given for the color dialog's Cancel button, matches no case and does nothing
 * here.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

final class DialogActionListener
        implements DialogInterface.OnClickListener {

    final Activity activity;
    public final int mode;

    public DialogActionListener(Activity actv, int mode) {
        this.mode = mode;
        activity = actv;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (mode) {

            case 0: {
                CrashReportActivity crp = (CrashReportActivity) activity;
                crp.startActivity(crp.shareIntent);
                
                break;
            }

            case 1: {
                CrashReportActivity crp = (CrashReportActivity) activity;
                crp.buttonLayout.setVisibility(View.VISIBLE);
            }
        }
    }

}
