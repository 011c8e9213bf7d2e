/*
 * Handles a cancelled dialog by mode: 0 treats the owner as a BleStateReceiver and finishes its
 * activity, any other value posts UiActionRunnable 9 onto a WebViewActivity's UI thread.
 */
package com.cyratia.activity;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener
{
	public final int mode;
	final Object owner;

	public CancelListener(int i, Object object) 
	{
		this.mode = i;
		this.owner = object;
	}

	@Override
	public void onCancel(DialogInterface dialog) 
	{
		switch (this.mode)
		{
		case 0:
			((BleStateReceiver) this.owner).activity.finish();
			break;
		default:
			((WebViewActivity) this.owner).runOnUiThread(new UiActionRunnable(9, this));
			break;
		}
	}
}
