/*
 * Closes the about screen with RESULT_OK and an extra_about_result of "cancel" when cancelOnly is
 * set, or "uninstall" otherwise; the caller must read the extra to learn which.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

final class UninstallClickListener
        implements View.OnClickListener {

    final AboutActivity activity;
    final boolean cancelOnly;

    UninstallClickListener(AboutActivity activity, boolean cancelOnly) {
        this.activity = activity;
        this.cancelOnly = cancelOnly;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        
        if (cancelOnly) intent.putExtra("extra_about_result", "cancel");
        else intent.putExtra("extra_about_result", "uninstall");
        activity.setResult(Activity.RESULT_OK, intent);
        
        activity.finish();
    }

}
