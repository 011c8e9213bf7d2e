/*
 * Maps a spinner choice to a button action: each spinner has an index into buttonActionCodes, and
 * once the initial selection has passed, the chosen position's id is stored there and tracking
 * resumes.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerItemListener implements AdapterView.OnItemSelectedListener {
    final int index;
    final sTracksConfig config;
    final ChoiceAdapter state;

    SpinnerItemListener(sTracksConfig config, ChoiceAdapter state, int index) {
        this.config = config;
        this.state = state;
        this.index = index;
    }

    @Override
    public final void onItemSelected(final AdapterView<?> adapterView, final View view, final int selectedItemPosition, final long n) {
        // The adapter's selected index is set on every call, including the first one that is
        // ignored.
        this.state.setSelectedIndex(selectedItemPosition);
        final ChoiceAdapter state = this.state;
        // the first call comes from the initial selection and is ignored
        final int previousCount = state.selectionCount++;
        // selectionCount is read before it is increased, so the first call sees 0 and does
        // nothing, and the second sees 1 and applies the choice.
        if (previousCount > 0) {
            // selectedItemPosition indexes buttonIds, so that array needs an entry for every
            // spinner item.
            config.buttonActionCodes[index] = config.buttonIds[selectedItemPosition];
            config.resumeTracking();
        }
    }

    @Override
    public final void onNothingSelected(final AdapterView<?> view) {
    }
}
