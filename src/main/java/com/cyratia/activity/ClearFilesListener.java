/*
 * Dialog button handler whose mode picks the job. Mode 0 deletes the plain files directly inside
 * the given folder and reloads the waypoint list. Any other mode loads the bookmark URL at the
 * tapped position in a WebViewActivity.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;

import java.io.File;

final class ClearFilesListener implements DialogInterface.OnClickListener
{
    public final int mode;
    final Activity activity;
    final Object data;

    public ClearFilesListener(Activity activity, Object object, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.data = object;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) 
    {
        switch (this.mode)
        {
        case 0:
	        File[] childFiles = ((File) this.data).listFiles();
	        for (File file : childFiles)
	        {
	        	// Subfolders and their contents are left alone; only direct child files are
	        	// removed.
	        	if (file.isFile())
	        	{
	        		file.delete();
	        	}
	        }
	        ((WayPointListActivity) this.activity).reloadWaypointList();
        	break;
        default:
	        // which is the index of the chosen dialog item, so bookmarkUrls must be in the same
	        // order as the items shown.
	        String url = ((WebViewActivity) this.activity).bookmarkUrls[which];
	        ((String[]) this.data)[which].getClass();
	        ((WebViewActivity) this.activity).loadUrl(url);
	        break;
        }
    }
}
