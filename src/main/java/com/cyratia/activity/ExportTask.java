/*
 * Background job that runs one of three tasks, chosen by kind, each reading the target object it
 * was built with. Kind 0 exports a track using an ExportClickListener's files and dialogs. It then
 * reloads the list, pauses, closes the progress dialog, and shares, opens or saves the output
 * according to action. Kind 1 loads more Strava pages into a TrackListActivity and posts label
 * updates as it goes. Any other kind waits briefly and posts a map UI action. The progress field
 * holds the format in kind 0 and a running activity count in kind 1.
 */
package com.cyratia.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.core.content.FileProvider;

import java.io.File;

import task.BackgroundTask;

final class ExportTask extends BackgroundTask
{
    /**
     * Kind 0: the format id. Kind 1: the starting count plus each page's count. Map case: the tap
     * x.
     */
    int progress;
    public final int kind;
    final int action;
    final Object target;
    
    public ExportTask(int mode, int action, int kind, Object target)
    {
        this.kind = kind;
        this.target = target;
        progress = mode;
        this.action = action;
    }

    /**
     * Builds a kind 1 job; mode becomes the starting count that each loaded page adds to.
     */
    public ExportTask(TrackListActivity activity, int mode) 
    {
        kind = 1;
        target = activity;
        progress = mode;
        action = mode;
    }
    
    // kind 0: export a track, kind 1: load further Strava pages, otherwise: delayed map action
    @Override
    public void execute()
    {
        File outputFile;
        String mimeType;
        switch(kind)
        {
        case 0:
            // 9002 builds a GPX file from the FIT source; every other value exports FIT into the
            // generic file.
            if (progress == 9002)
            {
            	((ExportClickListener) this.target).activity.exportGpx(((ExportClickListener) this.target).fitFile, ((ExportClickListener) this.target).gpxFile, ((ExportClickListener) this.target).progressDialog, null);
            	outputFile = ((ExportClickListener) this.target).gpxFile;
            	mimeType = "application/gpx+xml";
            }
            else
            {
            	((ExportClickListener) this.target).activity.exportFit(((ExportClickListener) this.target).fitFile, ((ExportClickListener) this.target).genericFile, ((ExportClickListener) this.target).progressDialog, null);
            	outputFile = ((ExportClickListener) this.target).genericFile;
            	mimeType = "application/octet-stream";
            }
        
            ((ExportClickListener) this.target).activity.loadList(0, false);
            ((ExportClickListener) this.target).alertDialog.dismiss();
        
            try {
                // A 1.5 s pause sits between the list reload and closing the progress dialog; an
                // interruption only shortens it.
                Thread.sleep(1500);
            } catch (InterruptedException e) {
            }

            ((ExportClickListener) this.target).activity.dismissProgress(((ExportClickListener) this.target).progressDialog);
		
            switch(action)
            {
            case 8001:
            {
                TrackListActivity object = ((ExportClickListener) this.target).activity;

                Intent sendIntent = new Intent(Intent.ACTION_SEND);

                // packageName serves as the FileProvider authority, and the read-grant flag lets
                // the chosen app open the content URI.
                Uri fileUri = FileProvider.getUriForFile(object, object.packageName, outputFile);

                // Sharing always declares text/plain, whatever the format; the open and save
                // branches use mimeType instead.
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
                sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                object.startActivity(Intent.createChooser(sendIntent, "Share File"));
                break;
            }
            case 8003:
            {
                TrackListActivity object = ((ExportClickListener) this.target).activity;
            	// When garminInstalled is set, the file is opened in garminPackageName; otherwise
            	// null is passed and no package is named.
            	if (object.garminInstalled)
            	{
            		object.openFile(outputFile, mimeType, object.garminPackageName);
            	}
            	else
            	{
            		object.openFile(outputFile, mimeType, null);
            	}
                break;
            }
            case 8002:
                TrackListActivity trackListActivity = ((ExportClickListener) this.target).activity;
                // The output file is kept on the activity, because the picker's result comes back
                // later under request code 2.
                trackListActivity.exportSource = outputFile;
                Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType(mimeType);
                intent.putExtra(Intent.EXTRA_TITLE, outputFile.getName());
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, Environment.DIRECTORY_DOWNLOADS);                        
                try
                {
                    // startActivityForResult throws when no app handles ACTION_CREATE_DOCUMENT;
                    // that case becomes a toast.
                    trackListActivity.startActivityForResult(intent, 2);
                }
                catch (Exception e)
                {
                    trackListActivity.showToast("No Activity (ACTION_CREATE_DOCUMENT)");
                }
                break;
            }
            // Leaves the kind switch after any action; an unknown action does nothing after the
            // export.
            break;
        case 1:
        	// Fetches pages 2 to 20 in order and stops after the first page returning fewer than
        	// 100 activities. Example: counts 100, 100, 37 load pages 2 to 4 and add 237 to
        	// progress.
        	for (int i = 2; (i <= 20); i++)
        	{
        		int count = ((TrackListActivity) this.target).loadStravaActivities(i);
        		progress += count;

        		// The label refresh is posted only while the Strava folder is the one shown; the
        		// folders are compared by reference.
        		if (((TrackListActivity) this.target).currentFolder == ((TrackListActivity) this.target).stravaFolder)
        		{
        			((TrackListActivity) this.target).uiHandler.post(new StravaLabelRunnable(this, 0));
        		}

        		if (count < 100)
        			break;
        	}

        	// After a 2 s pause, StravaLabelRunnable mode 1 is posted once, whichever folder is
        	// shown.
        	try {
        		Thread.sleep(2000);
        	} catch (InterruptedException e) {
        	}

        	((TrackListActivity) this.target).uiHandler.post(new StravaLabelRunnable(this, 1));
        	break;
        default:
			// Waits 100 ms, then posts UiActionRunnable 6 to the map activity's handler; the tap
			// coordinates travel in progress and action.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}

			((MapGestureHandler) this.target).host.activity.handler.post(new UiActionRunnable(6, this));
        	break;
        }
    }
}
