/*
 * Splits a multi-waypoint file into single files, after first passing it with the progress dialog
 * to the activity's receiveWaypoints. Each line becomes its own .wpt file in waypointDir, named
 * from its third space-separated field with every tilde turned into a space. When done it posts a
 * UiActionRunnable with code 4 to the activity's UI handler.
 */
package com.cyratia.activity;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

import app.dialog.ProgressDialogBuilder;
import task.BackgroundTask;

final class WayPointSplitTask extends BackgroundTask
{
    final WayPointListActivity activity;
    final File file;
    final ProgressDialogBuilder onDone;

    @Override
    public final void execute()
    {
        try
        {
            Thread.sleep(500);
        } catch(InterruptedException ex) { }

        activity.receiveWaypoints(file, onDone);

        try
        {
            BufferedReader bufferedreader = new BufferedReader(new FileReader(file));
            do
            {
                String s = bufferedreader.readLine();
                if(s == null)
                    break;

                String[] flds = s.split(" ");
                // Example: a third field of Old~Mill yields the file name "Old Mill.wpt".
                String name = flds[2].replaceAll("~", " ") + ".wpt";
                // A name that carries any directory part differs from its own getName and is
                // skipped, so every output file stays directly inside waypointDir.
                if(!name.equals(new File(name).getName()))
                    continue;
                File destFile = new File(activity.waypointDir, name);
                BufferedWriter w = new BufferedWriter(new FileWriter(destFile));
                w.write(s);
                w.newLine();
                w.close();
            } while(true);
        } catch(Exception localException) { }
        try
        {
            Thread.sleep(1000L);
        } catch(InterruptedException localInterruptedException1) { }
        activity.uiHandler.post(new UiActionRunnable(4, this));
    }

    WayPointSplitTask(WayPointListActivity l, File wptsFile, ProgressDialogBuilder onDoneHandler)
    {
        super();

        activity = l;
        file = wptsFile;
        onDone = onDoneHandler;
    }
}
