/*
 * Holds a name, a label and a timestamp so that a call to showTimedMessage on the dialog can be
 * queued and run later.
 */
package com.cyratia.stracks;

final class DeferredCallTask implements Runnable {
	final sTracksDialog dialog;
	final String name;
	final String label;
	final long timestamp;

	DeferredCallTask(sTracksDialog dialog, String name, String label, long timestamp) {
		this.dialog = dialog;
		this.name = name;
		this.label = label;
		this.timestamp = timestamp;
	}

	public final void run() {
		// The arguments are passed as timestamp, name, label, which differs from the constructor's
		// order.
		this.dialog.showTimedMessage(this.timestamp, this.name, this.label);
	}
}
