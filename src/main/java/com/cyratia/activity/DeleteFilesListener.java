/*
 * Confirm handler that processes the first count entries of a file list, deleting each one or
 * moving it into a target folder, and then reloads the track list.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;

final class DeleteFilesListener implements DialogInterface.OnClickListener
{
	final TrackListActivity activity;
	final int count;
	final ArrayList files;
	final File targetDir;

	DeleteFilesListener(TrackListActivity activity, int count, ArrayList files, File targetDir) 
	{
		this.activity = activity;
		this.count = count;
    	this.files = files;
    	this.targetDir = targetDir;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		// The loop is bounded by count, not by files.size(), so the list must hold at least count
		// entries.
		for (int i = 0; (i < this.count); i++)
        {
        	File file = (File) this.files.get(i);
        	// without a target folder the files are deleted, otherwise moved there
        	if (this.targetDir == null)
        	{
        		file.delete();
        	}
        	else
        	{
            	TrackListActivity.moveFile(file, this.targetDir);
        	}
        }		
		// The reload runs once, after every file is handled, so it shows both deletions and moves.
		this.activity.loadList(0, false);
	}
}
