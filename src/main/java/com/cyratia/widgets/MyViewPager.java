/*
 * A ViewPager whose swiping can be switched off, which saves no page state, and which records the
 * scroll offset in pixels and forwards height changes to a ResultHandler.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.AbsSavedState;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;
import strava.ResultHandler;

public class MyViewPager extends ViewPager
{
	boolean swipeEnabled = true;
	
    public MyViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (swipeEnabled)
            return super.onInterceptTouchEvent(ev);
        else return false;
    }
    
    @Override
    public final Parcelable onSaveInstanceState()
    {
        // The superclass still runs, but empty state is returned, so the pager does not restore
        // its page after recreation.
        super.onSaveInstanceState();
        return AbsSavedState.EMPTY_STATE;
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev)
    {
        if (swipeEnabled)
            return super.onTouchEvent(ev);
        else return false;
    }
    
    @Override
	public final boolean isEnabled()
    {
        // Mirrors the swipe flag; the view itself stays enabled.
        return swipeEnabled;
    }
    
    @Override
	public final void setEnabled(boolean enabled)
    {
        swipeEnabled = enabled;
    }
    
    /**
     * Pixel offset from the last scroll frame, updated on every onPageScrolled call.
     */
    public int offsetPixels;

    @Override
    protected final void onPageScrolled(int position, float offset, int offsetPixels)
    {
    	this.offsetPixels = offsetPixels;
    	super.onPageScrolled(position, offset, offsetPixels);
    }
    
    ResultHandler sizeListener;
    
    public final void setSizeListener(ResultHandler listener)
    {
    	this.sizeListener = listener;
    }
    
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh)
    {
    	super.onSizeChanged(w, h, oldw, oldh);
    	// Fires on any size change, even a width-only one, passing the new and old heights.
    	if (sizeListener != null) sizeListener.onHeightChanged(h, oldh);
    }
}
