/*
 * Applies each spinner choice at once while the language dialog is open.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

/** The language dialog's spinner: the labels change at once (Cancel restores the previous language). */
final class LanguageSelectListener implements AdapterView.OnItemSelectedListener {
	final sTracksConfig config;
	final ChoiceAdapter adapter;
	final String[] languages;

	LanguageSelectListener(sTracksConfig config, ChoiceAdapter adapter, String[] languages) {
		this.config = config;
		this.adapter = adapter;
		this.languages = languages;
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		adapter.setSelectedIndex(position);
		// position indexes languages directly, so the array must be in the adapter's order.
		config.applyLanguage(languages[position]);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
}
