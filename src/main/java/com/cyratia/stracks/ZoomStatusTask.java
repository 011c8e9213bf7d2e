/*
 * Background scan of map tile cache coverage for zoom levels 0 to 18 that fills a dialog with one
 * check box per level from the first incomplete one upward. It first finds the lowest level whose
 * tiles are not all cached and, if that level is above 0, posts one summary line for the complete
 * levels below it. For each remaining level it stores the uncached count in values, creates a
 * check box, and queues CheckBoxAdderTask to label it and add it on the UI thread. After a
 * one-second pause it queues DeferredAction 8.
 */
package com.cyratia.stracks;

import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.dialog.DialogFragmentBuilder;
import app.dialog.ProgressDialogBuilder;

import task.BackgroundTask;

final class ZoomStatusTask extends BackgroundTask {
	final sTracksDialog dialog;
	final DialogFragmentBuilder dialogRef;
	final Typeface typeface;
	final LinearLayout layout;
	final long[] values;
	/**
	 * Both arrays are indexed by zoom level, so each needs at least 19 entries; levels below the
	 * first gap keep whatever they already held.
	 */
	final CheckBox[] checkBoxes;
	final TextView textView;
	final ProgressDialogBuilder listener;

	ZoomStatusTask(sTracksConfig config, DialogFragmentBuilder dialogRef, Typeface typeface, LinearLayout layout, long[] values, CheckBox[] checkBoxes, TextView textView, ProgressDialogBuilder listener) {
		this.dialog = config;
		this.dialogRef = dialogRef;
		this.typeface = typeface;
		this.layout = layout;
		this.values = values;
		this.checkBoxes = checkBoxes;
		this.textView = textView;
		this.listener = listener;
	}

	public final void execute() {
		// find the first zoom level whose tiles are not all cached
		int i = 0;
		// The loop stops at the first gap. For example, if levels 0 to 5 are full, i becomes 6 and
		// the summary reads 0-5; if all 19 levels are full, i ends at 19 and no box is created.
		for (; i <= 18; i++) {
			if (this.dialog.mapView.countTiles(0, i) != this.dialog.mapView.countCachedTiles(0, i)) {
				break;
			}
		}
		if (i > 0) {
			String statusText = this.dialog.formatLocalized("Zoom 0-%d: complete", i - 1);
			this.dialog.runOnUiThread(new UiUpdateRunnable(this, statusText, 5));
		}
		for (int j = i; j <= 18; j++) {
			long tileTotal = this.dialog.mapView.countTiles(j, j);
			long cachedTotal = this.dialog.mapView.countCachedTiles(j, j);
			// This is the uncached count for level j; for example, 64 tiles with 40 cached gives
			// 24.
			this.values[j] = (tileTotal - cachedTotal);
			// The extra space depends on the first incomplete level i rather than on j, so every
			// label in one scan gets the same padding.
			String alignment = i <= 10 ? "" : " ";
			String labelText = this.dialog.formatLocalized("Zoom  %s%2d: %d", alignment, j, this.values[j]);
			CheckBox checkBox = this.dialogRef.createCheckBox();
			this.checkBoxes[j] = checkBox;
			this.dialog.runOnUiThread(new CheckBoxAdderTask(this, checkBox, labelText));
		}
		try {
			// An interrupt only ends the pause early, and the final step still runs.
			Thread.sleep(1000L);
		} catch (InterruptedException ignored) {
		}
		this.dialog.runOnUiThread(new DeferredAction(8, this));
	}
}
