/*
 * Handles the choice made in the per-item action dialog of the file explorer. The row numbers
 * follow the order of the labels in FileMenuAdapter. For files they are Open, Share, Export, the
 * two select labels, Rename and Delete. For folders they are Open, Export (zip), Rename and
 * Delete. Work goes to the activity, to other apps through intents, or to a ZipFileTask. The
 * dialog passed in is dismissed after every choice.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;

import java.io.File;

final class FileActionListener implements DialogInterface.OnClickListener {
    
    public FileActionListener(FileExplorerActivity activity, File file, DialogFragmentBuilder dialog, int kind) {  // kind 0 = file, kind 1 = folder
        super();
 	this.kind = kind;
 	this.activity = activity;
 	this.file = file;
 	this.dialog = dialog;
    }
    final FileExplorerActivity activity;
    final File file;
    final DialogFragmentBuilder dialog;
    public final int kind;
    
    @Override public void onClick(DialogInterface dialogInterface, int num) {
        switch (kind) {
 	   case FILE : {
	       switch (num) {
	       case 0 : {
	    	   FileExplorerActivity activity = this.activity;
	    	   File f = this.file;
	    	   FileExplorerActivity.getMimeType(f);
                   // Builds a content URI through the app's FileProvider, using packageName as the
                   // authority, so other apps can read the file without raw path access.
                   Uri uri = FileProvider.getUriForFile(activity, activity.packageName, file);
                   ContentResolver cr = activity.getContentResolver();
                   String mimetype = cr.getType(uri);
                
                   // Display name and MIME type come from the provider, not the path, and are
                   // shown to the user before opening. If the query returns no row, the name stays
                   // empty.
                   Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null);
                   String filename = "";
                   if (cursor != null && cursor.moveToFirst()) filename = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                   activity.showMessage(filename + "\n" + mimetype);
                
                   // Grants the viewing app read access to the URI. If no app handles the type,
                   // startActivity throws and a message is shown instead.
                   Intent i = new Intent(Intent.ACTION_VIEW);  
                   i.setDataAndType(uri, mimetype);
                   i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                   try {
		       activity.startActivity(i);
		   } catch (Exception e) {
		       activity.showMessage("Cannot open this type of file.");
		   }
      	       break;
	       }

	       case 1 : 
		  activity.share(file, "application/octet-stream");
	          break;
		
	       case 2 : {
	    	   FileExplorerActivity activity = this.activity;
	    	   File f = this.file;
	    	   String mimetype = FileExplorerActivity.getMimeType(f);
                   // The file is kept on the activity before the save picker starts, because the
                   // picker only hands back a destination; request code 999 tags that result.
                   activity.exportFile = f;
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimetype);
                intent.putExtra(Intent.EXTRA_TITLE, f.getName());
                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
                try {
                   activity.startActivityForResult(intent, 999);
		} catch (Exception e) {
			activity.showMessage("No Activity (ACTION_CREATE_DOCUMENT)");
		}
      	       break;
	       }

	       case 3 : {
        	   // Returns the chosen file to the caller with extras: the current directory, the
        	   // absolute file path, mode "file" and the first select label. It then closes the
        	   // explorer.
        	   Intent intent = new Intent();
        	   intent.putExtra("dir_path", activity.currentDir.getPath());
        	   intent.putExtra("file_path", file.getAbsolutePath());
        	   intent.putExtra("file_mode", "file");
        	   intent.putExtra("select_mode", activity.selectName1);
        	   activity.setResult(Activity.RESULT_OK, intent);
        	   activity.finish();
	          break;
		}

	       case 4 : {
        	   // Same as the previous case, but reports the second select label as select_mode.
        	   Intent intent = new Intent();
        	   intent.putExtra("dir_path", activity.currentDir.getPath());
        	   intent.putExtra("file_path", file.getAbsolutePath());
        	   intent.putExtra("file_mode", "file");
        	   intent.putExtra("select_mode", activity.selectName2);
        	   activity.setResult(Activity.RESULT_OK, intent);
        	   activity.finish();
	          break;
		}
		          
	       case 5 : 
			 // Rename is only allowed when the explorer is writable.
			 if (activity.writable) {
                      activity.rename(file);
			 } else {
                      activity.showMessage("Read Only");
			 }
	          break;

	       case 6 : {
                // Delete is allowed when the explorer is writable, or, even read-only, for any
                // path containing "/maps/".
                if (activity.writable || file.getPath().indexOf("/maps/") >= 0) {
                   activity.confirmDelete(file);
                } else {
                   activity.showMessage("Read Only");
                }
		}
	       }
	       
	       // Reached after every file choice, so the action dialog never stays open behind the
	       // next screen or prompt.
	       dialog.dismiss();
	       break;
	   }
	   
	   case FOLDER :
	   default : {
	       switch (num) {
		   case 0 : 
		      activity.showDirectory(file);
	              break;
	          
		   case 1 : {
	    	   FileExplorerActivity activity = this.activity;
	    	   File folder = this.file;
	        	  String nameZipped = folder.getName();
	        	  ProgressDialogBuilder dialog = new ProgressDialogBuilder(activity);
	        	  dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        	  // Label shows the target name, for example "docs ---> /tmp/docs.zip", though the
	        	  // task writes into the activity's tmpDir.
	        	  dialog.setLabel(nameZipped +  " ---> /tmp/" + nameZipped + ".zip");
	        	  dialog.displayDialogNormal();
	        	  
	        	  // The zip runs in a background task that closes this spinner itself. Meanwhile,
	        	  // the action dialog is dismissed right after this.
	        	  ZipFileTask task = new ZipFileTask(activity, folder, nameZipped, dialog);
	        	  task.start();
	              break;
	          }
		   case 2 : 
			activity.rename(file);
		      break;
		   case 3 : 
			activity.confirmDelete(file);
		}
	          dialog.dismiss();
	          break;
	   }
	}
    }

    final int FILE = 0;
    final int FOLDER = 1;
}
