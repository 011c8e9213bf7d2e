/*
 * Track list adapter that sets each row to 20sp text and colors it by the activity's dialog style.
 */
package com.cyratia.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

final class TrackListAdapter extends ArrayAdapter {
    
    final TrackListActivity activity;

    TrackListAdapter(TrackListActivity activity,TrackListActivity context,CharSequence[] items) {
        super(context,R.layout.list_item,items);
        this.activity=activity;
        
    }

    
    @Override
    public final View getView(int position,View v,ViewGroup parent) {
        TextView textView=(TextView)super.getView(position,v,parent);
        textView.setTextSize(20f);
        // Style 0 sets both the background and the text color; styles 2 and 4 share one text color
        // and every other style uses another, keeping the default background.
        if(this.activity.dialogStyle==0) {
            textView.setBackgroundColor(-16777216);
            textView.setTextColor(-2236963);
        } else {
            if(this.activity.dialogStyle==2||this.activity.dialogStyle==4) {
                textView.setTextColor(-11184811);
            } else {
                textView.setTextColor(-3355444);
            }
        }
        // Rows from index 7 on get a text color of their own that overrides the style color.
        if(position>=7) {
            textView.setTextColor(-3407872);
        }
        return textView;
    }

}
