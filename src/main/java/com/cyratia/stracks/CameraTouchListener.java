/*
 * When the finger lifts, asks a camera app to write a photo to waypoint.jpg in the photo
 * directory, then closes the dialog.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.FileProvider;

import app.dialog.DialogFragmentBuilder;

import java.io.File;

final class CameraTouchListener implements View.OnTouchListener
{
	final sTracksDialog dialog;
	final EditText input;
	final DialogFragmentBuilder dialogBuilder;
	
	
	CameraTouchListener( sTracksDialog dialog, EditText input, DialogFragmentBuilder dialogBuilder )
	{
		this.dialog = dialog;
		this.input = input;
		this.dialogBuilder = dialogBuilder;
	}

	
	@Override
	public final boolean onTouch( View v, MotionEvent event )
	{
		switch ( event.getAction() )
		{
			case MotionEvent.ACTION_UP :
				dialog.logMessage( "Start Camera" );

				input.getText().toString();

				// The output extra holds a FileProvider content URI under the app package
				// authority, and the write-grant flag lets the camera app store the image there;
				// the result comes back under request code 9000.
				Intent intent = new Intent( "android.media.action.IMAGE_CAPTURE" );
				intent.putExtra( "output", FileProvider.getUriForFile( dialog.activityRef, dialog.appPackage, new File( dialog.photoDir, "waypoint.jpg" ) ) );
				intent.addFlags( Intent.FLAG_GRANT_WRITE_URI_PERMISSION );
				dialog.startActivityForResult( intent, 9000 );
				dialogBuilder.dismiss();
				break;
		}
		
		// Every touch event is consumed, including down and move events, which do nothing here.
		return true;
	}

}
