/*
 * Cancel handler with two modes: code 0 only dismisses the cancelled dialog, and any other code
 * cancels the dialog's permissionHelper.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

final class DialogCancelListener4 implements DialogInterface.OnCancelListener {
	public final int actionCode;
	final sTracksDialog dialog;

	public DialogCancelListener4(sTracksDialog dialog, int actionCode) {
		this.actionCode = actionCode;
		this.dialog = dialog;
	}

	public final void onCancel(DialogInterface dialogInterface) {
		switch (this.actionCode) {
			case 0:
				dialogInterface.dismiss();
				return;
			default:
				// This path never calls dismiss on the DialogInterface itself.
				dialog.permissionHelper.cancel();
				return;
		}
	}
}
