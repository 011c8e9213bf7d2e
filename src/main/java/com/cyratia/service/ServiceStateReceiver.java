/*
 * Handles broadcasts for a service, choosing a branch by the mode given at construction: battery,
 * connectivity or tracking updates. The connectivity branch compares the active network's Wi-Fi
 * and cellular transports with flags on a DataService, reports changes and derives trackingActive.
 * The tracking branch copies track statistics into a ProviderService, computes speed and buzzes
 * the watch as climb or distance crosses each step.
 */
package com.cyratia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;

final class ServiceStateReceiver extends BroadcastReceiver {

  final Service service;
  public final int mode;

  /**
   * Mode 0 means battery, 1 means connectivity, and any other value means tracking; the branches
   * cast the service, so it must be a DataService for 1 and a ProviderService otherwise.
   */
  public ServiceStateReceiver(final Service service, final int i) {
    mode = i;
    this.service = service;
  }
  @Override
  public final void onReceive(final Context context, final Intent intent) {
    switch (mode) {
      case 0:
      // battery level and scale are read but not used
      int i = intent.getIntExtra("level", -1), j = intent.getIntExtra("scale", -1);
      return;
      case 1:
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      boolean wifi = false, cell = false;
      // From Android Q the active network's capabilities are used, older versions read the
      // NetworkInfo type; a null network or capabilities leaves both flags false.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        Network n = cm.getActiveNetwork();
        if (n != null) {
          NetworkCapabilities nc = cm.getNetworkCapabilities(n);
          if (nc != null) {
            wifi = nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            cell = nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
          }
        }
      } else {
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null) {
          wifi = ni.getType() == ConnectivityManager.TYPE_WIFI;
          cell = ni.getType() == ConnectivityManager.TYPE_MOBILE;
        }
      }
      // A message goes out only when a flag flips, so repeated broadcasts with an unchanged state
      // stay silent.
      if (wifi != ((DataService) service).wifiAvailable) {
        String s = wifi ? "available" : "unavailable";
        ((DataService) service).wifiAvailable = wifi;
        ((DataService) service).sendDeviceMessage("network", "", s, "wifi");
      }
      if (cell != ((DataService) service).mobileAvailable) {
        String s = cell ? "available" : "unavailable";
        ((DataService) service).mobileAvailable = cell;
        ((DataService) service).sendDeviceMessage("network", "", s, "mobile");
      }
      ((DataService) service).trackingActive = (((DataService) service).wifiAvailable || ((DataService) service).mobileAvailable);
      return;
      default:
      // Any other action is ignored and leaves the stored track values as they were.
      if (!intent.getAction().equals("STRACKS_UPDATE_PROVIDER")) return;

      ((ProviderService) service).trackState = intent.getStringExtra("state");
      ((ProviderService) service).trackName  = intent.getStringExtra("name");

      ((ProviderService) service).elapsedMillis = intent.getLongExtra("time", 0);
      ((ProviderService) service).pausedMillis  = intent.getLongExtra("break", 0);
      ((ProviderService) service).distance      = (float) intent.getDoubleExtra("dist", 0);
      intent.getDoubleExtra("alt", 0);
      ((ProviderService) service).elevationGain = (int) intent.getDoubleExtra("asc", 0);
      ((ProviderService) service).heartRate     = intent.getIntExtra("hrt", 0);
      ((ProviderService) service).maxHeartRate  = intent.getIntExtra("hrtmax", 0);
      intent.getIntExtra("pwr", 0);

      // Speed is 3600 times distance over elapsedMillis: 1000 over 360000 gives 10, and zero
      // elapsed time yields 0 instead of a division by zero.
      intent.getFloatExtra("spd", 0);
      ((ProviderService) service).speed = ((ProviderService) service).elapsedMillis > 0 ? 3600.0f * ((ProviderService) service).distance / ((ProviderService) service).elapsedMillis : 0.0f;

      ((ProviderService) service).courseTarget    = intent.getDoubleExtra("crs_dst", -1);
      intent.getDoubleExtra("crs_asc", 0);
      ((ProviderService) service).courseDistance = intent.getDoubleExtra("crs_closest_dst", 0);
      ((ProviderService) service).onCourse        = intent.getBooleanExtra("crs_on_track", true);

      // The loop raises mode by threshold until it covers elevationGain, so a single vibration is
      // sent however many steps were crossed: gain 250, mode 0 and threshold 100 end with mode 200
      // and one buzz.
      if (((ProviderService) service).elevationGain > ((ProviderService) service).mode + ((ProviderService) service).threshold) {
        while (((ProviderService) service).elevationGain > ((ProviderService) service).mode + ((ProviderService) service).threshold) ((ProviderService) service).mode += ((ProviderService) service).threshold;
        ((ProviderService) service).sendToWatch("vibrate 150 100 150");
      }
      // Distance uses the same stepping with state and timeout, with a longer pattern.
      if (((ProviderService) service).distance > ((ProviderService) service).state + ((ProviderService) service).timeout) {
        while (((ProviderService) service).distance > ((ProviderService) service).state + ((ProviderService) service).timeout) ((ProviderService) service).state += ((ProviderService) service).timeout;
        ((ProviderService) service).sendToWatch("vibrate 150 100 150 100 150");
      }
      return;
    }
  }
}
