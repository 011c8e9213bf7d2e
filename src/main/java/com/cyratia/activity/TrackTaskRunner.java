/*
 * Background task whose owner and argument are cast according to mode, so each caller must pass
 * the types that its mode expects.
 */
package com.cyratia.activity;

import app.dialog.ProgressDialogBuilder;

import task.BackgroundTask;

import java.io.File;

// mode 0 deletes a Strava activity, any other mode splits downloaded way points
final class TrackTaskRunner extends BackgroundTask {
        final Object owner,argument;
        public final int mode;

        public TrackTaskRunner(Object owner,Object argument,int mode) {
            super();
            this.mode=mode;
            this.owner=owner;
            this.argument=argument;

        }

        @Override
        public final void execute() {
            switch (this.mode) {
                // Mode 0 expects a TrackListActivity owner and an activity id string; a null
                // response after the delete shows an error, and the view and list mode 2 are
                // refreshed either way.
                case 0: {
                    ((TrackListActivity)this.owner).stravaClient.deleteActivity((String)this.argument);
                    if(((TrackListActivity)this.owner).stravaClient.getResponse()==null) {
                        ((TrackListActivity)this.owner).showMessage("Strava Delete","Something went wrong.");
                    }
                    ((TrackListActivity)this.owner).refreshView(false);
                    ((TrackListActivity)this.owner).loadList(2,false);
                    break;
                }
                default: {
                    // Other modes expect a WayPointDownloadTask owner and a ProgressDialogBuilder
                    // argument; a new split task reads tmp.wpt from the activity's temp dir.
                    WayPointListActivity activity=((WayPointDownloadTask)this.owner).activity;
                    ProgressDialogBuilder dialog=(ProgressDialogBuilder)this.argument;
                    File tmp=new File(activity.tempDir,"tmp.wpt");
                    (new WayPointSplitTask(activity,tmp,dialog)).start();
                }
            }


        }
    }
