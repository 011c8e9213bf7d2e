package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import java.util.ArrayList;

/**
 * The signals dialog's two spinners. Choosing an event shows its sound in the sound spinner
 * (the heart rate and power events have their own short lists); choosing a sound stores it
 * for the selected event and plays it.
 */
final class SpinnerChangeListener implements AdapterView.OnItemSelectedListener {
	final sTracksConfig config;
	final Spinner otherSpinner;
	final ChoiceAdapter eventAdapter;
	final ChoiceAdapter soundAdapter;
	final ChoiceAdapter ecgAdapter;
	final ChoiceAdapter theetoneAdapter;
	final ArrayList<String> paths;
	final String[] names;

	// on the event spinner: other spinner = the sound spinner
	SpinnerChangeListener(sTracksConfig config, ChoiceAdapter eventAdapter, Spinner sound, ChoiceAdapter soundAdapter,
			ChoiceAdapter ecgAdapter, ChoiceAdapter theetoneAdapter, String[] names) {
		this.config = config;
		this.otherSpinner = sound;
		this.eventAdapter = eventAdapter;
		this.soundAdapter = soundAdapter;
		this.ecgAdapter = ecgAdapter;
		this.theetoneAdapter = theetoneAdapter;
		this.paths = null;
		this.names = names;
	}

	// on the sound spinner: other spinner = the event spinner
	SpinnerChangeListener(sTracksConfig config, Spinner events, ChoiceAdapter ecgAdapter, ChoiceAdapter theetoneAdapter,
			ChoiceAdapter soundAdapter, ArrayList<String> paths, String[] names) {
		this.config = config;
		this.otherSpinner = events;
		this.eventAdapter = null;
		this.soundAdapter = soundAdapter;
		this.ecgAdapter = ecgAdapter;
		this.theetoneAdapter = theetoneAdapter;
		this.paths = paths;
		this.names = names;
	}

	final ChoiceAdapter adapterFor(int event) {
		return (event == 0) ? ecgAdapter : (event == 1) ? theetoneAdapter : soundAdapter;
	}

	final String uriAt(ChoiceAdapter adapter, int position) {
		if (adapter == ecgAdapter) return (position == 0) ? "silent" : "ecg";
		if (adapter == theetoneAdapter) return (position == 0) ? "silent" : "theetone";
		return paths.get(position);
	}

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (eventAdapter != null) {
			// an event: show its sound
			eventAdapter.setSelectedIndex(position);
			ChoiceAdapter adapter = adapterFor(position);
			String uri = config.soundUris[position];
			int index;
			if (adapter != soundAdapter) {
				index = uri.equals("silent") ? 0 : 1;
			}
			else {
				index = ((SpinnerChangeListener) otherSpinner.getOnItemSelectedListener()).paths.indexOf(uri);
				for (int i = 0; index < 0 && i < names.length; i++)
					if (names[i].equals(config.soundNames[position])) index = i;
				if (index < 0) index = 0;
			}
			if (otherSpinner.getAdapter() != adapter)
				otherSpinner.setAdapter(adapter);
			adapter.setSelectedIndex(index);
			otherSpinner.setSelection(index);
			return;
		}

		// a sound: store it for the selected event
		int event = otherSpinner.getSelectedItemPosition();
		ChoiceAdapter adapter = (ChoiceAdapter) parent.getAdapter();
		if (adapter != adapterFor(event))
			return;
		String uri = uriAt(adapter, position);
		if (uri.equals(config.soundUris[event]))
			return;
		adapter.setSelectedIndex(position);
		config.soundUris[event] = uri;
		config.soundNames[event] = adapter.getItem(position);
		((ChoiceAdapter) otherSpinner.getAdapter()).notifyDataSetChanged();
		config.playSoundIndex(event);
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {}
}
