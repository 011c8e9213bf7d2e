/*
 * A WebView whose painting can be switched off through drawingEnabled; while it is false, onDraw
 * skips the page content.
 */
package com.cyratia.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

public class MyWebView extends WebView
{
    public MyWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

	public MyWebView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	boolean drawingEnabled = true;
	
    @Override
    protected final void onDraw(Canvas canvas)
    {
    	if (drawingEnabled)
    		super.onDraw(canvas);
    }
}
