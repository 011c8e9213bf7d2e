/*
 * Runs a deferred action chosen by kind. Kinds 0 and 1 run the target as a Runnable, and any other
 * kind advances the target progress dialog by one step.
 */
package app.radar;

import app.dialog.ProgressDialogBuilder;

final class DispatchRunnable implements Runnable
{
	public final int kind;
	final Object target;

	@Override
	public final void run() 
	{
		switch (this.kind)
		{
		case 0:
			((Runnable) this.target).run();
			break;
		case 1:
			((Runnable) this.target).run();
			break;
		default:
			((ProgressDialogBuilder) this.target).incrementProgress();
		}
	}

	public DispatchRunnable(final Object target, final int kind)
	{
		this.kind = kind;
		this.target = target;
	}
}
