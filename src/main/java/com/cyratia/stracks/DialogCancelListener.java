/*
 * Reacts to a dialog cancel in one of two ways, chosen by kind.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.os.CountDownTimer;

import app.dialog.DialogFragmentBuilder;

final class DialogCancelListener implements DialogInterface.OnCancelListener
{
	public final int kind;
	final Object owner;
	final Object target;

	@Override
	public void onCancel(DialogInterface dialogInterface)
	{
		switch (kind)
		{
		// Kind 0 starts ActionTask 1 and dismisses the builder held in target.
		case 0:
			new ActionTask(1, this).start();
			((DialogFragmentBuilder) target).dismiss();
			break;

		// Any other kind needs a CountDownTimer in target and an sTracksDialog in owner; it stops
		// the timer and resets the interaction time to now.
		default:
			((CountDownTimer) target).cancel();
			((sTracksDialog) owner).lastInteractionTime = System.currentTimeMillis();
		}
	}

	public DialogCancelListener(Object dialog, Object builder, int type)
	{
		kind = type;
		owner = dialog;
		target = builder;
	}
}
