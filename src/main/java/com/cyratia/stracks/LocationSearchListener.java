package com.cyratia.stracks;

import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.widget.EditText;

import java.io.IOException;
import java.util.List;

/** OK of the map's search dialog: looks the name and place up on a thread of its own and moves the map there. */
final class LocationSearchListener implements DialogInterface.OnClickListener, Runnable {
	final sTracksLayout layout;
	final EditText name;
	final EditText place;
	final Geocoder geocoder;
	final int maxResults;
	String query;

	LocationSearchListener(sTracksLayout layout, EditText name, EditText place, Geocoder geocoder, int maxResults) {
		this.layout = layout;
		this.name = name;
		this.place = place;
		this.geocoder = geocoder;
		this.maxResults = maxResults;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		query = name.getText().toString().trim() + ", " + place.getText().toString().trim();
		new Thread(this).start();   // the lookup waits on the network: not on the UI thread
	}

	@Override
	public final void run() {
		List<Address> found;
		try {
			found = geocoder.getFromLocationName(query, maxResults);
		}
		catch (IOException e) {
			layout.showMessage(e.toString());
			return;
		}
		if (found == null || found.isEmpty()) {
			layout.showMessage(query + ": ?");
			return;
		}
		final Address address = found.get(0);
		layout.showMessage(query);
		layout.uiHandler.post(new Runnable() {
			public void run() {
				layout.mapView.animateTo(address.getLatitude(), address.getLongitude(), 14, 0.0f);
			}
		});
	}
}
