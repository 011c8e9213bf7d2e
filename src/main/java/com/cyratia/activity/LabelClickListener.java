/*
 * Click handler that opens the activity's text-choice picker for one of three label fields and
 * passes it the EditText that receives the pick.
 */
package com.cyratia.activity;

import android.view.View;
import android.widget.EditText;

// opens the stored choices for label field 1, 2 or 3
final class LabelClickListener implements View.OnClickListener {

    public final int index;
    final TrackListActivity activity;
    final EditText text;

    public LabelClickListener(TrackListActivity activity,EditText text,int index) {
        this.index=index;
        this.activity=activity;
        this.text=text;
    }

    @Override
    public final void onClick(View v) {
        // Index 0 maps to label 1 and index 1 to label 2; any other index, negative ones included,
        // falls through to label 3.
        switch(this.index) {
            case 0: {
                this.activity.showTextChoices("Label 1",this.text,1);
                break;
            }
            case 1: {
                this.activity.showTextChoices("Label 2",this.text,2);
                break;
            }
            default: {
                this.activity.showTextChoices("Label 3",this.text,3);
            }
        }
    }


}
