package com.cyratia.stracks;

import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogFragmentBuilder;

final class GridItemClickListener implements AdapterView.OnItemClickListener
{
	final DialogFragmentBuilder dialog;
	final Course owner;
	final int[] values;

	GridItemClickListener(Course course, int[] pageTypes, DialogFragmentBuilder dialog)
	{
		owner = course;
		values = pageTypes;
		this.dialog = dialog;
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int pos, long id)
	{
		int dataPage = values[pos];
		if (dataPage < 0) return;

		owner.root.pageColors[owner.row][owner.column] = dataPage;
		owner.root.startLocationUpdates();
		owner.root.loadSettings();

		dialog.dismiss();
		if (dataPage == 43)
			owner.root.updateMap();

		new ActionTask(0, this).start();
	}
}
