/*
 * Handles the confirm button of a delete prompt for one file or folder. Kind 0 deletes in place:
 * plain files are removed at once, while directories get a spinner dialog and a DeleteFolderTask
 * that finishes the work off the click. Any other kind hands the file to the activity's handleFile
 * and then refreshes the listing.
 */
package com.cyratia.share.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.dialog.ProgressDialogBuilder;

import java.io.File;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    public DeleteConfirmListener(FileExplorerActivity activity, File file, int kind) {
        super();
 	this.kind = kind;
 	this.activity = activity;
 	this.file = file;
    }
    final FileExplorerActivity activity;
    final File file;
    public final int kind;

    @Override public void onClick(DialogInterface dialogInterface, int num) {
        switch (kind) {
 	   case FILE : 
 	   default : 
	       activity.handleFile(file);
	       activity.refresh();
	       break;
	       
	   // Kind 0 still checks isDirectory, so a plain file confirmed under this kind is removed
	   // directly and never gets a spinner.
	   case FOLDER : 
	      if (file.isDirectory()) {
	    	   FileExplorerActivity activity = this.activity;
	    	   File folder = this.file;
	        	  // The dialog is shown before the task starts, so it is already up when the task
	        	  // dismisses it.
	        	  ProgressDialogBuilder dialog = new ProgressDialogBuilder(activity);
	        	  dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        	  dialog.setLabel("Deleting Folder");
	        	  dialog.displayDialogNormal();
	        	  DeleteFolderTask task = new DeleteFolderTask(activity, folder, dialog);
	        	  task.start();
	      } else {
            file.delete();
	        activity.refresh();
	      }
	      break;
	}
    }

    final int FILE = 1;
    final int FOLDER = 0;
}
