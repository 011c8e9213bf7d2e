/*
 * Background task that reverse-geocodes one latitude and longitude pair with the platform
 * Geocoder, asking for at most one result. It posts the first address to the dialog's UI handler
 * as UiUpdateRunnable code 4, together with the view it was given.
 */
package com.cyratia.stracks;

import android.location.Address;
import android.location.Geocoder;
import android.widget.TextView;

import java.util.List;

import task.BackgroundTask;

final class GeocodeTask extends BackgroundTask {
	final sTracksDialog dialog;
	final double latitude;
	final double longitude;
	final TextView addressView;

	GeocodeTask(sTracksDialog dialog, double latitude, double longitude, TextView addressView) {
		this.dialog = dialog;
		this.latitude = latitude;
		this.longitude = longitude;
		this.addressView = addressView;
	}

	public final void execute() {
		Geocoder geocoder = new Geocoder(this.dialog.activityRef);
		try {
			List<Address> addresses = geocoder.getFromLocation(this.latitude,
					this.longitude, 1);
			// An empty result list, or any exception such as a failed lookup, posts nothing, so
			// this task leaves the view untouched.
			if (addresses.size() > 0) {
				Address address = addresses.get(0);
				this.dialog.uiHandler.post(new UiUpdateRunnable(this, address, 4));
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
