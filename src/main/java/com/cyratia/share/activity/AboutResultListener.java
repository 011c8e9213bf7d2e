/*
 * Handles a click in the about screen by handing a result back to the caller and closing the
 * screen. Mode 0 reports "update" under the extra_about_result key, and any other mode reports
 * "cancel".
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class AboutResultListener
        implements View.OnClickListener {

    final AboutActivity activity;
    public final int mode;

    public AboutResultListener(AboutActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {

            case 0: {
                Intent intent = new Intent();
                intent.putExtra("extra_about_result", "update");
                // Both branches use RESULT_OK, so the caller can tell the choices apart only by
                // the extra's string.
                activity.setResult(Activity.RESULT_OK, intent);

                activity.finish();
                break;
            }

            default: {
                Intent intent = new Intent();
                intent.putExtra("extra_about_result", "cancel");
                activity.setResult(Activity.RESULT_OK, intent);

                activity.finish();
                break;
            }

        }
    }

}
