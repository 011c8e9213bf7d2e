/*
 * A horizontal scroll view that only scrolls after setEnabled(true). While the flag is false, it
 * neither intercepts nor handles touches, so they reach its children or pass on to the parent.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView
{
    boolean scrollEnabled = false;

    public MyScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollbarFadingEnabled(false);
    }

	public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
		setVerticalScrollBarEnabled(false);
		setHorizontalScrollBarEnabled(false);
		setScrollbarFadingEnabled(false);
	}

	@Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (scrollEnabled)
            return super.onInterceptTouchEvent(ev);
        else return false;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev)
    {
        if (scrollEnabled)
            return super.onTouchEvent(ev);
        else return false;
    }

	/**
	 * Reports the scroll flag rather than the view state; setEnabled never calls the superclass,
	 * so the view itself stays enabled.
	 */
	@Override
	public final boolean isEnabled()
	{
	    return scrollEnabled;
	}

	@Override
	public final void setEnabled(boolean enabled)
	{
		scrollEnabled = enabled;
		setHorizontalScrollBarEnabled(enabled);
	}
 
}
