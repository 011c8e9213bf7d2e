package app.overlay;

/**
 * Runs after the map has moved to the last location when the overlay zooms
 * to a track that has no points yet: the map follows the location again.
 */
final class OverlayResetTask implements Runnable
{
	final TrackOverlay overlay;

	OverlayResetTask(TrackOverlay overlay)
	{
		this.overlay = overlay;
	}

	@Override
	public final void run()
	{
		overlay.resumeFollowing();
	}
}
