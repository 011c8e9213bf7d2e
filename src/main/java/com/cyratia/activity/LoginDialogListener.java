/*
 * Reacts to a login dialog button according to the mode chosen at construction. Modes 0 and 3 end
 * the activity with RESULT_OK and an extra_login value of 1 or 2. Modes 2 and 7 just reload the
 * track list, and any other mode ignores the click.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class LoginDialogListener implements DialogInterface.OnClickListener
{
    final TrackListActivity activity;
    final int mode;

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        switch(mode)
        {
        case 0:
            Intent answerIntent = new Intent();
            answerIntent.putExtra("extra_login", 1);
            activity.setResult(Activity.RESULT_OK, answerIntent);
            activity.finish();
            break;

        case 2:
            activity.loadList(0, false);
            break;

        case 3:
            answerIntent = new Intent();
            answerIntent.putExtra("extra_login", 2);
            activity.setResult(Activity.RESULT_OK, answerIntent);
            activity.finish();
            break;

        case 7:
            activity.loadList(0, false);
            break;
        }
    }

    public LoginDialogListener(TrackListActivity l, int m)
    {
        activity = l;
        mode = m;
    }
}
