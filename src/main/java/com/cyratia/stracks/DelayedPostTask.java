/*
 * Background task for a double tap. It waits 100 ms, then posts DeferredAction 11 carrying this
 * task and its tap point to the layout's UI handler.
 */
package com.cyratia.stracks;

import task.BackgroundTask;

final class DelayedPostTask extends BackgroundTask
{
    final int pointX;
    final int pointY;
    final MapGestureListener owner;

    @Override
	public void execute()
    {
        try { Thread.sleep(100); }
        catch (InterruptedException e) {}

        owner.layout.uiHandler.post(new DeferredAction(11, this));
    }

    DelayedPostTask(MapGestureListener listener, int x1, int y1)
    {
        owner = listener;
        pointX = x1;
        pointY = y1;
    }
}
