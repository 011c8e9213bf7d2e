/*
 * Timer callback for GestureTouchListener. Kind 0 calls onLongPress only if the press state is 0
 * and getState still equals the state saved at touch down. Any other kind calls onSingleTap at the
 * down position.
 */
package app.radar;

import java.util.TimerTask;

final class TouchTimerTask extends TimerTask
{
	public final int kind;
	final GestureTouchListener touchListener;

	/*
	 * Timer tasks:
	 *  - long press
	 *  - single tap
	 */
	@Override
	public final void run() 
	{
		switch (this.kind)
		{
		case 0:
			if (this.touchListener.getPressState() == 0 && this.touchListener.getState() == this.touchListener.savedState)
				this.touchListener.onLongPress();
			break;
		
		default:
			this.touchListener.onSingleTap((int)this.touchListener.downX, (int)this.touchListener.downY);
		}
	}

	public TouchTimerTask(final GestureTouchListener touchListener, final int kind)
	{
		this.kind = kind;
		this.touchListener = touchListener;
	}
}
