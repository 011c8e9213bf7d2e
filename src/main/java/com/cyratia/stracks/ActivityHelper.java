/*
 * Passes the Activity to the PermissionHelper base and adds nothing else.
 */
package com.cyratia.stracks;

import android.app.Activity;

import app.update.PermissionHelper;

final class ActivityHelper extends PermissionHelper {
    ActivityHelper(Activity activity) {
        super(activity);
    }
}
