/*
 * Handles long presses on a layout screen in three modes. Each mode does nothing while the layout
 * is busy and otherwise stops location updates first. In reset mode, mode 0 asks whether to reset
 * the current page to its default fields, mode 1 opens the page configuration help, and any other
 * mode opens a color picker for the current page. Outside reset mode, the modes switch to pages 3,
 * 4 and 5.
 */
package com.cyratia.stracks;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.dialog.DialogFragmentBuilder;

import com.cyratia.share.activity.ColorPickerActivity;

import java.util.ArrayList;

final class LayoutLongClickListener implements View.OnLongClickListener
{
	public final int mode;
	final sTracksLayout layout;
	
	
	public LayoutLongClickListener( sTracksActivity owner, int mode )
	{
		this.mode = mode;
		this.layout = owner;
	}

	
	@Override
	public final boolean onLongClick( View v )
	{
		switch ( mode ) 
		{
			case 0 :
				if ( !layout.busy )
				{
					layout.stopLocationUpdates();
					
					if ( layout.resetMode )
					{
						int layoutIndex = layout.currentPage;
						String layoutName = layout.pageNames[layoutIndex];

						DialogFragmentBuilder dialogBuilder = new DialogFragmentBuilder( layout, layoutName );
						
						if ( layout.language.equals( "Deutsch" ) )
							dialogBuilder.setMessage( "Layout auf Standardfelder zurücksetzen ?" );
						else
							dialogBuilder.setMessage( "Reset layout to default fields ?" );
						
						dialogBuilder.setPositiveButton( layout.okLabel, new LayoutClickListener( layout, layoutIndex, 0 ) );
						// The negative button offers the alternate action only when resetting is
						// enabled globally; otherwise it is a cancel button with no listener.
						if ( sTracksRoot.resetEnabled )
							dialogBuilder.setNegativeButton( layout.alternateLabel, new LayoutClickListener( layout, layoutIndex, 1 ) );
						else
							dialogBuilder.setNegativeButton( layout.cancelLabel, null );

						dialogBuilder.displayDialog( false );
					}
					else
						layout.setPageIndex( 3 );
				}
	
				// Returning true consumes the long press even while busy, so no ordinary click
				// follows it.
				return true;

			case 1 :
				if ( !layout.busy )
				{
					layout.stopLocationUpdates();
					
					if ( layout.resetMode )
						layout.openHelp( "config_page.html" );
					else
						layout.setPageIndex( 4 );
				}
	
				return true;
				
			default:
				if ( !layout.busy )
				{
					layout.stopLocationUpdates();
					
					if ( layout.resetMode )
					{
						int layoutIndex = layout.currentPage;
						String layoutName = layout.pageNames[layoutIndex];
						// When the first slot of the page color is 0, the picker opens with the
						// color from the second slot instead.
						int layoutColor = layout.activeColors[layoutIndex][0];
						if ( layoutColor == 0 )
							layoutColor = layout.activeColors[layoutIndex][1];
						
						Bundle extras = new Bundle();
						extras.putString( "title", layoutName );
						extras.putInt( "color", layoutColor );
						extras.putInt( "param1", layoutIndex );
						
						// Only the second column of each predefined color entry is passed to the
						// picker.
						ArrayList<Integer> predefinedColors = new ArrayList<Integer>();
						for ( int i = 0; i < layout.predefinedColors.length; i ++ )
							predefinedColors.add( Integer.valueOf( layout.predefinedColors[i][1] ) );
						extras.putIntegerArrayList( "predefined", predefinedColors );
						
						Intent colorPickerActivity = new Intent( layout, ColorPickerActivity.class );
		            	colorPickerActivity.putExtras( extras );
						layout.startActivityForResult( colorPickerActivity, 9001 );
					}
					else
						layout.setPageIndex( 5 );
				}
	
				return true;
		}
	}
}
