/*
 * A Button that keeps clicking while held. Each constructor installs an AutoRepeatTouchListener,
 * which clicks on press and posts repeatTask, and the task then clicks again every repeatInterval
 * until release.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class AutoRepeatButton extends Button
{
	public AutoRepeatButton(Context paramContext)
	{
		super(paramContext);
		setOnTouchListener(new AutoRepeatTouchListener(this));
	}
	
	public AutoRepeatButton(Context paramContext, AttributeSet paramAttributeSet)
	{
		super(paramContext, paramAttributeSet);
		setOnTouchListener(new AutoRepeatTouchListener(this));
	}
	
	public AutoRepeatButton(Context paramContext, AttributeSet paramAttributeSet, int paramInt)
	{
		super(paramContext, paramAttributeSet, paramInt);
		setOnTouchListener(new AutoRepeatTouchListener(this));
	}
	
	long initialDelay = 500;	// delay before starting to repeat
	long repeatInterval = 120;	// delay between repeats
	
	boolean pressed = true;
	
	Runnable repeatTask = new AutoRepeatTask(this);
	
	@Override
	public final boolean performClick()
	{
		// On lift the listener has already cleared pressed, so the Button's own click on release
		// is swallowed instead of adding one more step.
		if (!pressed)
			return true;
		else
			return super.performClick();
	}
	
}
