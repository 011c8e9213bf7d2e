/*
 * Popup menu handler shared by the file explorer and the file viewer, with the constructor's kind
 * choosing which one the stored activity is cast to. Kind 0 expects a FileExplorerActivity; any
 * other kind expects a FileViewerActivity, so a mismatched kind fails with a ClassCastException on
 * selection. In each mode the selected row number picks the action. Some actions act at once,
 * while others build a dialog whose buttons are wired to RenameConfirmListener,
 * CancelClickListener, FilterDialogListener or FilterClearListener, which do the work later.
 */
package com.cyratia.share.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ListPopupMenu;

import java.io.File;

final class ExplorerMenuListener extends ListPopupMenu {

	public ExplorerMenuListener(Activity activity, Context context, int kind) {
		super(context);
		this.kind = kind;
		this.activity = activity;
	}
	final Activity activity;
	public final int kind;

	@Override public void onDismissed() {
	}

	/**
	 * Only num is used to pick the action; the view and position arguments are ignored.
	 */
	@Override public void onItemSelected(View view, int position, int num) {
	 	   switch (kind) {
	 	   case FILE_MANAGER : {
	 		   switch (num) {
	 		   case 0 : { // open document
	 	    	   FileExplorerActivity explorer = (FileExplorerActivity)this.activity;
	 	                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
	 	                intent.addCategory(Intent.CATEGORY_OPENABLE);
	 	                intent.setType("*/*");
	 	               // The initial location is passed as the plain Downloads folder name, not as
	 	               // a document URI.
	 	               intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOWNLOADS);
	 	                intent.putExtra("android.content.extra.SHOW_ADVANCED", true);
	 	               // Request code 888 tags this picker's result when it comes back to the
	 	               // explorer.
	 	               explorer.startActivityForResult(intent, 888);
	 		          break;
	 		   } 
	 		   case 1 : {
	 	    	   FileExplorerActivity explorer = (FileExplorerActivity)this.activity;
	 			  // Jumps to the parent of the app's files directory, which is the app's own data
	 			  // folder.
	 			  explorer.showDirectory(explorer.filesDir.getParentFile());
	 		      break;
	 		   }
	 		   case 2 : { // new File
	 	    	   FileExplorerActivity explorer = (FileExplorerActivity)this.activity;
	 	        	  DialogFragmentBuilder dialog = new DialogFragmentBuilder(explorer);
	 	        	  dialog.setTitleTextSize(20);dialog.setTitle("New File");
	 	        	  
	 	     		 // Padding is in pixels: 5 dp scaled by the integer density, for example 5 × 3
	 	     		 // = 15 at density 3.
	 	     		 int padding = 5;
	 	     		 padding *= explorer.density;
	 	        	  LinearLayout ll = new LinearLayout(explorer);
	 	        	  ll.setOrientation(LinearLayout.VERTICAL);
	 	        	  ll.setPadding(padding,padding,padding,padding);

	 	        	  TextView labelText = ((DialogFragmentBuilder)dialog).createTextView();  labelText.setText("Name"); labelText.setTextSize(19); ll.addView(labelText);
	 	        	  // The name field uses the email-address input variation.
	 	        	  Object name = ((DialogFragmentBuilder)dialog).createEditText();   ((EditText)name).setText(""); ((EditText)name).setTextSize(20); ((EditText)name).setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS); ll.addView(((EditText)name));
	 	        	  TextView textText = ((DialogFragmentBuilder)dialog).createTextView();  textText.setText("Text"); textText.setTextSize(18); ll.addView(textText);
	 	        	  Object text = ((DialogFragmentBuilder)dialog).createEditText();   ((EditText)text).setText(""); ((EditText)text).setTextSize(20); ll.addView(((EditText)text));

	 	        	  ((DialogFragmentBuilder)dialog).addContentView(ll);
	 	        	 
	 					// Kind 1 makes RenameConfirmListener create a file from the name and text
	 					// fields instead of renaming. It writes into the explorer's current
	 					// directory.
	 					dialog.setPositiveButton("OK", new RenameConfirmListener(explorer, ((EditText)name), ((EditText)text), NEW_FILE));
	 					// Kind 2 is passed on, but CancelClickListener refreshes whatever the kind
	 					// is.
	 					dialog.setNegativeButton("Cancel", new CancelClickListener(explorer, CANCEL_NEW_FILE));

						((DialogFragmentBuilder)dialog).displayDialog(false);
	 	        	  
	 		      break;
	 		   }
	 		   // Last inner case, so leaving out break does not fall into other code; the outer
	 		   // break below ends the explorer branch.
	 		   case 3 : 
	 			  ((FileExplorerActivity)activity).finish();
	 		   }
	 		   
	 	   	   break;
	 	    }

