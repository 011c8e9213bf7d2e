/*
 * Click handler for the explorer's navigation buttons. Kind 0 moves up one directory, and any
 * other kind opens the explorer's popup menu.
 */
package com.cyratia.share.activity;

import android.view.View;

import java.io.File;

final class NavigationClickListener2 implements View.OnClickListener {
	public NavigationClickListener2(FileExplorerActivity activity, int kind) {
		this.kind = kind;
		this.activity = activity;
	}
	final FileExplorerActivity activity;
	public final int kind;

	@Override public void onClick(View nav_) {
	 	   switch (kind) {
	 	   case BACK_1 : {  // Backward
	    		  File parent = activity.currentDir.getParentFile();
	              // Stops at the filesystem root (no parent) and at a folder named after the app's
	              // package, so the user cannot climb above it.
	              if (parent != null && !activity.currentDir.getName().equals(activity.packageName)) activity.showDirectory(parent);
	 	   	   break;
	 	    }

           case BACK_2 :
           default : {
        		  activity.menu.showAt(1,-10,0);
             break;
           }
           
	 	}
	}

	 	final int BACK_1 = 0;
	    final int BACK_2 = 1;

}
