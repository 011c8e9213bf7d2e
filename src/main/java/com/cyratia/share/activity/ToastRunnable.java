/*
 * Runnable that shows a message as a toast, so it can be posted to the UI thread from background
 * work.
 */
package com.cyratia.share.activity;

import android.content.Context;
import android.widget.Toast;

final class ToastRunnable implements Runnable {
    public ToastRunnable(Context context, String message, int kind) {
	  this.kind = kind;
        this.context = context;
	  this.message = message;
    }
    final Context context;
    final String message;
    
    public final int kind;
    
    /**
     * Either kind shows the message with Toast.LENGTH_SHORT.
     */
    @Override public void run() {
	  switch (kind) {
	  case LONG : 
		  Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		  break;
		  
	  case TOAST : 
	  default : 
		  Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		  break;
	  }
    }
    final int LONG = 0;
    final int TOAST = 1;

}
