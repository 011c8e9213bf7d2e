package com.cyratia.activity;

import com.cyratia.stracks.sTracksRoot;

import app.dialog.ToastMaker;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * Rebuilds the file list, display lines (trashFiles) and status codes for the current folder. When
 * level > 0, or on a first local load, it then starts a TrackListRefreshTask with level as its
 * flags.
 */
final class TrackListRefresher implements Runnable {

    final TrackListActivity activity;
    final boolean reload;
    final int level;

    TrackListRefresher(TrackListActivity activity,int level,boolean reload) {
        this.activity=activity;
        this.level=level;
        this.reload=reload;
    }

    @Override
    public final void run() {
        TrackListActivity activity=this.activity;
        int level=this.level;
        boolean reload=this.reload;
        // activity destroyed during list task
        if(activity.destroyed) {
                activity.log("refresh_track_list: Activity finished.");
        } else {
            int total=0;
            activity.trackFiles.clear();

            activity.totalDistance=0;
            activity.totalAscent=0;
            // When reloading the local folder, the old lines are kept and overwritten by index
            // below.
            if(activity.currentFolder!=activity.trackFolder||!reload)
                activity.trashFiles.clear();
            // get track list
            if(activity.currentFolder!=activity.trashFolder) {
                ArrayList files=new ArrayList<File>();
                File dir=activity.trackFolder;
                // Local tracks are listed for every non-trash view, because the status checks
                // compare server and Strava rows against local copies. The folder must be
                // readable: listFiles returns null otherwise.
                File[] trackFiles=dir.listFiles();
                Arrays.sort(trackFiles,activity.distanceComparator);
                for(int i=0; i<trackFiles.length; i++) {
                    File file=trackFiles[i];
                    if(!file.isHidden()&&!file.isDirectory()) {
                        files.add(file);
                        // The pro edition has no cap. Otherwise collection stops at listLimit
                        // files and a toast is posted.
                        if(sTracksRoot.proEdition)
                            continue;
                        if(files.size()>=activity.listLimit) {
                            String text="Max Track Number: "+activity.listLimit;
                            ToastMaker toastMaker=new ToastMaker(activity.activity,text);
                            activity.uiHandler.post(new DelegatingRunnable(toastMaker,1));
                            break;
                        }
                    }
                }
                // status: 5 unused, 0 plain; local tracks add 1 for a server copy and 2 for a
                // Strava copy, 4 marks the selected track; other tracks get 1 if a local copy exists
                total=files.size();
                if(activity.currentFolder==activity.serverFolder)
                    total=activity.serverFiles.size();
                if(activity.currentFolder==activity.stravaFolder)
                    total=activity.importedFiles.size();
                // Sized from the current folder's count before the merge. Entries never reached by
                // the loop stay 5.
                activity.trackStatus=new int[total];
                for(int i=0; i<total; i++)
                    activity.trackStatus[i]=5;
                // show server/strava only in home folder
                if(activity.currentFolder==activity.trackFolder) {
                    for(int i=0; i<activity.serverFiles.size(); i++) {
                        String name=((File)activity.serverFiles.get(i)).getName();
                        // Server and Strava entries get suffixes so the neighbour checks can match
                        // them by track name. In the local view the .trk filter below keeps them
                        // out of the rows.
                        files.add(new File(activity.serverFolder,name+".stracks"));
                    }
                    for(int i=0; i<activity.importedFiles.size(); i++) {
                        String name=((File)activity.importedFiles.get(i)).getName();
                        files.add(new File(activity.stravaFolder,name+".strava"));
                    }
                }
                if(activity.currentFolder==activity.serverFolder)
                    files.addAll(activity.serverFiles);
                if(activity.currentFolder==activity.stravaFolder)
                    files.addAll(activity.importedFiles);
                if(activity.coursesMode)
                    Collections.sort(files,activity.nameComparator);
                else
                    Collections.sort(files,activity.distanceComparator);
                total=0;
                for(int i=0; i<files.size(); i++) {
                    File file=(File)files.get(i);
                    String name=file.getName();
                    // The local view shows only .trk files. The other views show every file not
                    // ending in .trk.
                    if((activity.currentFolder==activity.trackFolder&&name.endsWith(".trk"))||(activity.currentFolder!=activity.trackFolder&&!name.endsWith(".trk"))) {
                        activity.trackFiles.add(file);
                        String line;
                        if(activity.currentFolder==activity.trackFolder) {
                            // local track
                            line=activity.formatTrackLabel(file,reload);
                            // On reload, row "total" replaces the earlier line. A row beyond the
                            // stored lines is only logged.
                            if(reload) {
                                if(total>=activity.trashFiles.size())
                                    activity.log("TRACKLIST: count = "+total);
                                else
                                    activity.trashFiles.set(total,line);
                            } else {
                                activity.trashFiles.add(line);
                            }
                        } else if(activity.currentFolder==activity.serverFolder) {// server track
                            // selectedFiles and stravaActivities are read by row count, so their
                            // order must match the sorted files.
                            line=(String)activity.selectedFiles.get(total);
                            activity.trashFiles.add(line);
                        } else {// strava track
                            line=(String)activity.stravaActivities.get(total);
                            activity.trashFiles.add(line);
                        }
                        if(!activity.coursesMode) {
                            // The line is split on whitespace. Field 2 is added to totalDistance
                            // and field 6 to totalAscent. For example, "a b 12.3 c d e 450" adds
                            // 12.3 and 450. A line that fails to parse adds nothing.
                            String[] summary=line.split("\\s+");
                            try {
                                activity.totalDistance=activity.totalDistance+Float.parseFloat(summary[2]);
                                activity.totalAscent=activity.totalAscent+Float.parseFloat(summary[6]);
                            } catch(Exception e) {}
                        }
                        activity.trackStatus[total]=0;
                        if(activity.currentFolder==activity.trackFolder) {
                            // highlight the selected track
                            if(activity.selectedTrack!=null&&activity.selectedTrack.getName().equals(name)) {
                                activity.trackStatus[total]=4;
                            } else {
                                // Checks the next two entries, or the previous two in courses
                                // mode. For example, i=5 checks k=6,7 going forward and k=4,3
                                // going back. A .stracks match adds 1 and a .strava match adds 2,
                                // so both together give 3.
                                int step=activity.coursesMode?-1:1;
                                for(int k=i+step; k!=i+step*3; k=k+step) {
                                    if(k>=0&&k<files.size()) {
                                        String neighbor=((File)files.get(k)).getName();
                                        if(TrackListActivity.sameTrackName(name,neighbor)) {
                                            if(neighbor.endsWith(".stracks"))
                                                // local track+server track
                                                activity.trackStatus[total]+=1;
                                            if(neighbor.endsWith(".strava"))
                                                // local track+strava track
                                                activity.trackStatus[total]+=2;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Non-local rows check one neighbour for a local copy: the one before,
                            // or the one after in courses mode.
                            int k=0;
                            if(activity.coursesMode)
                                k=i+1;
                            else
                                k=i-1;
                            if(k>=0&&k<files.size()) {
                                String neighbor=((File)files.get(k)).getName();
                                if(TrackListActivity.sameTrackName(name,neighbor))
                                    // other track+local track
                                    activity.trackStatus[total]=1;
                            }
                        }
                        total++;
                    }
                }
                activity.trackAdapter.notifyDataSetChanged();
                // With level 0 the task fetches nothing remote and only refreshes the view and
                // reloads the list, which then takes the reload path. firstLaunch stays false
                // until the task ends.
                if(level>0||(activity.currentFolder==activity.trackFolder&&!reload)) {
                    activity.firstLaunch=false;
                    if(level>0)
                        activity.refreshView(true);
                    (new TrackListRefreshTask(activity,level)).start();
                } else {
                    activity.updateSummary();
                    // The selected-track highlight lasts for one list build.
                    activity.selectedTrack=null;
                }

            } else {
                // trash folder
                File dir=activity.currentFolder;
                // Every visible file in trash gets status 1. The array is sized by all entries,
                // hidden ones and directories included.
                File[] files=dir.listFiles();
                if(activity.coursesMode)
                    Arrays.sort(files,activity.nameComparator);
                else
                    Arrays.sort(files,activity.distanceComparator);
                activity.trackStatus=new int[files.length];
                int count=0;
                for(int i=0; i<files.length; i++) {
                    File file=files[i];
                    if(!file.isHidden()&&!file.isDirectory()) {
                        activity.trackFiles.add(file);
                        activity.trashFiles.add(activity.formatTrackLabel(file,true));
                        activity.trackStatus[count]=1;
                        count++;
                    }
                }
                activity.trackAdapter.notifyDataSetChanged();
                activity.updateSummary();
            }
        }
    }


}
