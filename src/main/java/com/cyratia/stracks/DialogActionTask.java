/*
 * Runnable built for an ActionTask that acts on the progress dialog of the owning
 * DialogClickAction: code 0 shows it normally and adds the zoom control as content, and any other
 * code dismisses it.
 */
package com.cyratia.stracks;

final class DialogActionTask implements Runnable {
	public final int actionCode;
	final ActionTask owner;

	public DialogActionTask(ActionTask actionTask, int actionCode) {
		this.actionCode = actionCode;
		this.owner = actionTask;
	}

	/**
	 * owner.target must be a DialogClickAction, otherwise every cast here throws
	 * ClassCastException.
	 */
	public final void run() {
		switch (this.actionCode) {
			case 0:
				((DialogClickAction) owner.target).owner.progressDialog.displayDialogNormal();
				((DialogClickAction) owner.target).owner.progressDialog.addContentView(((DialogClickAction) owner.target).owner.zoomControl);
				return;
			default:
				((DialogClickAction) owner.target).owner.progressDialog.dismiss();
				return;
		}
	}
}
