/*
 * Handles a confirmed dialog button for a track file or folder, acting on the mode chosen at
 * construction. Mode 0 hands the file's path back to the caller with extra_resume 0 and closes the
 * activity. Mode 1 moves a folder's visible files into the activity's track folder. Any other mode
 * empties the folder of regular files, deleting them when the folder is the activity's trash
 * folder and moving them to trash otherwise. Every mode except 0 reloads the list afterwards.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.File;

final class DeleteListener implements DialogInterface.OnClickListener
{
    final File file;
    final TrackListActivity activity;
    final int mode;

    public DeleteListener(TrackListActivity l, File f, int m)
    {
        activity = l;
        file = f;
        mode = m;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i)
    {
        switch(mode)
        {
        case 0:
            Intent answerIntent = new Intent();
            answerIntent.putExtra("extra_file_path", file.getAbsolutePath());
            answerIntent.putExtra("extra_resume", 0);
            activity.setResult(Activity.RESULT_OK, answerIntent);
            activity.finish();
            break;

        case 1:
            // move all visible files of the folder into the target folder
            File[] files = file.listFiles();
            // listFiles returns null when file is not a readable directory, so nothing is moved
            // and only the list reload runs.
            if(files != null && files.length != 0)
            {
                for(File f : files)
                {
                    if(f.isFile() && !f.isHidden())
                        TrackListActivity.moveFile(f, activity.trackFolder);
                }
            }
            activity.loadList(0, false);
            break;

        default:
            for(File f : file.listFiles())
            {
                if(f.isFile())
                {
                    if(file == activity.trashFolder)
                    {
                        f.delete();
                    } else
                    {
                        TrackListActivity.moveFile(f, activity.trashFolder);
                    }
                }
            }

            activity.loadList(0, false);
        }
    }
}
