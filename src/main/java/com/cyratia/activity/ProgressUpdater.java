/*
 * Socket whose start and progress callbacks write the transfer state into the track list's summary
 * line, after the given prefix.
 */
package com.cyratia.activity;

import app.net2.LengthPrefixedSocket;

final class ProgressUpdater extends LengthPrefixedSocket
{
	final TrackListActivity activity;
	final String prefix;

	ProgressUpdater(TrackListActivity activity, String string2) 
    {
    	this.activity = activity;
		this.prefix = string2;
	}

	@Override
    public void onProgress(int position, int length)
    {
        // Rounded to the nearest percent: 335 of 1000 gives 33.5 + 0.5 = 34.
        activity.showSummary(this.prefix + TrackListActivity.format("  %d %%", new Object[] { (int) (100.0f * position / length + 0.5) }));
    }

    @Override
    public void onStart(int length)
    {
        // Size in thousands of bytes, truncated: 2500 shows as 2 kb.
        activity.showSummary(this.prefix + TrackListActivity.format("  %d kb", new Object[] { length/1000 }));
    }
}
