/*
 * Handles a dialog button press according to the action number given at construction. Actions 0 to
 * 5 treat owner as the configuration screen. Any value outside 0 to 6 treats owner as a
 * DialogClickAction, applies its owner's changes and closes the dialog.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.dialog.DialogFragmentBuilder;

final class DialogClickHandler implements DialogInterface.OnClickListener
{
	public final int action;
	final Object owner;

	
	public DialogClickHandler( int action, Object owner )
	{
		this.action = action;
		this.owner = owner;
	}
	

	@Override
	public final void onClick( DialogInterface arg0, int arg1 )
	{
		switch ( action )
		{
			case 1:
				break;
			
			// Pages are rebuilt and settings reloaded before saveConfig(true) runs, and then the
			// dialog is closed explicitly.
			case 0:
				((sTracksConfig) owner ).setupPages();
				((sTracksConfig) owner ).refreshViews();
				((sTracksConfig) owner ).loadSettings();
				((sTracksConfig) owner ).saveConfig( true );
				arg0.dismiss();
				break;

			case 2:
				((sTracksConfig) owner ).loadSettings();
				break;

			// Clearing panelView drops the screen's reference to the panel before the dialog
			// closes.
			case 4:
				((sTracksConfig) owner ).panelView = null;
				arg0.dismiss();
				break;

			case 3:
				((sTracksConfig) owner ).openHelp( "sensors.html" );
				break;
				
			case 5:
				sTracksConfig config = (sTracksConfig) owner;
				
				// With no ANT devices connected, scanning simply starts for all devices; otherwise
				// a second dialog asks whether to restart, and its OK listener receives the
				// disconnect checkbox together with mode 5.
				if ( !config.antDevicesConnected )
					config.sendServiceCommand( "ant_start", "all", null );
				else
				{
					DialogFragmentBuilder restartAntDlgBuilder = new DialogFragmentBuilder( config, "ANT+  Reset" );
					restartAntDlgBuilder.setMessage( "Restart Scanning" );

					CheckBox disconnectCheckBox = restartAntDlgBuilder.createCheckBox();
					disconnectCheckBox.setTextSize( 18 );
					disconnectCheckBox.setText( " disconnect devices" );
					disconnectCheckBox.setChecked( false );
					restartAntDlgBuilder.setCustomView( disconnectCheckBox );
					config.showPage( disconnectCheckBox, 10 );

					restartAntDlgBuilder.setPositiveButton( config.okLabel, new ConfigDialogListener( config, disconnectCheckBox, 5 ) );
					restartAntDlgBuilder.setNegativeButton( config.cancelLabel, new DialogButtonListener3( config, 0 ) );
					restartAntDlgBuilder.displayDialog( false );
				}
				
				break;
				
			case 6:
				break;

			default:
				((DialogClickAction) owner ).owner.apply();
				arg0.dismiss();
				break;
		}
	}
}
