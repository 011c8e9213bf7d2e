/*
 * Shows a message when run on the UI thread. Mode 0, set by the waypoint constructor, opens a
 * dialog with a fixed title and the given string as its message. Mode 1, set by the web view
 * constructor, shows the string as a short toast over the second activity.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.widget.Toast;

import app.dialog.DialogFragmentBuilder;

final class MessageTask implements Runnable
{
    final Activity activity;
    final String text;
    final Object payload; // optional extra
    public final int mode;

    public MessageTask(WebViewActivity webViewActivity, Activity activity, String string)
    {
        mode = 1;
        // Here payload is the toast's context and text is the message.
        this.activity = (Activity) webViewActivity;
        payload = activity;
        text = string;
    }

    public MessageTask(WayPointListActivity wayPointListActivity, String string)
    {
        mode = 0;
        this.activity = (Activity) wayPointListActivity;
        text = "No such Waypoint on server";
        // Here payload is the dialog message, and the title is fixed.
        payload = string;
    }

    @Override
    public void run()
    {
        switch (mode)
        {
        case 0:
            DialogFragmentBuilder dialog = new DialogFragmentBuilder(((WayPointListActivity) this.activity).activityCopy);
            dialog.setTitle(text); // "No such Waypoint on server"
            dialog.setMessage(((String) payload));
            dialog.setPositiveButton("continue", null);
            dialog.displayDialog(false);
            break;
        default:
            Toast.makeText((Activity) payload, text, Toast.LENGTH_SHORT).show();
            break;
        }
    }
}
