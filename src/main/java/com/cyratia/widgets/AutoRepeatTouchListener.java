/*
 * Starts the repeat cycle on press and stops it on lift or cancel.
 */
package com.cyratia.widgets;

import android.view.MotionEvent;
import android.view.View;

final class AutoRepeatTouchListener implements View.OnTouchListener
{
	final AutoRepeatButton button;
	
	AutoRepeatTouchListener(AutoRepeatButton button)
	{
		this.button = button;
	}
	
	public final boolean onTouch(View view, MotionEvent motionEvent)
	{
		switch (motionEvent.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Removing any pending task first keeps a second press from leaving two repeat chains
			// running.
			button.removeCallbacks(button.repeatTask);
			button.pressed = true;
			button.performClick();
			button.postDelayed(button.repeatTask, button.initialDelay);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			button.removeCallbacks(button.repeatTask);
			button.pressed = false;
			break;
		}
		// Returning false lets the Button handle the touch as well.
		return false;
	}
}
