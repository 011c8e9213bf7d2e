/*
 * Waits 750 ms on its own thread and then posts a UiActionRunnable to the UI thread of the
 * activity behind a ButtonTouchListener. Mode 0 posts action 5 through the WayPointListActivity's
 * uiHandler, and any other mode posts action 8 through a WebViewActivity's handler.
 */
package com.cyratia.activity;

import android.view.View;

final class DelayedTouchThread extends Thread
{
    public final int mode;
    final View.OnTouchListener listener;
    final View view;

    public DelayedTouchThread(View.OnTouchListener listener, View view, int key)
    {
        mode = key;
        this.listener = listener;
        this.view = view;
    }
    
    @Override
    public void run()
    {
        switch(mode)
        {
        case 0:
            // An interrupted sleep is swallowed, so the post still happens, only sooner.
            try {
                Thread.sleep(750);
            } catch (Exception e) {
            }
            ((WayPointListActivity) ((ButtonTouchListener) this.listener).activity).uiHandler.post(new UiActionRunnable(5, this));
            break;
        default:
	        try {
	            Thread.sleep(750);
	        } catch (Exception e) {
	        }
	        ((WebViewActivity) ((ButtonTouchListener) this.listener).activity).handler.post(new UiActionRunnable(8, this));
        	break;
        }
    }
}
