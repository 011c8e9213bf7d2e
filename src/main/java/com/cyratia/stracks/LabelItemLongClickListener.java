package com.cyratia.stracks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogFragmentBuilder;

import com.cyratia.activity.RemoveLabelListener;

/** A long click on a label of the label chooser asks to remove it from its list (OK removes it). */
final class LabelItemLongClickListener implements AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
	final DialogShowListener owner;
	String label;

	LabelItemLongClickListener(DialogShowListener owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// The label is kept for onClick, which runs later, when OK is pressed in the confirmation.
		label = owner.items[position];
		DialogFragmentBuilder dialog = new DialogFragmentBuilder(owner.dialog);
		dialog.setTitle("Label:  " + label);
		dialog.setMessage("Remove from Label-List" + owner.index + " ?");
		dialog.setPositiveButton(owner.dialog.okLabel, this);
		dialog.setNegativeButton(owner.dialog.cancelLabel, null);
		dialog.displayDialog(false);
		// The chooser closes at once, so after OK or Cancel it stays closed.
		owner.parentDialog.dismiss();
		return true;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		sTracksDialog dialog = owner.dialog;
		// Index 1 is the first list; any other index edits the second.
		if (owner.index == 1) {
			dialog.trackLabels1 = RemoveLabelListener.removeLabel(dialog.trackLabels1, label);
		}
		else {
			dialog.trackLabels2 = RemoveLabelListener.removeLabel(dialog.trackLabels2, label);
		}
		dialog.saveConfig(false);
	}
}
