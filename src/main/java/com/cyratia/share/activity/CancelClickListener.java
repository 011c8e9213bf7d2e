/*
 * Dialog button listener that makes the file explorer reload its listing when a dialog is
 * cancelled. The kind it is built with does not change the result, because every case, including
 * unknown values, falls through to the same refresh.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    
    public CancelClickListener(FileExplorerActivity activity, int kind) {
        super();
	   this.activity = activity;
	   this.kind = kind;
    }
    final FileExplorerActivity activity;

    @Override public void onClick(DialogInterface dialogInterface, int num) {
    	   switch (kind) {
    	   case FILTER1 :
    	   case FILTER2 :
    	   default :
    		  activity.refresh();
    		  break;
    	   }
    }
    
    final int FILTER1 = 1;
    final int FILTER2 = 2;
    public final int kind;

}
