/*
 * Closes the crash report screen on click. Mode 0 just finishes, while any other mode first starts
 * the activity's shareIntent and then finishes.
 */
package com.cyratia.share.activity;

import android.view.View;

final class CrashReportClickListener implements View.OnClickListener {
    
    final CrashReportActivity activity;
    public final int mode;

    public CrashReportClickListener(CrashReportActivity actv, int mode) {
        this.mode = mode;
        this.activity = actv;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {

            case 0: {
                this.activity.finish();
                break;
            }

            default: {
                CrashReportActivity report = this.activity;

                report.startActivity(activity.shareIntent);
                this.activity.finish();
            }

        }
    }

}
