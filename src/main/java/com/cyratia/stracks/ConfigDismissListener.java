/*
 * Clears the config's panel view reference whenever the dialog this listener is attached to gets
 * dismissed.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;

final class ConfigDismissListener implements DialogInterface.OnDismissListener
{
	final sTracksConfig config;

	ConfigDismissListener (sTracksInit sTracksInit)
	{
		config = sTracksInit;
	}

	@Override
	public final void onDismiss(DialogInterface dialogInterface)
	{
		config.panelView=null;
	}
}
