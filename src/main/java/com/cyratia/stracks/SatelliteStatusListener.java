/*
 * Logs GPS start, stop and first-fix events, and on each satellite-status event rebuilds the
 * host's per-satellite arrays from the current GpsStatus. Kept satellites are packed into slots
 * from 0 upward, and satelliteCount tells readers how many slots hold data from the latest pass.
 */
package com.cyratia.stracks;

import android.location.GpsSatellite;
import android.location.GpsStatus;

import java.util.Iterator;

final class SatelliteStatusListener implements GpsStatus.Listener {

		final sTracksInit host;

		SatelliteStatusListener(sTracksActivity host) {
			super();
			this.host = host;
		}

		@Override
		public final void onGpsStatusChanged(int eventType) {
			switch (eventType) {
			case GpsStatus.GPS_EVENT_STARTED:
				host.logMessage("GPS_EVENT: started");
				break;
			case GpsStatus.GPS_EVENT_STOPPED:
				host.logMessage("GPS_EVENT: stopped");
				break;
			case GpsStatus.GPS_EVENT_FIRST_FIX:
				host.logMessage("GPS_EVENT: first fix");
				break;
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				GpsStatus status = host.locationManager.getGpsStatus(null);
				status.getMaxSatellites();
				status.getTimeToFirstFix();
				Iterable<GpsSatellite> sats = status.getSatellites();
				Iterator<GpsSatellite> satI = sats.iterator();

				// Counts are reset before the loop, but slots at or past the new satelliteCount
				// keep values from earlier events.
				host.satelliteCount = 0;
				host.satellitesUsed = 0;
				int[] power = host.satelliteTypes;

				int i = 0;
				while (satI.hasNext()) {
					GpsSatellite gpsSatellite = satI.next();
					// A satellite with SNR below 1.4 takes no slot and is not counted as used; for
					// example, an SNR of 1.0 leaves i unchanged.
					if (gpsSatellite.getSnr() < 1.4f) {
						continue;
					}
					if (gpsSatellite.usedInFix()) {
						host.satellitesUsed += 1;
					}
					// code derived from the PRN range
					if (gpsSatellite.getPrn() <= 32) {
						// For example, PRN 20 stores 1, PRN 70 stores 3 and PRN 120 stores 5.
						power[i] = 1;
                    } else if (gpsSatellite.getPrn() <= 96) {
						power[i] = 3;
					} else {
						power[i] = 5;
					}
					host.speedHistory[i] = gpsSatellite.getSnr();
					host.satelliteBins[i] = gpsSatellite.getPrn();
					host.distanceHistory[i] = gpsSatellite.getAzimuth();
					host.altitudeHistory[i] = gpsSatellite.getElevation();
					host.pageEnabledHistory[i] = gpsSatellite.usedInFix();
					host.almanacHistory[i] = gpsSatellite.hasAlmanac();
					host.ephemerisHistory[i] = gpsSatellite.hasEphemeris();
					i++;
					// Caps the pass at maxSatellites entries, and any further satellites are
					// ignored.
					if (i == host.maxSatellites) {
						break;
					}
				}
				host.satelliteCount = i;
				break;
			}
		}
	}
