package com.cyratia.stracks;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import app.dialog.DialogFragmentBuilder;

/** A long click on a label of the label chooser asks to remove it from its list (OK removes it). */
final class LabelItemLongClickListener implements AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {
	final DialogShowListener owner;
	String label;

	LabelItemLongClickListener(DialogShowListener owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		label = owner.items[position];
		DialogFragmentBuilder dialog = new DialogFragmentBuilder(owner.dialog);
		dialog.setTitle("Label:  " + label);
		dialog.setMessage("Remove from Label-List" + owner.index + " ?");
		dialog.setPositiveButton(owner.dialog.okLabel, this);
		dialog.setNegativeButton(owner.dialog.cancelLabel, null);
		dialog.displayDialog(false);
		owner.parentDialog.dismiss();
		return true;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		sTracksDialog dialog = owner.dialog;
		if (owner.index == 1) {
			dialog.trackLabels1 = removeLabel(dialog.trackLabels1);
		}
		else {
			dialog.trackLabels2 = removeLabel(dialog.trackLabels2);
		}
		dialog.saveConfig(false);
	}

	private String removeLabel(String list) {
		StringBuilder sb = new StringBuilder();
		String sep = "";
		for (String s : list.split("@", -1)) {
			if (s.equals(label)) continue;
			sb.append(sep).append(s);
			sep = "@";
		}
		return sb.toString();
	}
}
