/*
 * Defers setup until the dialog is on screen, then installs a long-click handler on its list view.
 * That handler receives this listener and, through its fields, reaches the owning dialog, the
 * label array, the index and the parent dialog builder.
 */
package com.cyratia.stracks;

import android.content.DialogInterface;
import android.widget.ListView;

import app.dialog.DialogFragmentBuilder;

final class DialogShowListener implements DialogInterface.OnShowListener {
    final sTracksDialog dialog;
    final String[] items;
    final ListView listView;
    final int index;
    final DialogFragmentBuilder parentDialog;

    DialogShowListener(sTracksDialog sTracksDialog, ListView lv,
                       String[] labelArray, int i, DialogFragmentBuilder dialogFragmentBuilder) {
        this.dialog = sTracksDialog;
        this.listView = lv;
        this.items = labelArray;
        this.index = i;
        this.parentDialog = dialogFragmentBuilder;
    }

    @Override
    public final void onShow(DialogInterface dialogInterface) {
        this.listView.setOnItemLongClickListener(new LabelItemLongClickListener(this));
    }
}
