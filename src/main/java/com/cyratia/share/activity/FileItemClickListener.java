/*
 * List click handler for the explorer: tapping a directory opens it, and tapping anything else
 * passes it to the activity's handleFile.
 */
package com.cyratia.share.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class FileItemClickListener implements AdapterView.OnItemClickListener {
  FileItemClickListener(FileExplorerActivity activity) {
     this.activity = activity;
  }
  final FileExplorerActivity activity;
	 
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
     // Every list item is assumed to be a File; any other item type fails the casts below.
     Object item = activity.listView.getItemAtPosition(position);
     if (((File)item).isDirectory()) {
        activity.showDirectory((File) item);
     } else {
        activity.handleFile((File) item);
     }
  }
}
