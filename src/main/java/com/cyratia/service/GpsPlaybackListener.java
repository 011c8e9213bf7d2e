/*
 * Reads a recorded track and replays each point as a live fix on the "gps" test provider of its
 * GpsPlayer. It sleeps between points to recreate the recorded timing, scaled by the player's
 * speedFactor. The player's startOffset, maxGap, accuracy and stopped flag steer the replay, and
 * reaching the end of the track stops the player.
 */
package com.cyratia.service;

import android.location.Location;
import android.os.SystemClock;
import android.util.Log;

import fit.TrackReader;

import java.io.File;

import task.BackgroundTask;

final class GpsPlaybackListener extends TrackReader {
  final GpsPlayer player;
  long lastTime = 0;

  GpsPlaybackListener(GpsPlayer player, File path) {
    super(path);
    this.player = player;
  }

  @Override
  public final void onError(String error) {
    player.log("Error: " + error);
  }

  @Override
  public final boolean acceptPoint(Location location,
    double offsetSeconds,
    double speed,
    double distance,
    int type,
    int heart,
    int cadence,
    int power) {
    // Points before the start offset are accepted without being replayed; once the player is
    // stopped, false is returned.
    if (offsetSeconds < player.startOffset)
      return true;
    if (player.stopped)
      return false;
    long timestamp = location.getTime();
    double longitude = location.getLongitude();
    double latitude = location.getLatitude();
    double altitude = location.getAltitude();
    Math.pow(1.0 - location.getAltitude() * 0.0065 / 288.15, 5.225);

    float accuracy = player.accuracy;
    if (lastTime != 0) {
      // Example: points 1010 ms apart with speedFactor 2 sleep 500 ms; a 60 s gap with maxGap 2000
      // sleeps 1000 ms.
      long diff = timestamp - lastTime - 10;
      if (player.maxGap > 0 && diff > player.maxGap)
        diff = player.maxGap;
      if (diff > 0) {
        BackgroundTask timer = player.timer;
        int delay = (int) ((float) diff / player.speedFactor + 0.5f);
        timer.getClass();
        try {
          Thread.sleep(delay);
        } catch (InterruptedException ignored) {
        }
      }
    }
    float velocity = (float) speed * player.speedFactor;

    // The fix carries the current wall-clock and elapsed-realtime times, not the recorded
    // timestamp, which only drives the pacing.
    long currentTimeMillis = System.currentTimeMillis();
    Location replayed = new Location("gps");
    replayed.setTime(currentTimeMillis);
    replayed.setLongitude(longitude);
    replayed.setLatitude(latitude);
    replayed.setAltitude(altitude);
    replayed.setAccuracy(accuracy);
    replayed.setSpeed(velocity);
    replayed.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    try {
      player.locationManager.setTestProviderLocation("gps", replayed);
    } catch (Exception error) {
      Log.v("GpsPlayer", error.toString());
    }
    lastTime = timestamp;
    return true;
  }

  @Override
  public final void onEnd() {
    player.stop();
  }
}
