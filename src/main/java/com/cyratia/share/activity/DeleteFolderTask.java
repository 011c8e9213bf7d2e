/*
 * Background job started by the delete prompt: it removes a folder tree, closes the spinner dialog
 * it was given and posts a completion runnable, with code 1, to the activity's handler.
 */
package com.cyratia.share.activity;

import app.dialog.ProgressDialogBuilder;

import java.io.File;

import task.BackgroundTask;

final class DeleteFolderTask extends BackgroundTask {
    DeleteFolderTask(FileExplorerActivity activity, File file, ProgressDialogBuilder dialog) {
        super();
 	this.activity = activity;
 	this.file = file;
 	this.dialog = dialog;
    }
    final FileExplorerActivity activity;
    final ProgressDialogBuilder dialog;
    final File file;
    
    @Override public void execute() {
	  FileExplorerActivity.deleteRecursive(file);
	  try {
    	  // Keeps the spinner up for 1.5 seconds after deletion; an interrupt only cuts this wait
    	  // short.
    	  Thread.sleep(1500);
      } catch (InterruptedException ie) {
      }
	  dialog.dismiss();
	  activity.handler.post(new TaskRunnable(1, this));
    }
}