	 	   case FILE_VIEWER :
	 	   default : {
	 		   switch (num) {
	 		   // Scrolls the viewer back to its first line, index 0.
	 		   case 1 : 
	 			  ((FileViewerActivity)activity).scrollToLine(0);
	 		      break;
	 		   case 3 : {
	 	    	   FileViewerActivity viewer = (FileViewerActivity)this.activity;
	 	   			  File file = viewer.file;
	 	   				String [] recipients = new String[]{"feedback@mail.example"};
	 	   				Intent intent=new Intent(android.content.Intent.ACTION_SEND);
	 	   				intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients); 
	 	   				intent.putExtra(android.content.Intent.EXTRA_SUBJECT, file.getName());
	 	   				intent.putExtra(android.content.Intent.EXTRA_TEXT, file.getName());
	 	   				intent.setType("message/rfc822");
	 	   				// The FileProvider authority is the app's package name. The file must lie
	 	   				// under a path the provider exposes, or getUriForFile throws.
	 	   				intent.putExtra(android.content.Intent.EXTRA_STREAM, FileProvider.getUriForFile(viewer,viewer.getPackageName() , file));
	 	   				viewer.startActivity(Intent.createChooser(intent,"Export"));
	 		      break;
	 		   }			 
	 		   // Applies the current filter first, so lineCount reflects the filtered text before
	 		   // scrolling to its last line, index lineCount - 1.
	 		   case 2 : {
	 	    	   FileViewerActivity viewer = (FileViewerActivity)this.activity;
	 	        	  viewer.applyFilter();
	 	        	  viewer.scrollToLine(viewer.lineCount-1);
	 		      break;
	 		   }
	 		   case 4 : {
	 	    	   FileViewerActivity viewer = (FileViewerActivity)this.activity;
	 	        	  
	 	        	  DialogFragmentBuilder dialog = new DialogFragmentBuilder(viewer);
	 	        	  dialog.setTitle("Filter");
	 	        	  // Filter dialog: the entered text and the FILTER kind go to
	 	        	  // FilterDialogListener on OK. Cancel goes to FilterClearListener.
	 	        	  Object filter = ((DialogFragmentBuilder)dialog).createEditText();  ((EditText)filter).setTextSize(20); ((EditText)filter).requestFocus(); ((DialogFragmentBuilder)dialog).setCustomView((EditText)filter);
	 					dialog.setPositiveButton("OK", new FilterDialogListener(viewer, ((EditText)filter), FILTER));
	 					dialog.setNegativeButton("Cancel", new FilterClearListener(viewer, FILTER));

						((DialogFragmentBuilder)dialog).displayDialog(false);
	 		      break;
	 		   }			 
	 		   case 5 : {
		 	    	   FileViewerActivity viewer = (FileViewerActivity)this.activity;
		        	  
		        	  DialogFragmentBuilder dialog = new DialogFragmentBuilder(viewer);
		        	  dialog.setTitle("Find");
		        	  // Find dialog, pre-filled with the viewer's last searchText and passed the
		        	  // FIND kind.
		        	  Object filter = ((DialogFragmentBuilder)dialog).createEditText();  ((EditText)filter).setText(viewer.searchText); ((EditText)filter).setTextSize(20); ((EditText)filter).requestFocus(); ((DialogFragmentBuilder)dialog).setCustomView((EditText)filter);
						dialog.setPositiveButton("OK", new FilterDialogListener(viewer, ((EditText)filter), FIND));
						dialog.setNegativeButton("Cancel", new FilterClearListener(viewer, FIND));

						((DialogFragmentBuilder)dialog).displayDialog(false);
		 		      break;
		 		   }			 

	 		   // Returns RESULT_OK with a "file_viewer" extra to the caller, then closes the
	 		   // viewer.
	 		   case 6 : {
	        	   Intent intent = new Intent();
	        	   intent.putExtra("file_viewer", "ok");
	        	   ((FileViewerActivity)activity).setResult(Activity.RESULT_OK, intent);
	        	   ((FileViewerActivity)activity).finish();
		 		      break;
		 		   }			 
	 		   }
	 		   
	 	   	   break;
	 	    }

	 	}
	 	
	}
	 	 	
	/**
	 * Values for this listener's kind: they decide which activity type is expected.
	 */
	final int FILE_MANAGER = 0;
	final int FILE_VIEWER = 1;
	
    /**
     * Kinds handed to the filter listeners. FIND and NEW_FILE share the value 1 but go to
     * different listener classes.
     */
    final int FILTER = 0;
    final int FIND = 1;
    final int NEW_FILE = 1;
    final int CANCEL_NEW_FILE = 2;
}
