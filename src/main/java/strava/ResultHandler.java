package strava;

/**
 * Told when the view pager's height changes (MyViewPager.onSizeChanged).
 * Does nothing unless a subclass overrides it.
 */
public class ResultHandler
{
	public void onHeightChanged(int newHeight, int oldHeight)
	{
	}
}
