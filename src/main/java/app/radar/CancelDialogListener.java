/*
 * When the progress dialog is canceled, resets the map's radar frame to zero, refreshes its status
 * and dismisses the dialog builder it was given.
 */
package app.radar;

import android.content.DialogInterface;

import app.dialog.ProgressDialogBuilder;

final class CancelDialogListener implements DialogInterface.OnCancelListener
{
	final MapView map;
	final ProgressDialogBuilder dialog;

	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		this.map.radarFrame = 0;
		this.map.updateStatus();
		this.dialog.dismiss();
	}

	CancelDialogListener(final MapView map, final ProgressDialogBuilder dialog)
	{
		this.map = map;
		this.dialog = dialog;
	}
}
