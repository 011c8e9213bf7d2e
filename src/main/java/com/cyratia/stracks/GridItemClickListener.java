/*
 * Stores a grid choice in the page cell at the touch listener's row and column, then restarts
 * location updates, reloads settings, closes the dialog and starts ActionTask 0.
 */
package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogFragmentBuilder;

final class GridItemClickListener implements AdapterView.OnItemClickListener
{
	final DialogFragmentBuilder dialog;
	final DevMenuTouchListener owner;
	final int[] values;

	GridItemClickListener(DevMenuTouchListener course, int[] pageTypes, DialogFragmentBuilder dialog)
	{
		owner = course;
		values = pageTypes;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int pos, long id)
	{
		int dataPage = values[pos];
		// A negative entry cannot be chosen, so the tap is ignored and the dialog stays open.
		if (dataPage < 0) return;

		owner.owner.pageColors[owner.row][owner.col] = dataPage;
		owner.owner.startLocationUpdates();
		owner.owner.loadSettings();

		dialog.dismiss();
		// Page value 43 also updates the map.
		if (dataPage == 43)
			owner.owner.updateMap();

		new ActionTask(0, this).start();
	}
}
