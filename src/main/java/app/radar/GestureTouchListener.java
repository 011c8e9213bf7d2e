package app.radar;

import android.view.MotionEvent;
import android.view.View;

import java.util.Timer;

/**
 * Subclasses receive single tap, double tap, long press and two-finger rotation; the single tap
 * and long press callbacks run on java.util.Timer threads, not the UI thread.
 */
public abstract class GestureTouchListener implements View.OnTouchListener
{
	int primaryPointerId = -1;
	int secondaryPointerId = -1;
	Timer longPressTimer;	// to detect long press
	Timer tapTimer;			// delays single tap, canceled by a double tap
	float downX;
	float downY;
	int savedState;
	long lastTapTime;
	float lastTapX;
	float lastTapY;
	boolean rotating;

	/*
	 * Touch handling for taps, double taps, long press and two-finger rotation
	 */
	@Override
	public final boolean onTouch(final View v, final MotionEvent ev)
	{
		final int action = ev.getActionMasked();
		final int pointerIndex = ev.getActionIndex();
		final int pointers = ev.getPointerCount();
		final long now = ev.getEventTime();
		boolean eventHandled = false;
		
		/*
		 * Cancel long press event, if it is >= 2 pointers, or moved up/away
		 */
		if (this.longPressTimer != null)
		{
			// Only an up or a second finger cancels the long press here; moving more than 25 px
			// cancels it in the move branch.
			if (action == MotionEvent.ACTION_UP || pointers > 1)
			{
				this.longPressTimer.cancel();
				this.longPressTimer = null;
			}
		}

		/*
		 * Check action:
		 * 0 - down
		 * 2 - move
		 * 1 - up
		 * 5 - second finger down (for rotation)
		 */
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			resetGesture();
			this.primaryPointerId = ev.getPointerId(pointerIndex);
			this.downX = ev.getX(pointerIndex);
			this.downY = ev.getY(pointerIndex);
			
			/*
			 * Save current state, compared again when the long press timer fires
			 */
			this.savedState = this.getState();
			
			/*
			 * Start long press timer
			 */
			this.longPressTimer = new Timer();
			final TouchTimerTask longPressTimerTask = new TouchTimerTask(this, 0);
			// The long press fires after 750 ms unless the finger lifts, a second finger lands or
			// the pointer moves more than 25 px.
			this.longPressTimer.schedule(longPressTimerTask, 750);
			
			/*
			 * Is this a double tap?
			 * 
			 * Detect double tap for down-up-down sequence,
			 * compare distance from last tap
			 */
			final double tapDist = Math.hypot(this.downX - this.lastTapX, this.downY - this.lastTapY);

			// A down within 300 ms of the previous recorded down is the second tap of a double
			// tap.
			if (now - this.lastTapTime < 300)
			{
				/*
				 * Double tap detected
				 * Cancel single tap timer and double tap tracking
				 */
				if (this.tapTimer != null)
				{
					this.tapTimer.cancel();
					this.tapTimer = null;
				}
				// A zero time makes a third quick down start a new pair, and makes the following
				// up schedule no single tap. The double tap reports the first tap's position.
				this.lastTapTime = 0L;
				
				/*
				 * Call double-tap event, only if tap was reasonably close
				 */
				if (tapDist < 50)
					this.onDoubleTap((int)(this.lastTapX), (int)(this.lastTapY));
			}
			else
			{
				/*
				 * Track from this tap, for detecting double tap
				 */
				this.lastTapTime = now;
				this.lastTapX = this.downX;
				this.lastTapY = this.downY;
			}
	
			break;
			
		case MotionEvent.ACTION_MOVE:
		
			/*
			 * For single pointer gesture, has the user moved enough for canceling
			 * long press timer and single tap timer?
			 */
			if (pointers == 1 && (this.longPressTimer != null || this.tapTimer != null))
			{
				final float xx = ev.getX(pointerIndex);
				final float yy = ev.getY(pointerIndex);
				double diff = Math.hypot(xx - this.downX, yy - this.downY);

				// 25 px of drift turns the gesture into a drag, so neither long press nor single
				// tap may fire.
				if (diff > 25.0)
				{
					if (this.longPressTimer != null)
						this.longPressTimer.cancel();
					this.longPressTimer = null;
					
					if (this.tapTimer != null)
						this.tapTimer.cancel();
					this.tapTimer = null;
				}
			}
			
			/*
			 * Handle rotation
			 */
			if (this.rotating)
			{
				eventHandled = true;
				
				// While rotating, events stay consumed even with one finger left, but no rotation
				// is reported.
				if (pointers < 2)
					break;
				
				/*
				 * Locate pointers, and verify both are still on the screen
				 */
	            int pid1 = ev.findPointerIndex(this.primaryPointerId);
	            int pid2 = ev.findPointerIndex(this.secondaryPointerId);
	            if (pid1 == -1 || pid2 == -1)
	            	break;
	            
	            /*
	             * Call method to rotate map
	             */
	            float x1 = ev.getX(pid1);
	            float y1 = ev.getY(pid1);
	            float x2 = ev.getX(pid2);
	            float y2 = ev.getY(pid2);
	            
	            double angle = Math.atan2(y2 - y1, x2 - x1);
	            double dist = Math.hypot(y2 - y1, x2 - x1);
	            // Nearly coincident pointers give no usable angle, so this move is skipped.
	            if (dist > 0.000001)
	            	this.onRotate(angle, dist);
			}
			
			break;
			
		case MotionEvent.ACTION_UP:
			resetGesture();
		
			if (pointers == 1)
			{
				final float dx = ev.getX(pointerIndex);
				final float dy = ev.getY(pointerIndex);
				final double diff = Math.hypot(dx - this.downX, dy - this.downY);
				
				// An up within 12 px of its down still counts as a tap.
				if (diff < 12)
				{
					// Only an up within 250 ms of its down schedules a tap, delayed 150 ms so that
					// a second down inside the 300 ms window can cancel it.
					if (now - this.lastTapTime < 250)
					{
						this.tapTimer = new Timer();
						final TouchTimerTask task = new TouchTimerTask(this, 1);
						this.tapTimer.schedule(task, 150);
					}
				}
			}
	
			break;
			
		case MotionEvent.ACTION_POINTER_DOWN:
			
			/*
			 * Cancel single tap and long press timer
			 */
			if (this.tapTimer != null)
				this.tapTimer.cancel();
			this.tapTimer = null;
			
			if (this.longPressTimer != null)
				this.longPressTimer.cancel();
			this.longPressTimer = null;

			// The finger that lands second is paired with the first finger for rotation.
			this.secondaryPointerId = ev.getPointerId(pointerIndex);

			/*
			 * Locate pointers, and verify both are still on the screen
			 */
            int pid1 = ev.findPointerIndex(this.primaryPointerId);
            int pid2 = ev.findPointerIndex(this.secondaryPointerId);
            if (pid1 == -1 || pid2 == -1)
            	break;
            
            /*
             * Call method to start map rotation
             */
            float x1 = ev.getX(pid1);
            float y1 = ev.getY(pid1);
            float x2 = ev.getX(pid2);
            float y2 = ev.getY(pid2);
            
            double angle = Math.atan2(y2 - y1, x2 - x1);
            double dist = Math.hypot(x2 - x1, y2 - y1);
            // Rotation does not start when both pointers sit on the same spot.
            if (dist <= 0.000001)
            	break;
			
			this.rotating = true;
            this.onRotateStart(angle, dist);
            
			break;
		}

		// Only the final ACTION_UP ends rotation; lifting one of two fingers leaves rotating set.
		if (action == MotionEvent.ACTION_UP  &&  this.rotating)
		{
			this.onGestureEnd();
			this.rotating = false;
			eventHandled = true;
		}

		// Returns true only for rotation events, so the view still receives taps and drags.
		return eventHandled;
	}

	public void resetGesture() {}

	/**
	 * Compared with the value saved at down when the long press fires; any change suppresses the
	 * long press.
	 */
	public int getState()
	{
		return 0;
	}
	
	/**
	 * A non-zero value suppresses the long press.
	 */
	public int getPressState()
	{
		return 0;
	}

	public abstract void onDoubleTap(int x, int y);
	
	public void onLongPress() {}

	public abstract void onGestureEnd();

	public abstract void onRotateStart(double angle, double dist);
	
	public abstract void onRotate(double angle, double dist);
	
	public abstract void onSingleTap(int x, int y);
}
