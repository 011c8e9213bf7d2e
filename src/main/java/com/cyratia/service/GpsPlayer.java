/*
 * Holds the replay settings and state shared with GpsPlaybackListener: speed factor, gap cap in
 * milliseconds, reported accuracy, start offset and a stop flag. A running replay is marked by the
 * play file existing. The constructor deletes any leftover file, and stop deletes it and removes
 * the "gps" test provider.
 */
package com.cyratia.service;

import android.content.Context;
import android.location.LocationManager;
import android.os.Handler;
import android.util.Log;

import java.io.File;

import task.BackgroundTask;

public final class GpsPlayer {
  Context context;
  Handler handler;
  LocationManager locationManager;
  File filesDir;
  File playFile;
  float speedFactor;
  long maxGap;
  float accuracy = 5.0f;
  int startOffset = 0;
  boolean stopped = false;
  BackgroundTask timer = null;

  public GpsPlayer(Context context) {
    this.context = context;
    handler = new Handler();
    filesDir = context.getFilesDir();
    playFile = new File(filesDir, "gps_player.trk");
    if (playFile.exists()) {
      log("GPS-Player: delete play file.");
      playFile.delete();
    }
    speedFactor = 1.0f;
    maxGap = 2000;
    locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
  }

  final void stop() {
    // Once stopped, later calls return at once.
    if (stopped)
      return;
    if (!playFile.exists()) {
      log("GPS-Player not running.");
      return;
    }
    playFile.delete();
    stopped = true;
    try {
      locationManager.removeTestProvider("gps");
    } catch (Exception e) {
      Log.v("GpsPlayer", e.toString());
    }
    log("GpsPlayer stopped.");
  }

  final void log(String message) {
    // Messages go through the Handler created in the constructor, so they run on that thread's
    // looper.
    handler.post(new UiRunnable(this, message, 1));
  }
}
