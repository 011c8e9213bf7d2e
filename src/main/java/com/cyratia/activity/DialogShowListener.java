/*
 * When the label dialog appears, gives its list a long-click handler that offers to remove the
 * held label. The fields exist for that handler: ItemLongClickListener mode 1 reads labels by
 * position, passes index on as the label list number, and dismisses this dialog.
 */
package com.cyratia.activity;

import android.content.DialogInterface;
import android.widget.ListView;

import app.dialog.DialogFragmentBuilder;

final class DialogShowListener implements DialogInterface.OnShowListener
{
    final TrackListActivity activity;
    final ListView listView;
    final String[] labels;
    final int index;
    final DialogFragmentBuilder dialog;

    DialogShowListener(TrackListActivity activity, ListView listView, String[] labels, int index, DialogFragmentBuilder dialog)
    {
    	this.activity = activity;
    	this.listView = listView;
    	this.labels = labels;
    	this.index = index;
    	this.dialog = dialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface)
    {
        listView.setOnItemLongClickListener(new ItemLongClickListener(1, this));
    }
}
