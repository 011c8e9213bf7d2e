/*
 * The title follows the bar while it is dragged, and the map zoom changes only when the finger is
 * lifted.
 */
package com.cyratia.stracks;

import android.widget.SeekBar;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;

/** The map's zoom dialog: the seek bar runs in tenths of a zoom level. */
final class SeekBarProgressListener implements SeekBar.OnSeekBarChangeListener {
	public final int mode;
	final sTracksLayout layout;
	final DialogFragmentBuilder dialog;
	final TextView title;

	SeekBarProgressListener(sTracksLayout layout, DialogFragmentBuilder dialog, TextView title, int mode) {
		this.mode = mode;
		this.layout = layout;
		this.dialog = dialog;
		this.title = title;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Integer division drops the tenths, so progress 137 shows Zoom Level 13.
		title.setText(layout.formatLocalized("Zoom Level  %d", progress / 10));
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The same division applies here. postInvalidate asks for a redraw and may be called from
		// any thread.
		layout.mapView.setZoom(seekBar.getProgress() / 10);
		layout.mapView.postInvalidate();
	}
}
