/*
 * Long-press handler whose mode fixes the holder's type. Mode 0 opens the same track menu a tap
 * opens. Any other mode asks whether to remove the held label from the label dialog's list. Every
 * press is reported as consumed.
 */
package com.cyratia.activity;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

import app.dialog.DialogFragmentBuilder;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener
{
    public final int mode;
    final Object holder;
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
    {
        switch(mode)
        {
        case 0:
    		File item = (File) (((TrackListActivity) holder).trackList.getItemAtPosition(position));
    		((TrackListActivity) holder).showTrackMenu(position, item);
        	break;
        default:
	        String label = ((DialogShowListener) holder).labels[position];
	        // index is the label list number that RemoveLabelListener switches on (1 to 3); it
	        // also appears in the message text.
	        int count = ((DialogShowListener) holder).index;

	        TrackListActivity activity = ((DialogShowListener) holder).activity;
            DialogFragmentBuilder dialog = new DialogFragmentBuilder(activity);
	        dialog.setTitle("Label:  " + label);
	        dialog.setMessage("Remove from Label-List" + count + " ?");
	        RemoveLabelListener removeLabelListener = new RemoveLabelListener(activity, count, label);
	        dialog.setPositiveButton(activity.okLabel, removeLabelListener);
	        dialog.setNegativeButton(activity.cancelLabel, null);
            dialog.displayDialog(false);
	        ((DialogShowListener) this.holder).dialog.dismiss();
        	break;
        }
        return true;
    }

	public ItemLongClickListener(int i, Object object) 
	{
		this.mode = i;
		this.holder = object;
	}

}
