/*
 * Row tap handler for two lists, chosen by mode. Mode 0 opens the track menu for the tapped file
 * in a TrackListActivity. Any other mode shows the tapped row's context menu in a
 * WayPointListActivity's waypoint list.
 */
package com.cyratia.activity;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;

final class ItemClickListener implements AdapterView.OnItemClickListener
{
	public final int mode;
	final Activity activity;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
        switch (this.mode)
        {
        case 0:
    		// The file is read from trackList by position, so mode 0 must be attached to that
    		// list.
    		File item = (File) (((TrackListActivity) activity).trackList.getItemAtPosition(position));
    		((TrackListActivity) activity).showTrackMenu(position, item);
        	break;
        default:
			((WayPointListActivity) activity).waypointList.showContextMenuForChild(view);
        	break;
        }
	}

	public ItemClickListener(Activity activity, int mode) 
	{
		this.mode = mode;
		this.activity = activity;
	}

}
