/*
 * A UI-thread step for ZoomStatusTask that labels one of its check boxes, styles it with the
 * task's typeface and 17 sp text, attaches a change listener, and appends it to the task's layout.
 */
package com.cyratia.stracks;

import android.widget.CheckBox;

final class CheckBoxAdderTask implements Runnable {
	final ZoomStatusTask owner;
	final CheckBox checkBox;
	final String label;

	CheckBoxAdderTask(ZoomStatusTask zoomStatusTask, CheckBox checkBox, String label) {
		this.owner = zoomStatusTask;
		this.checkBox = checkBox;
		this.label = label;
	}

	public final void run() {
		this.checkBox.setText(" " + this.label);

		this.checkBox.setTypeface(this.owner.typeface);
		this.checkBox.setTextSize(17.0F);
		this.checkBox.setOnCheckedChangeListener(new CheckChangeListener(1, this));

		// ZoomStatusTask queues this step through runOnUiThread, because the view is added from
		// its background scan.
		this.owner.layout.addView(this.checkBox);
	}
}
