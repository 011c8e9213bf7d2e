/*
 * Handles the OK button of the rename and new-file dialogs. The kind decides whether target is the
 * File being renamed or the EditText holding the new file's text. In both cases the result lands
 * in the explorer's current directory, and then the listing is refreshed.
 */
package com.cyratia.share.activity;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class RenameConfirmListener implements DialogInterface.OnClickListener {
    
    public RenameConfirmListener(FileExplorerActivity activity, EditText name, Object target, int kind) {
        super();
 	this.kind = kind;
        this.activity = activity;
 	this.nameField = name;
 	this.target = target;
    }
    final FileExplorerActivity activity;
    final EditText nameField;
    public final int kind;
    final Object target;
    
    @Override public void onClick(DialogInterface dialogInterface, int num) {
 	   switch (kind) {
 	   
 	   case RENAME_FILE : {
 	       String newName = nameField.getText().toString();
 	       File original = (File)target;
 	       // The new path uses the current directory, not the original's parent, so a renamed file
 	       // moves if the two differ.
 	       File newFile = new File(activity.currentDir, newName);
 	       original.renameTo(newFile);
 	       activity.refresh();
 	       break;
 	   }
 	   
 	   case NEW_FILE :
 	   default : {
 	       String newName = nameField.getText().toString();
 	       String newText = ((EditText)target).getText().toString();
 	       // Opening the stream creates the file or truncates an existing one with that name.
 	       File newFile = new File(activity.currentDir, newName);
 	       try {
 	          FileOutputStream out = new FileOutputStream(newFile);
 	          // Text is encoded with the platform default charset.
 	          byte[] bytes = newText.getBytes();
 	          out.write(bytes, 0, bytes.length);
 	          out.close();
 	       } catch (IOException e) {
 	       }
 	       activity.refresh();
 	       break;
 	   }
 	   

 	}
 	 	
     }

     final int RENAME_FILE = 0;
     final int NEW_FILE = 1;

}
