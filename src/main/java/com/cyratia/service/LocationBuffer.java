/*
 * Fixed array of 32 location slots, a fill count, and a mean altitude that starts at -9999.
 */
package com.cyratia.service;

import android.location.Location;

public final class LocationBuffer
{
  int       count;
  Location  locations[] = new Location[32];

  float     meanAltitude = -9999.0f;
}
