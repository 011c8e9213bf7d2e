/*
 * Handles the file viewer's navigation buttons: mode 0 scrolls to the first line, and any other
 * mode opens the activity's menu through showAt.
 */
package com.cyratia.share.activity;

import android.view.View;

final class NavigationClickListener
        implements View.OnClickListener {

    final FileViewerActivity activity;
    public final int mode;

    public NavigationClickListener(FileViewerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {

            case 0: {
                activity.scrollToLine(0);
                break;
            }

            default: {
                activity.menu.showAt(2000, -10, 0);
            }

        }
    }

}
