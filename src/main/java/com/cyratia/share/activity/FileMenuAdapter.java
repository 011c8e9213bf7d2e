/*
 * List adapter for the per-item action dialog, holding file or folder action labels. The kind and
 * the activity's writable flag decide how many rows are shown. When the explorer is read-only,
 * only the leading entries are offered. The row positions are the numbers FileActionListener
 * switches on, so the label order here must match its cases.
 */
package com.cyratia.share.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

final class FileMenuAdapter extends BaseAdapter {
    public FileMenuAdapter(FileExplorerActivity activity, int kind) {
 	super();
        switch(kind) {
        case KIND_FILE : {
 	   this.activity = activity;
 	   // File labels: the two select labels come from the activity, so they are read once here.
 	   items = new String[] { "Open", "Share", "Export", activity.selectName1, activity.selectName2, "Rename", "Delete" };
 	   break;
	}
        
        // Folder kind keeps the four labels from the field initializer, which runs before this
        // constructor body.
        case KIND_FOLDER : {
 	   this.activity = activity;
   	   break;
	}
        
        default : {
 	   this.activity = activity;
 	   items = new String[] { "Open", "Share", "Export", activity.selectName1, activity.selectName2, "Rename", "Delete" };
   	   break;
	}
        }
   	this.kind = kind;
	
    }
    final FileExplorerActivity activity;
    /**
     * Default folder labels. The file kinds replace this array.
     */
    String[] items = { "Open", "Export (zip)",  "Rename", "Delete" };
    public final int kind;
    
    @Override public int getCount() {
        switch (kind) {
        case KIND_FILE : 
	   if (activity.writable) return items.length;
           // Read-only files show the first four rows: Open, Share, Export and the first select
           // label.
           return 4;

        case KIND_FOLDER :
        default : 
	   if (activity.writable) return items.length;
           // Read-only folders show only Open and Export (zip).
           return 2;
        }
     };

     @Override public Object getItem(int index) {
        switch (kind) {
        case KIND_FILE : 
           return items[index];
        case KIND_FOLDER :
           return items[index];
        default : 
           return items[index];
        }
     };

     @Override public long getItemId(int index) {
        switch (kind) {
        case KIND_FILE : 
           return index;
        case KIND_FOLDER : 
           return index;
        default : 
           return index;
        }
     };

     @Override public View getView(int index, View convertView, ViewGroup parent) {
        switch (kind) {
        case KIND_FILE : 
        	TextView result_f = (TextView)convertView;

	       if (result_f == null) {
		   result_f = new TextView(activity);
		   result_f.setTextSize(19);
		   // Padding in pixels: 7 scaled by the integer density, for example 7 × 2 = 14.
		   int padding = 7*activity.density;
		   result_f.setPadding(padding, padding, padding, padding);
		   // Dialog styles 2 and 4 get dark grey text; every other style gets light grey.
		   if (activity.dialogStyle == 2 || activity.dialogStyle == 4) result_f.setTextColor(0xff333333); else result_f.setTextColor(Color.LTGRAY);
		   // File rows from index 4 on (the second select label, Rename and Delete) are drawn red.
		   if (index >= 4) result_f.setTextColor(Color.RED);
	       }

	       result_f.setText(items[index]);
	       return result_f;

	       
           
        case KIND_FOLDER : 
        default : 

        	TextView result_d = (TextView)convertView;

	       if (result_d == null) {
		   result_d = new TextView(activity);
		   result_d.setTextSize(19);
		   int padding = 7*activity.density;
		   result_d.setPadding(padding, padding, padding, padding);
		   if (activity.dialogStyle == 2 || activity.dialogStyle == 4) result_d.setTextColor(0xff333333); else result_d.setTextColor(Color.LTGRAY);
		   // Folder rows from index 2 on (Rename and Delete) are drawn red.
		   if (index >= 2) result_d.setTextColor(Color.RED);
	       }

	       result_d.setText(items[index]);
	       return result_d;
        }
     }

     public final int KIND_FILE = 0;
     public final int KIND_FOLDER = 1;

}
