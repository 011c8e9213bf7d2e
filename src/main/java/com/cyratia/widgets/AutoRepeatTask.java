/*
 * Clicks the button, then reposts itself after repeatInterval, so clicks go on until the touch
 * listener removes it.
 */
package com.cyratia.widgets;

final class AutoRepeatTask implements Runnable
{
	final AutoRepeatButton button;
	
	AutoRepeatTask(AutoRepeatButton button)
	{
		this.button = button;
	}
	
	public final void run()
	{
		button.performClick();
		button.postDelayed(button.repeatTask, button.repeatInterval);
	}
}
