/*
 * When run, sets the stored index as the maximum progress of the download listener's progress
 * display.
 */
package com.cyratia.stracks;

final class PositionRunnable implements Runnable
{
	final DownloadProgressListener owner;
	final int index;
	
	
	PositionRunnable( DownloadProgressListener owner, int index )
	{
		this.owner = owner;
		this.index = index;
	}
	

	@Override
	public final void run()
	{
		owner.listener.setMaxProgress( index );
	}

}
