/*
 * Runs one of three delayed follow-up jobs picked by mode, and the type of target depends on the
 * mode: mode 0 and the default treat it as a progress dialog, and mode 1 treats it as a tracks
 * client.
 */
package com.cyratia.stracks;

import task.BackgroundTask;
import app.dialog.ProgressDialogBuilder;
import app.net.TracksClient;

final class BackgroundTask3 extends BackgroundTask
{
	public final int mode;
	final sTracksBasic owner;
	final Object target;
	
	
	@Override
	public final void execute()
	{
		switch ( mode )
		{
			default:
				// An interrupted sleep only ends the wait early, and the job then carries on.
				try { Thread.sleep( 1500 ); } catch ( InterruptedException ie ) {}
				( (ProgressDialogBuilder) target ).dismiss();
				break;

			case 1:
				if ( ((TracksClient) target ).connect() == 0 )
				{
					// The log is renamed only when connect returned 0 and the upload reported
					// success, so a failed attempt leaves it under its original name.
					if ( ((TracksClient) target ).putCrashReport( owner.crashLogFile ) )
						owner.crashLogFile.renameTo( owner.renamedLogFile );
				}
				break;

			case 0:
				try { Thread.sleep( 2000 ); } catch ( InterruptedException ie ) {}

				owner.sendServiceCommand( "crash", "", null );
						
				( (ProgressDialogBuilder) target ).dismiss();
				
				try { Thread.sleep( 1000 ); } catch ( InterruptedException ie ) {}
				owner.finishAndRemoveTask();
				break;
		}
	}
	
	
	public BackgroundTask3( sTracksDialog owner, Object target, int mode )
	{
		this.mode = mode;
		this.owner = owner;
		this.target = target;
	}
}
