/*
 * Background task that reloads the remote lists chosen by flag bits. For the server it checks the
 * login, connects and fills serverFiles with one File per line and selectedFiles with the display
 * lines. For Strava it loads account stats and activities, and starts an ExportTask when the
 * loaded count differs from the count the client reports. Whatever the flags, it ends by
 * refreshing the view, reloading list mode 0 and setting firstLaunch.
 */
package com.cyratia.activity;

import task.BackgroundTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

// refresh task to update server/strava file list  
final class TrackListRefreshTask extends BackgroundTask {

    final int flags;
    final TrackListActivity activity;

    TrackListRefreshTask(TrackListActivity activity,int flags) {
        this.activity=activity;
        this.flags=flags;
    }

    @Override
    public final void execute() {
        // Bit 1 selects the server and bit 2 Strava, so flags 3 refreshes both, server first.
        if((this.flags & 1)>0) {
            TrackListActivity activity=this.activity;
            if(activity.checkSTracksLogin(false)) {
                // The lists are cleared only after the login check passes, so a failed check keeps
                // the previous entries.
                activity.serverFiles.clear();
                activity.selectedFiles.clear();
                String title=activity.serverHost+" ";
                activity.showSummary(title);
                activity.serverClient.setProgressListener(new ProgressUpdater(activity,title));
                // A nonzero connect result logs the client's error and leaves the cleared lists
                // empty.
                if(activity.serverClient.connect()!=0) {
                    activity.log(activity.serverClient.getErrorMessage());
                } else {
                    ArrayList files;
                    if(activity.coursesMode)
                        files=activity.serverClient.getTrackList(1);
                    else
                        files=activity.serverClient.getTrackList(0);
                    for(int i=0; i<files.size(); i++) {
                        String line=(String)files.get(i);
                        String file;
                        if(activity.coursesMode) {
                            // Course lines carry the file name before the first space:
                            // "abcdefghijklmnopqrst 12 km" gives file abcdefghijklmnopqrst and
                            // display line "abcdefghijklmnop 12 km".
                            int n=line.indexOf(" ");
                            if(n!=-1)
                                file=line.substring(0,n);
                            else
                                file=line;
                            // the list line shows at most 16 characters of the name
                            String name=file;
                            if(name.length()>16)
                                name=name.substring(0,16);
                            line=new StringBuilder(name).append(n!=-1?line.substring(n):"").toString();
                        } else {
                            // file name from the first 16 characters, with ':' and ' ' replaced by '-'
                            if(line.length()>16)
                                file=line.substring(0,16);
                            else
                                file=line;
                            // For example "ab:cd ef:gh ijkl mnop" is cut to "ab:cd ef:gh ijkl" and
                            // becomes ab-cd-ef-gh-ijkl.
                            file=file.replaceAll(":","-");
                            file=file.replaceAll(" ","-");
                        }
                        String dir=file.trim();
                        activity.serverFiles.add(new File(activity.serverFolder,dir));
                        activity.selectedFiles.add(line);
                    }
                }
                if(activity.coursesMode) {
                    // The two lists are sorted separately, each with its own comparator from the
                    // activity.
                    Collections.sort(activity.serverFiles,activity.nameComparator);
                    Collections.sort(activity.selectedFiles,activity.timeComparator);
                }
            }
        }
        if((this.flags & 2)>0) {
            TrackListActivity activity=this.activity;
            if(activity.checkStravaLogin(false)) {
                activity.showSummary("www.strava.com");
                activity.stravaClient.loadStats();
                activity.stravaCount=activity.stravaClient.getActivityCount();
                // The total distance is scaled by 0.001, so 42195 becomes 42.195.
                activity.stravaDistance=0.001F*activity.stravaClient.getTotalDistance();
                activity.stravaAscent=activity.stravaClient.getTotalAscent();
                activity.importedFiles.clear();
                activity.stravaActivities.clear();
                // The tab shows the loaded count only while the Strava folder is the current one.
                int i=activity.loadStravaActivities(1);
                if(activity.currentFolder==activity.stravaFolder)
                    activity.tabStrava.setText (TrackListActivity.format("%d",i));
                // loaded count differs from the account's activity count
                if(i!=activity.stravaCount)
                    (new ExportTask(activity,i)).start();
            }
        }
        this.activity.refreshView(false);
        this.activity.loadList(0,true);
        this.activity.firstLaunch=true;
    }


}
