/*
 * Runs one of four background jobs chosen by mode, casting target to the type that job expects:
 * deleting a track or course on the server, sending waypoint files, deleting a waypoint on the
 * server, or polling for a map location's altitude. The server jobs connect serverClient with a
 * new LengthPrefixedSocket and issue the delete only when getStatus() returns 0; otherwise they
 * report getErrorMessage(). Results reach the screen through the activity's refresh, log and
 * message methods, or through a UiActionRunnable posted to uiHandler.
 */
package com.cyratia.activity;

import app.net2.LengthPrefixedSocket;
import task.BackgroundTask;

final class ActivityBackgroundTask extends BackgroundTask
{
  /**
   * Selects the branch in execute(); 0, 1 and 2 are the explicit cases, and any other value runs
   * the altitude poll.
   */
  public final int mode;
  
  final Object  target;

  @Override
  public final void execute() {
    switch ( mode ) {
    case 0:
      DialogActionListener listener = (DialogActionListener)target;
      listener.activity.refreshView(true);
      listener.activity.serverClient.connect(new LengthPrefixedSocket());
      if ( listener.activity.serverClient.getStatus() != 0 ) {
        listener.activity.log(listener.activity.serverClient.getErrorMessage());
      } else {
        boolean download;
        // In courses mode a fixed suffix is appended to the name before deleteCourse; tracks are
        // deleted by the plain name.
        if ( listener.activity.coursesMode ) {
          String fileName = (String) listener.second + " xx:xx";
          download = listener.activity.serverClient.deleteCourse(fileName);
        } else {
          download = listener.activity.serverClient.deleteTrack((String) listener.second);
        }
        // A true result reloads the list with loadList(1, false); false shows a not-found message
        // and undoes the refreshView(true) set before connecting.
        if ( download ) {
          listener.activity.loadList(1, false);
        } else {
          listener.activity.showMessage("Track not found", (String) listener.second);
          listener.activity.refreshView(false);
        }
      }
      break;
    // Waits half a second before sending and a second after, then posts UiActionRunnable mode 3
    // with this task; an interrupt only shortens a wait.
    case 1:
      try {
        Thread.sleep(500);
      } catch (InterruptedException e) {}
      WayPointFileTask task = (WayPointFileTask)target;
      task.activity.sendWaypointFiles(task.files, task.listener);
      try {
        Thread.sleep(1000);
      } catch (InterruptedException e) {}
      ((WayPointFileTask)target).activity.uiHandler.post(new UiActionRunnable(3, this));
      break;
    case 2:
      WayPointListActivity activity2 = (WayPointListActivity)((TrackDialogListener)target).activity;
      activity2.serverClient.connect(new LengthPrefixedSocket());
      if ( activity2.serverClient.getStatus() != 0 ) {
        WayPointListActivity.postStatus(((WayPointListActivity)((TrackDialogListener)target).activity), ((WayPointListActivity)((TrackDialogListener)target).activity).serverClient.getErrorMessage());
      } else {
        // The .wpt extension is stripped so the server gets the bare waypoint name; a failed
        // delete posts that name through postMessage.
        String name = ((String)((TrackDialogListener)target).input).replace(".wpt", "");
        if ( !activity2.serverClient.deleteWaypoint(name) ) {
          WayPointListActivity.postMessage(activity2, name);
        }
      }
      break;
    default:
    {
      // Polls up to 10 times, 500 ms apart, until getAltitude returns something other than the
      // -9999.0 sentinel; n-- > 0 passes for n = 10 down to 1, so the wait is at most about 5
      // seconds.
      int n = 10;
      double altitude = -9999.0;
      while ( n-- > 0 && altitude == -9999.0 ) {
        try {
          Thread.sleep(500);
        } catch (InterruptedException e) {}
        altitude = ((WayPointMapActivity)target).trackLoader.getAltitude(((WayPointMapActivity)target).mapLocation);
      }
      // Only a real altitude is stored on the location and the overlay, and postInvalidate then
      // schedules a map redraw.
      if ( altitude != -9999.0 ) {
        ((WayPointMapActivity)target).mapLocation.setAltitude(altitude);
        ((WayPointMapActivity)target).waypointOverlay.altitude = altitude;
        ((WayPointMapActivity)target).mapView.postInvalidate();
      }
      break;
    }
    }
  }

  public ActivityBackgroundTask(int mode, Object target) {
    super();
    this.mode   = mode;
    this.target = target;
  }

}
