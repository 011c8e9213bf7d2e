/*
 * Converts a FIT file into a track file by receiving the reader's callbacks: onStart opens a
 * TrackWriter and writes the header, onPoint appends each location with running distance and
 * climb, onPause closes the writer and either deletes the file or saves a note, and onFinish adds
 * a lap marker. onStart must run before onPoint or onPause, since only it creates writer. Progress
 * goes to the screen through runnables posted to uiHandler.
 */
package com.cyratia.activity;

import android.location.Location;
import android.os.Build;
import android.widget.ProgressBar;

import fit.FitFileReader;
import fit.TrackPoint;
import fit.TrackReader;
import fit.TrackWriter;

import java.io.File;

final class FitTrackImporter extends FitFileReader {

  final TrackListActivity activity;

  double distance;
  double climb;
  double lastAltitude;
  Location lastLocation;

  TrackWriter writer;
  final File  file;
  final ProgressBar progressBar;
  final int   totalBytes;
  float lastProgress;
  
  FitTrackImporter(TrackListActivity activity, String fileName, File file, ProgressBar progressBar, int totalBytes) {
    super(fileName);
    distance = 0.0;
    climb = 0.0;
    lastAltitude = 0.0;
    lastLocation = null;
    lastProgress = 0.0f;
    this.activity = activity;
    this.file = file;
    this.progressBar = progressBar;
    this.totalBytes = totalBytes;
  }
  
  @Override
  public final void onStart(String date) {
    writer = new TrackWriter(file);
    String userName = Build.MODEL;
    // The header takes the first 10 characters of the start date, and the device model as user
    // name.
    writer.writeHeader(date.substring(0, 10), userName, null);
  }

  
  @Override
  public final void onPause() {
    activity.uiHandler.post(new UiActionRunnable(0, this));
    
    // close() returns the point count; an empty track is logged and its file deleted, otherwise a
    // StatusForwardTask saves a note holding the text of trackLabels1 before its first "@", or the
    // whole label if it has none.
    int pointCount = writer.close();
    if ( pointCount == 0 ) {
      activity.log("trk_writer.finish_track == 0");
      file.delete();
    } else {
      TrackReader fileState = new StatusForwardTask(this, file, 0);
      int pos = activity.trackLabels1.indexOf("@");
      if ( pos == -1 ) {
        pos = activity.trackLabels1.length();
      }
      String site  = activity.trackLabels1.substring(0, pos);
      fileState.saveNote(site);
    }
  }

  @Override
  public final void onPoint(int size, Location location, int time, int distance2) {
    if ( progressBar != null ) {
      // Progress is size times 0.025 and is posted only after it grows by more than 1 since the
      // last post: size 2000 gives 50, and the next post needs more than 51.
      float progress = size * 0.025f;
      if ( progress > lastProgress + 1.0f ) {
        activity.uiHandler.post(new ProgressUpdater2(this, progress));
        lastProgress = progress;
      }
    }
    double newAltitude = location.getAltitude();
    if ( lastLocation == null ) {
      lastAltitude = newAltitude;
    } else {
      distance += location.distanceTo(lastLocation);
      // Climb uses a 3 m dead band against the last kept altitude: 100 then 102 is ignored, 104
      // adds 4 and becomes the reference; drops of more than 3 m move the reference without
      // adding.
      double delta = newAltitude - lastAltitude;
      if ( Math.abs(delta) > 3.0 ) {
        if ( delta > 0.0 ) {
          climb += delta;
        }
        lastAltitude = newAltitude;
      }
    }
    TrackPoint point = new TrackPoint(location, distance, climb, time, distance2, 0, 0);
    writer.writeRecord(point);
    lastLocation = location;
  }


  @Override
  public final void onFinish() {
    // writer is only set by onStart, so the null check covers a finish that had no start.
    if ( writer != null ) {
      writer.writeLapMarker();
    }
  }
}
