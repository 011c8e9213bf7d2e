/*
 * Background job that zips a folder into the activity's tmpDir under the given name plus ".zip".
 * It then dismisses the spinner dialog and posts a completion runnable, with code 2, to the
 * handler. Finally it offers the archive through the activity's share with type application/zip.
 */
package com.cyratia.share.activity;

import app.dialog.ProgressDialogBuilder;

import java.io.File;

import task.BackgroundTask;
import util.ZipUtil;

final class ZipFileTask extends BackgroundTask {
    ZipFileTask(FileExplorerActivity activity, File file, String name, ProgressDialogBuilder dialog) {
        super();
 	this.activity = activity;
 	this.file = file;
 	this.name = name;
 	this.dialog = dialog;
        // Fixed to true, so each finished archive is shared.
        openWhenDone = true;
    }
    final FileExplorerActivity activity;
    final ProgressDialogBuilder dialog;
    final boolean openWhenDone;
    final File file;
    final String name;
    
    @Override public void execute() {
	  File dir = file.getParentFile();
	  // For example, name "docs" gives tmpDir/docs.zip.
	  File zipFile = new File(activity.tmpDir, name + ".zip");
	  ZipUtil.zip(file, zipFile);
	  try {
    	  // Keeps the spinner visible for 1.5 seconds after zipping finishes.
    	  Thread.sleep(1500);
      } catch (InterruptedException ie) {
      }
	  dialog.dismiss();
	  activity.handler.post(new TaskRunnable(2, this));
	  if (openWhenDone) {
		 activity.share(zipFile, "application/zip");
	  }
    }
}
