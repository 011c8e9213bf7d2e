/*
 * Timer job that, while the track folder is shown and holds files, rebuilds the first entry's
 * label off the UI thread and posts UiActionRunnable 2 to show it.
 */
package com.cyratia.activity;

import java.io.File;
import java.util.TimerTask;

final class TrackRefreshTask extends TimerTask
{
	final TrackListActivity activity;

	TrackRefreshTask(TrackListActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if ((this.activity.currentFolder == this.activity.trackFolder) && (this.activity.trackFiles.size() > 0))
		{
			File file = (File) this.activity.trackFiles.get(0);

			String label = this.activity.formatTrackLabel(file, false);
			this.activity.trashFiles.set(0, label);
			this.activity.uiHandler.post(new UiActionRunnable(2, this));
		}
	}
}
