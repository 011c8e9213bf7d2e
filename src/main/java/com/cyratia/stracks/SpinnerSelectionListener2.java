/*
 * Spinner listener that stores the selected option string as the config's mapTileSource.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener2 implements AdapterView.OnItemSelectedListener {
	final sTracksConfig config;
	final String[] options;

	SpinnerSelectionListener2(sTracksConfig config, String[] options) {
		this.config = config;
		this.options = options;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// position indexes options directly, so options must line up with the spinner's items.
		this.config.mapTileSource = this.options[position];
	}

	/**
	 * When nothing is selected, the last stored source is kept.
	 */
	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
