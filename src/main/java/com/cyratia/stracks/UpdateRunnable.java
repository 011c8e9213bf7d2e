/*
 * Applies a progress or zoom update chosen by mode. The target is a download listener in mode 0,
 * an action task in mode 1 and a track view bridge otherwise.
 */
package com.cyratia.stracks;

final class UpdateRunnable implements Runnable
{
	public final int mode;
	final Object target;
	final int value1;
	final int value2;

	
	public UpdateRunnable( int val1, int val2, int mode, Object target )
	{
		this.mode = mode;
		this.target = target;
		this.value1 = val1;
		this.value2 = val2;
	}

	
	@Override
	public final void run()
	{
		switch ( mode )
		{
			case 0:
				DownloadProgressListener progressListener = (DownloadProgressListener) target;
				
				// For example, value1 = 12 and value2 = 480 logs " 12 / 480 kb" and moves the
				// progress to 12.
				progressListener.basic.logMessage( progressListener.basic.formatLocalized( "%3d / %d kb", value1, value2 ) );
				progressListener.listener.setProgressValue( value1 );
				break;

			case 1:
	            ((DialogClickAction) ((ActionTask) target).target ).owner.zoomControl.setValue( value1 );
	        	((DialogClickAction) ((ActionTask) target).target ).owner.zoomControl.setMinValue( 0 );
	        	((DialogClickAction) ((ActionTask) target).target ).owner.zoomControl.setLabel( "Zoom Level " + value2 );
				break;

			default:
				// A negative value1 only sets the slider minimum to value2; otherwise the maximum
				// follows the map's current zoom, the label shows value1 and the slider is set to
				// value2.
				if ( value1 < 0 )
				{
					((TrackViewBridge) target).layout.zoomControl.setMinValue( value2 );
				}
				else
				{
					((TrackViewBridge) target).layout.zoomControl.setMaxValue( ((TrackViewBridge) target).layout.mapView.getZoom() );
					((TrackViewBridge) target).layout.zoomControl.setLabel( "Zoom Level " + value1 );
					((TrackViewBridge) target).layout.zoomControl.setValue( value2 );
					((TrackViewBridge) target).layout.zoomControl.setMinValue( 0 );
				}
		}
	}
}
