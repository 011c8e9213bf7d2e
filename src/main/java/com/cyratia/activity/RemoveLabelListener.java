/*
 * Confirm handler that removes one label from one of three '@'-separated label lists held on the
 * track list activity. It stores the new list in shared preferences and shows it as a toast.
 * labelType 1 to 3 picks the list and its preference key. Any other value changes nothing, but the
 * editor is still committed.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class RemoveLabelListener implements DialogInterface.OnClickListener
{
    final TrackListActivity activity;
    final int labelType;
    final String label;

    RemoveLabelListener(TrackListActivity trackListActivity, int count, String string)
    {
    	this.activity = trackListActivity;
    	this.labelType = count;
    	this.label = string;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        SharedPreferences.Editor prefsEditor = this.activity.prefs.edit();
        switch(this.labelType)
        {
        case 1:
        	this.activity.trackLabels1 = removeLabel(this.activity.trackLabels1, this.label);
            prefsEditor.putString("track_labels1", this.activity.trackLabels1);
            this.activity.showToast(this.activity.trackLabels1);
            break;
        case 2:
        	this.activity.trackLabels2 = removeLabel(this.activity.trackLabels2, this.label);
            prefsEditor.putString("track_labels2", this.activity.trackLabels2);
            this.activity.showToast(this.activity.trackLabels2);
            break;
        case 3:
        	this.activity.trackLabels3 = removeLabel(this.activity.trackLabels3, this.label);
            prefsEditor.putString("track_labels3", this.activity.trackLabels3);
            this.activity.showToast(this.activity.trackLabels3);
            break;
        }
        // commit writes synchronously and returns whether it succeeded; that result is not
        // checked.
        prefsEditor.commit();
    }

    /**
     * Splitting with limit -1 keeps empty entries, trailing ones included, and every entry equal
     * to label is dropped. Example: removing "a" from "a@b@a@" gives a, b, a and "", which rejoin
     * to "b@".
     */
    public static String removeLabel(String labels, String label)
    {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (String part : labels.split("@", -1))
        {
            if (part.equals(label)) continue;
            if (!first) sb.append('@');
            sb.append(part);
            first = false;
        }
        return sb.toString();
    }

}
